/*
 * Checked exception whose message-taking constructors put a constant prefix before the message,
 * while the cause-only constructor uses a fixed text instead of the cause's own message.
 */
package org.mivonia.voicelibrary.cache;

public class CacheException extends Exception {

    private static final String LIBRARY_VERSION = "";

    public CacheException(String message) {
        super(LIBRARY_VERSION + message);
    }

    public CacheException(String message, Throwable cause) {
        super(LIBRARY_VERSION + message, cause);
    }

    public CacheException(Throwable cause) {
        super("No explanation error", cause);
    }
}
