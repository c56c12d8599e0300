/*
 * Carries a server error's code and message, which Gson maps from the JSON fields code and
 * message. AccountManager treats a null ApiError as success and reads the code to choose toasts or
 * logout.
 */
package com.fentelin.qxkj.base.server;

import com.google.gson.annotations.SerializedName;

public class ApiError {

    @SerializedName("code")
    private int errorCode;

    @SerializedName("message")
    private String errorMessage;

    public ApiError(int code, String message) {
        this.errorCode = code;
        this.errorMessage = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * True for codes 501, 502 and 503, the same codes doLogin answers with a toast.
     */
    public boolean isSessionError() {
        if (errorCode == 501 || errorCode == 502 || errorCode == 503) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "XLTError [code=" + errorCode + ", message=" + errorMessage
                + "]";
    }

}
