package com.jalvenex;

/**
 * Why a request failed: an HTTP status where the service answered, else 0, and a message.
 */
public class ErrorMessage {
    private final int status;
    private final String message;

    public ErrorMessage(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
