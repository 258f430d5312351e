/*
 * Wraps one OkHttp Call so callers can cancel it and ask about its state.
 */
package org.mivonia.commonlibrary.network;

import okhttp3.Call;

/**
 * Handle of one queued call.
 */
public class RequestHandle {
    private final Call call;

    public RequestHandle(Call call) {
        this.call = call;
    }

    /**
     * mayInterruptIfRunning is not read; the cancel is requested and true returned whatever state
     * the call is in.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        call.cancel();
        return true;
    }

    public boolean isCancelled() {
        return call.isCanceled();
    }

    /**
     * True once execution has started and no cancel was requested, so a call still in flight
     * already reports true.
     */
    public boolean isFinished() {
        return call.isExecuted() && !call.isCanceled();
    }
}
