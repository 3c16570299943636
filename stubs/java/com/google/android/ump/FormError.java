// Stand-in for the User Messaging Platform (UMP) class com.google.android.ump.FormError.
package com.google.android.ump;

/** An error of the consent flow: a code and a message. */
public class FormError {

    /** Error codes. */
    public interface ErrorCode {
        /** The call is not possible in the current state (for example no form is available). */
        int INVALID_OPERATION = 3;
    }

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
