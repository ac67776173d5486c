package com.dorlebex.sdk.api.general;

/**
 * Throwable's own message stays null because no super constructor receives it. getMessage and
 * toString read the fields below instead.
 */
public class DorlebexError extends Throwable {

    public static final int GENERAL_ERROR                  = 100;
    public static final int NETWORK_ERROR                  = 101;
    /**
     * Load Errors in range 10400-10499
     */
    public static final int LOAD_ERROR                     = 10400;
    public static final int LOAD_FAILED_BAD_RESPONSE       = 10403;
    public static final int NO_FILL                        = 10404;
    public static final int LOAD_FAILED_WEB_VIEW_INIT      = 10405;
    /**
     * Show Errors in range 10500-10599
     */
    public static final int SHOW_ERROR                     = 10500;
    public static final int INSTANCE_ALREADY_LOADING       = 10414;

    /**
     * Each type pairs a message with a code. loadFailed and loadFailedBadResponse share the text
     * "Load failed", so only the code tells them apart.
     */
    public enum Type {
        general("General error", GENERAL_ERROR),
        network("Network error", NETWORK_ERROR),
        loadFailed("Load failed", LOAD_ERROR),
        loadFailedBadResponse("Load failed", LOAD_FAILED_BAD_RESPONSE),
        loadFailedWebViewInit("Failed to init WebView", LOAD_FAILED_WEB_VIEW_INIT),
        noOffer("No fill", NO_FILL),
        showFailed("Show failed", SHOW_ERROR),
        instanceAlreadyLoading("Instance already loading", INSTANCE_ALREADY_LOADING);

        String message;
        int code;

        Type(String message, int code) {
            this.message = message;
            this.code = code;
        }
    }

    private int mErrorCode;
    private String mMessage;

    public DorlebexError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public DorlebexError(final Type errorType) {
        mMessage = errorType.message;
        mErrorCode = errorType.code;
    }

    /**
     * Returns a displayable message describing the error.
     * @return String- the message describing the error.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns a the error code.
     * @return int- error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns a string describing the error.
     *
     * @return the error code and message of the error
     */
    @Override
    public String toString() {
        // Example: new DorlebexError(Type.noOffer) prints "errorCode::10404,message::No fill".
        return "errorCode::" + mErrorCode + ",message::" + mMessage;
    }

}
