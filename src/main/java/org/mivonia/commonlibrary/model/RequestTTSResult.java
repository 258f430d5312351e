/*
 * Bundles a Content value with an optional PollySession that holds a session token, an access key,
 * a secret key and a session duration. Both classes are Serializable so the whole result can be
 * serialized as one object, and the nested PollySession must stay Serializable for that to keep
 * working.
 */
package org.mivonia.commonlibrary.model;

import java.io.Serializable;

public class RequestTTSResult implements Serializable {
    private Content content;

    private PollySession pollySession;

    /**
     * Leaves pollySession null, so callers must null-check getPollySession on objects built with
     * this constructor.
     */
    public RequestTTSResult(Content content) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

    public PollySession getPollySession() {
        return pollySession;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setPollySession(PollySession pollySession) {
        this.pollySession = pollySession;
    }

    public RequestTTSResult(Content content, PollySession pollySession) {
        this.content = content;
        this.pollySession = pollySession;
    }

    /**
     * Static nested class, so it can be created and serialized without an enclosing
     * RequestTTSResult instance.
     */
    public static class PollySession implements Serializable {
        private String sessionToken;

        private String accessKey;

        private String secretKey;

        /**
         * Kept as a raw long; the shown code fixes no unit and does not check that it is positive.
         */
        private long sessionDuration;

        public PollySession(String sessionToken, String accessKey, String secretKey, long sessionDuration) {
            this.sessionToken = sessionToken;
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.sessionDuration = sessionDuration;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public long getSessionDuration() {
            return sessionDuration;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public void setSessionDuration(long sessionDuration) {
            this.sessionDuration = sessionDuration;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }
}
