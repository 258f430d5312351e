// Stand-in for com.google.firebase.crashlytics.internal.model.CrashlyticsReport
// (firebase-crashlytics, not served): only the files payload entry type that NativeSessionFile.asFilePayload() names.
package com.google.firebase.crashlytics.internal.model;

public abstract class CrashlyticsReport {

    public abstract static class FilesPayload {

        /** One named file of a session's payload. */
        public abstract static class File {
            public abstract String getFilename();

            public abstract byte[] getContents();
        }
    }
}
