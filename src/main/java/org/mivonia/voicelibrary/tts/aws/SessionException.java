package org.mivonia.voicelibrary.tts.aws;

/**
 * A Polly block failed with an engine error code (-2, -6, -9, -14, -15 ...) and its message.
 */
public class SessionException extends RuntimeException {
    private final int errorCode;
    private final String errorMsg;

    public SessionException(int errorCode, String errorMsg) {
        super(errorCode + ": " + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
