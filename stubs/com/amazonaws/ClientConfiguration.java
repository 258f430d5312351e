// Stand-in for the AWS SDK's com.amazonaws.ClientConfiguration (aws-android-sdk-core, not served):
// client options; only the retry count is used.
package com.amazonaws;

public class ClientConfiguration {
    private int maxErrorRetry = -1;

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }
}
