/*
 * Compresses native session data into gzip files under a root directory, naming each output by the
 * entry's reports-endpoint filename. processNativeSessions opens each entry's stream and passes it
 * to gzipInputStream, which copies it in 8 KB chunks through a GZIPOutputStream. An IOException on
 * one entry is swallowed, so the remaining entries are still processed.
 */
package com.google.firebase.crashlytics.internal.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class NativeSessionFileGzipper {

  public static void processNativeSessions(File rootDirectory, List<NativeSessionFile> fileEntries) {
    for (NativeSessionFile fileEntry : fileEntries) {
      InputStream fileStream = null;

      try {
        fileStream = fileEntry.getStream();

        // An entry whose stream is null is skipped and gets no output file.
        if (fileStream != null) {
          File out = new File(rootDirectory, fileEntry.getReportsEndpointFilename());
          gzipInputStream(fileStream, out);
        }
      } catch (IOException e) {
        // Ignored; continue with the next file.
      } finally {
        CommonUtils.closeQuietly(fileStream);
      }
    }
  }

  public static void gzipInputStream(InputStream stream, File outputFile) throws IOException {
    if (stream == null) {
      return;
    }

    final byte[] buffer = new byte[8192];
    GZIPOutputStream gzipStream = null;

    try {
      gzipStream = new GZIPOutputStream(new FileOutputStream(outputFile));
      int len;
      while ((len = stream.read(buffer)) > 0) {
        gzipStream.write(buffer, 0, len);
      }
      // finish writes the gzip trailer before the stream is closed.
      gzipStream.finish();
    } finally {
      CommonUtils.closeQuietly(gzipStream);
    }
  }
}
