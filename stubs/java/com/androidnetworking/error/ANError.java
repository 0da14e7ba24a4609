// Stand-in for Fast Android Networking: com.androidnetworking.error.ANError, a failed request:
// a connection error (code 0), or an HTTP error status with the response body.
package com.androidnetworking.error;

public class ANError extends Exception {
    private String errorBody;
    private int errorCode = 0;
    private String errorDetail;

    public ANError(Throwable throwable) {
        super(throwable);
    }

    public ANError(String message) {
        super(message);
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
