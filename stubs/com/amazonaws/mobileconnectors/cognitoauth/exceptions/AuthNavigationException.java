// Stand-in for com.amazonaws.mobileconnectors.cognitoauth.exceptions.AuthNavigationException of
// aws-android-sdk-cognitoauth (not served here): the user left the sign-in page.
package com.amazonaws.mobileconnectors.cognitoauth.exceptions;

public class AuthNavigationException extends RuntimeException {

    public AuthNavigationException(String message) {
        super(message);
    }
}
