/*
 * Preset Content values for free users and for subscribers, built from the constants below with
 * usage at zero and limiting off, and shared through INSTANCE.
 */
package org.mivonia.commonlibrary.model;

public class DefaultContent {

    public static final long NORMAL_USER_READ_PREMIUM_TOKEN_COUNT = 4_000;
    public static final long NORMAL_USER_EXPORT_PREMIUM_TOKEN_COUNT = 1_000;
    public static final long NORMAL_USER_READ_PRO_TOKEN_COUNT = 500;
    public static final long NORMAL_USER_EXPORT_PRO_TOKEN_COUNT = 500;

    /**
     * This -1 equals Content.UN_LIMIT_TOKEN, unlike the other subscriber allowances.
     */
    public static final long PREMIUM_USER_READ_PREMIUM_TOKEN_COUNT = -1;
    public static final long PREMIUM_USER_EXPORT_PREMIUM_TOKEN_COUNT = 60_000;
    public static final long PREMIUM_USER_READ_PRO_TOKEN_COUNT = 20_000;
    public static final long PREMIUM_USER_EXPORT_PRO_TOKEN_COUNT = 20_000;

    /**
     * Static and non-final, and the presets it holds are mutable, so edits made through it are
     * seen by every caller that shares it.
     */
    public static DefaultContent INSTANCE = new DefaultContent();

    // Free user
    public Content freeContent = new Content(
            NORMAL_USER_READ_PREMIUM_TOKEN_COUNT,
            NORMAL_USER_EXPORT_PREMIUM_TOKEN_COUNT,
            NORMAL_USER_READ_PRO_TOKEN_COUNT,
            NORMAL_USER_EXPORT_PRO_TOKEN_COUNT,
            false,0, 0, 0, 0
    );

    // Premium User
    public Content basicSubsContent = new Content(
            PREMIUM_USER_READ_PREMIUM_TOKEN_COUNT,
            PREMIUM_USER_EXPORT_PREMIUM_TOKEN_COUNT,
            PREMIUM_USER_READ_PRO_TOKEN_COUNT,
            PREMIUM_USER_EXPORT_PRO_TOKEN_COUNT,
            false,0, 0, 0, 0
    );

    /**
     * Returns the stored Content itself, so setters called on the result change the preset for
     * every later caller.
     */
    public Content getBasicSubsContent() {
        return basicSubsContent;
    }

    public Content getFreeContent() {
        return freeContent;
    }

    public void setBasicSubsContent(Content basicSubsContent) {
        this.basicSubsContent = basicSubsContent;
    }

    public void setFreeContent(Content freeContent) {
        this.freeContent = freeContent;
    }
}
