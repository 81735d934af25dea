/*
 * Holds the result of one service call, built only through success or failure.
 */
package com.jalvenex;

/**
 * The outcome of one request to the leaderboard service: data on success, else an error.
 */
public class ServiceResponse<T> implements Response<T> {
    private final T data;
    private final ErrorMessage error;

    /**
     * Private, so a response can never carry both data and an error.
     */
    private ServiceResponse(T data, ErrorMessage error) {
        this.data = data;
        this.error = error;
    }

    public static <T> ServiceResponse<T> success(T data) {
        return new ServiceResponse<T>(data, null);
    }

    public static <T> ServiceResponse<T> failure(ErrorMessage error) {
        return new ServiceResponse<T>(null, error);
    }

    @Override
    public boolean wasSuccessful() {
        // Judged by the error alone, so success(null) still reports success.
        return error == null;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public ErrorMessage getError() {
        return error;
    }
}
