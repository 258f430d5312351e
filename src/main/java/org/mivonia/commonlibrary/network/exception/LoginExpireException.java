package org.mivonia.commonlibrary.network.exception;

import java.io.IOException;

/**
 * The access token could not be refreshed: the call fails before it is sent (reported as -10004).
 */
public class LoginExpireException extends IOException {
    public LoginExpireException() {
        super("login expired");
    }
}
