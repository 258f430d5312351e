package com.google.firebase.crashlytics.internal.common;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.InputStream;

/**
 * y_2.b reads each entry's g() stream and writes it, gzipped, to a file named by a().
 */
public interface x {
  String a();

  CrashlyticsReport.FilesPayload.File b();

  InputStream g();
}
