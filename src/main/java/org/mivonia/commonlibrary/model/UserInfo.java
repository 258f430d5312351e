/*
 * Identity record for a user, built by parseMap from a string map of profile fields and a provider
 * type, since both constructors are private. Profile fields are final once built; only the two
 * premium counts can change afterward, and they start at 0 because parseMap never sets them.
 */
package org.mivonia.commonlibrary.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class UserInfo {
    /** This enum identifies the authentication provider used by this identity. */
    public enum ProvideType {
        /** Amazon Cognito. */
        COGNITO,

        /** Google identity. */
        GOOGLE,

        /** Unknown provider. */
        UNKNOWN
    }

    private final String displayName;
    private final String email;
    private final String phoneNumber;
    private final ProvideType provideType;
    private final String uid;
    private final boolean emailVerified;
    private final Uri photoUrl;
    /** 下载使用的premium count */
    private int downloadPollyPremiumCount;
    /** 朗读使用的premium count */
    private int readPollyPremiumCount;

    private UserInfo(Uri photoUrl, String displayName, String email, String phoneNumber, UserInfo.ProvideType provideType, String uid, boolean emailVerified) {
        this.photoUrl = photoUrl;
        this.displayName = displayName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.provideType = provideType;
        this.uid = uid;
        this.emailVerified = emailVerified;
    }

    /**
     * Reads the keys nickname, email, sub, email_verified and phone_number, and a missing key
     * yields null. A null map returns the empty instance, whose provideType is null even though
     * one was passed, and photoUrl is always null on this path.
     */
    public static UserInfo parseMap(Map<String, String> map, ProvideType provideType) {
        if (map == null) {
            return new UserInfo();
        }
        String displayName = map.get("nickname");
        String email = map.get("email");
        String uid = map.get("sub");
        // Only the text "true" in any case counts, so "TRUE" gives true, while a missing key,
        // "false" or "1" give false.
        boolean emailVerified = "true".equalsIgnoreCase(map.get("email_verified"));
        String phoneNumber = map.get("phone_number");
        // Fall back to the e-mail, then to the subject id, when no nickname is set
        if (TextUtils.isEmpty(displayName)) {
            displayName = email;
        }
        // Example: an empty nickname, a null email and sub "abc" give displayName "abc"; if all
        // three are empty, displayName ends up as whatever sub held, null or empty.
        if (TextUtils.isEmpty(displayName)) {
            displayName = uid;
        }
        return new UserInfo(null,
                displayName,
                email,
                phoneNumber,
                provideType,
                uid,
                emailVerified);
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDownloadPollyPremiumCount() {
        return downloadPollyPremiumCount;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public ProvideType getProvideType() {
        return provideType;
    }

    public int getReadPollyPremiumCount() {
        return readPollyPremiumCount;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setDownloadPollyPremiumCount(int downloadPollyPremiumCount) {
        this.downloadPollyPremiumCount = downloadPollyPremiumCount;
    }

    public void setReadPollyPremiumCount(int readPollyPremiumCount) {
        this.readPollyPremiumCount = readPollyPremiumCount;
    }

    /**
     * Used only for a null map; every field is null and emailVerified is false.
     */
    private UserInfo() {
        this.photoUrl = null;
        this.displayName = null;
        this.email = null;
        this.phoneNumber = null;
        this.provideType = null;
        this.uid = null;
        this.emailVerified = false;
    }
}
