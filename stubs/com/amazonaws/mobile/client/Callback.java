// Stand-in for com.amazonaws.mobile.client.Callback of aws-android-sdk-mobile-client (not served here).
package com.amazonaws.mobile.client;

public interface Callback<R> {

    void onResult(R result);

    void onError(Exception e);
}
