/*
 * An OkHttp interceptor that stamps each outgoing request with the package name, version code, a
 * seconds-resolution timestamp, a random nonce and a hash tying them to the app's signing
 * certificate. The hash is HashUtils.sha256 over the text formed by joining the certificate's
 * HashUtils.sha1 digest, the timestamp and the nonce. Because the timestamp and nonce are sent in
 * their own headers, anyone holding the certificate digest can rebuild the same text. All header
 * names are decoded from the byte arrays below.
 */
package app.net;

import android.content.pm.Signature;

import app.storage.AppUtils;
import app.storage.HashUtils;

import com.mivonia.texttospeech.SpeechApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// Adds package, version and a signed timestamp/nonce pair to every request
public class SignatureInterceptor implements Interceptor {
    /**
     * Header names stored as raw bytes and converted to UTF-8 strings per request; each is set
     * with header(), which replaces any existing value.
     */
    public final static byte[] signHeader = new byte[]{120, 45, 115, 105, 103, 110};
    public final static byte[] timestampHeader = new byte[]{120, 45, 116, 105, 109, 101, 115, 116, 97, 109, 112};
    public final static byte[] nonceHeader = new byte[]{120, 45, 110, 111, 110, 99, 101};
    public final static byte[] versionHeader = new byte[]{120, 45, 118, 101, 114, 115, 105, 111, 110};
    public final static byte[] packageHeader = new byte[]{120, 45, 112, 97, 99, 107, 97, 103, 101, 45, 110, 97, 109, 101};

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        // A fresh UUID on each request keeps the signed text different even for two requests
        // within the same second.
        final String nonce = UUID.randomUUID().toString();
        // Whole seconds since the epoch, for example 12345678 ms becomes 12345; this single value
        // feeds both the signed text and its header.
        final long timestamp = System.currentTimeMillis() / 1000;
        final Signature signature = AppUtils.getSignature(SpeechApplication.getContext());
        // When no signature is found, the digest part stays empty and the signed text is just the
        // timestamp followed by the nonce.
        String sigHash = "";
        if (signature != null) {
            sigHash = HashUtils.sha1(signature.toByteArray());
        }
        // Locale.ENGLISH keeps %d in ASCII digits, so the text does not change with the device
        // locale.
        String tmp = String.format(Locale.ENGLISH, "%s%d%s", sigHash, timestamp, nonce);
        String sign = HashUtils.sha256(tmp.getBytes());

        builder.header(new String(packageHeader, StandardCharsets.UTF_8), SpeechApplication.getContext().getPackageName());
        builder.header(new String(versionHeader, StandardCharsets.UTF_8), Long.toString(AppUtils.getVersionCode(SpeechApplication.getContext())));
        builder.header(new String(signHeader, StandardCharsets.UTF_8), sign);
        builder.header(new String(timestampHeader, StandardCharsets.UTF_8), Long.toString(timestamp));
        builder.header(new String(nonceHeader, StandardCharsets.UTF_8), nonce);

        Request updated = builder.build();
        return chain.proceed(updated);
    }

}
