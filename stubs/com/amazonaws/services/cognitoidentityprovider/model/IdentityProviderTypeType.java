// Stand-in for com.amazonaws.services.cognitoidentityprovider.model.IdentityProviderTypeType of
// aws-android-sdk-cognitoidentityprovider (not served here).
package com.amazonaws.services.cognitoidentityprovider.model;

public enum IdentityProviderTypeType {
    SAML("SAML"),
    Facebook("Facebook"),
    Google("Google"),
    LoginWithAmazon("LoginWithAmazon"),
    SignInWithApple("SignInWithApple"),
    OIDC("OIDC");

    private final String value;

    IdentityProviderTypeType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /** Throws IllegalArgumentException for a null, empty or unknown value. */
    public static IdentityProviderTypeType fromValue(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Value cannot be null or empty!");
        }
        for (IdentityProviderTypeType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Cannot create enum from " + value + " value!");
    }
}
