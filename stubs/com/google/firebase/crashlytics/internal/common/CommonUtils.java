// Stand-in for com.google.firebase.crashlytics.internal.common.CommonUtils (firebase-crashlytics,
// not served): only closeQuietly, which NativeSessionFileGzipper calls.
package com.google.firebase.crashlytics.internal.common;

import java.io.Closeable;
import java.io.IOException;

public class CommonUtils {

    /** Closes the stream, if any, and ignores a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (IOException ignored) {
                // Nothing to do: the stream is gone either way.
            }
        }
    }
}
