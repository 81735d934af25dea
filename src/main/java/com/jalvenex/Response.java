/*
 * Describes a request outcome: a success flag, typed data, or error details.
 */
package com.jalvenex;

public interface Response<T> {
    boolean wasSuccessful();

    T getData();

    ErrorMessage getError();
}
