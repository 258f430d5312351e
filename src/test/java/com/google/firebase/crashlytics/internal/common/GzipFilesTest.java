/*
 * Hands NativeSessionFileGzipper.processNativeSessions a temporary directory and three
 * NativeSessionFile entries made by entry: two with in-memory streams and one whose stream is
 * null. Each non-null stream must come back byte for byte when the file named after its entry is
 * gunzipped, and the directory must hold exactly two files, so the null entry left none.
 */
package com.google.firebase.crashlytics.internal.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/** NativeSessionFileGzipper.processNativeSessions gzips each entry's stream into a file named by the entry and skips a null stream. */
public class GzipFilesTest {

    private static NativeSessionFile entry(String name, InputStream stream) {
        // Only the name and stream carry values; asFilePayload answers null.
        return new NativeSessionFile() {
            @Override
            public String getReportsEndpointFilename() {
                return name;
            }

            @Override
            public CrashlyticsReport.FilesPayload.File asFilePayload() {
                return null;
            }

            @Override
            public InputStream getStream() {
                return stream;
            }
        };
    }

    @Test
    public void entriesRoundTripThroughGzipAndANullStreamIsSkipped() throws Exception {
        File dir = Files.createTempDirectory("gz").toFile();
        byte[] log = "line one\nline two\n".getBytes(StandardCharsets.UTF_8);
        byte[] big = new byte[20000];
        // Each byte is i × 7 cut to 8 bits, for example i = 37 gives 259, stored as 3, so the data
        // repeats every 256 bytes and spans several 4096-byte reads in gunzip.
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 7);
        }
        NativeSessionFileGzipper.processNativeSessions(dir, Arrays.asList(entry("logs", new ByteArrayInputStream(log)),
                entry("missing", null), entry("big", new ByteArrayInputStream(big))));

        assertArrayEquals(log, gunzip(new File(dir, "logs")));
        assertArrayEquals(big, gunzip(new File(dir, "big")));
        // Two files for three entries: the entry with a null stream wrote nothing.
        assertEquals(2, dir.list().length);
    }

    /**
     * Reads the whole file through GZIPInputStream in 4096-byte chunks until read stops returning
     * a positive count.
     */
    private static byte[] gunzip(File file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
        }
        return out.toByteArray();
    }
}
