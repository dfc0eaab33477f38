// Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served here.
package com.google.android.ump;

/** An error from the consent flow, with a code and a message. */
public class FormError {
    /**
     * Unlike the library, there is no getErrorCode or getMessage.
     */
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
