package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.InputStream;

/**
 * NativeSessionFileGzipper.processNativeSessions reads each entry's getStream() and writes it,
 * gzipped, to a file named by getReportsEndpointFilename().
 */
public interface NativeSessionFile {
  String getReportsEndpointFilename();

  CrashlyticsReport.FilesPayload.File asFilePayload();

  InputStream getStream();
}
