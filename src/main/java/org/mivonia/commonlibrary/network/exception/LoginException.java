package org.mivonia.commonlibrary.network.exception;

import java.io.IOException;

/**
 * No access token: the call fails before it is sent (reported as -10003).
 */
public class LoginException extends IOException {
    public LoginException() {
        super("login required");
    }
}
