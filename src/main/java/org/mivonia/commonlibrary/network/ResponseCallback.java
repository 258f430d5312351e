package org.mivonia.commonlibrary.network;

/**
 * Result of one service call, delivered on the main thread: the body text on success, or an error
 * code with its message (codes as network.ResponseCallback and the service envelope give them).
 */
public interface ResponseCallback {
    void onSuccess(String body);

    void onError(int errorCode, String errorMessage);
}
