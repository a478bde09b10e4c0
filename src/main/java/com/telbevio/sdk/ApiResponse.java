package com.telbevio.sdk;

/**
 * A server answer, or an event posted on the {@link RequestManager} bus.
 * Code 0 means success; any other code carries the server's error text in the message,
 * and -1 means the server could not be reached.
 */
public class ApiResponse {

    /** Code of an answer that never arrived (no connection, server down). */
    public static final int OFFLINE = -1;

    private final int code;
    private final String message;
    private final Object data;

    public ApiResponse(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * The server's error text, as shown by ResourceHelper's error toast and dialog.
     */
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only code 0 succeeds; OFFLINE and every server error code count as failures.
        return code == 0;
    }

    /**
     * The parsed result: a data object, a {@link DataList}, a Boolean, an Integer...
     */
    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
