package org.mivonia.commonlibrary.network;

/**
 * Why calls are cancelled. The biz code is what network.NetworkClient.cancelByTag marks the call
 * with: a user cancel stays silent (-10000), a timeout cancel is reported as -10001.
 */
public enum CancelReason {
    CANCEL_REASON_USER(-10000),
    CANCEL_REASON_TIMEOUT(-10001);

    private final int bizCode;

    CancelReason(int bizCode) {
        this.bizCode = bizCode;
    }

    public int getBizCode() {
        return bizCode;
    }
}
