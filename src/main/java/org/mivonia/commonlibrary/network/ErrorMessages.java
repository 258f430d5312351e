/*
 * Maps an error code to fixed English text; a code not listed falls through to "Error " plus the
 * number, so 500 gives "Error 500".
 */
package org.mivonia.commonlibrary.network;

/**
 * Default text for the client-side error codes of network.ResponseCallback and the service.
 */
public class ErrorMessages {
    public static String getMessage(int code) {
        switch (code) {
            case 408:
                return "Request timed out";
            case -1:
                return "Network error";
            case -3:
                return "Empty response";
            case -4:
                return "Invalid response";
            // -10000 and -10001 are the biz codes of CancelReason's user and timeout values.
            case -10000:
                return "Request cancelled";
            case -10001:
                return "Request cancelled (timeout)";
            case -10003:
                return "Login required";
            case -10004:
                return "Login expired";
            default:
                return "Error " + code;
        }
    }
}
