// Stand-in for com.amazonaws.mobile.client.results.Token of aws-android-sdk-mobile-client (not served here).
package com.amazonaws.mobile.client.results;

public class Token {

    private final String token;

    public Token(String token) {
        this.token = token;
    }

    public String getTokenString() {
        return token;
    }
}
