package com.jalvenex.android;

import com.jalvenex.Response;

/**
 * The base callback class. Provides a single onComplete method which will be
 * called when the asynchronous request has completed.
 *
 * @param <T> The callback data type (this is usually the return data object)
 */
public interface ResponseCallback<T> {

    /**
     * You MUST Error-Check your callbacks. response.wasSuccessful() should return false
     * if the request failed in any way (no connection, malformed data, error
     * return code, etc.). response.getError() may return information from the
     * service with more details on an error.
     * 
     * @param response The response object returning any error information or the data object
     */
    void onComplete(Response<T> response);
}
