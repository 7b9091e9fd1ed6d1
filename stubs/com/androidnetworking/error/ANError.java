// Stand-in for Fast Android Networking: a failed request (HTTP status as error code, 0 for network or parse errors).
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ANError(Throwable throwable) {
        super(throwable);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
