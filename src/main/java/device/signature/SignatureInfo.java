/*
 * Holds the SHA-1 and SHA-256 digests of one signing certificate. of computes both with HashUtils
 * over the signature's encoded bytes and maps a null signature to two empty strings.
 */
package device.signature;

import android.content.pm.Signature;

import app.storage.HashUtils;

/**
 * Digests of the app's signing certificate, as reported in SystemInfo.BuildInfo.
 */
public class SignatureInfo {
    private final String sha1;
    private final String sha256;

    public SignatureInfo(String sha1, String sha256) {
        this.sha1 = sha1;
        this.sha256 = sha256;
    }

    /**
     * A null signature gives empty digests.
     */
    public static SignatureInfo of(Signature signature) {
        if (signature == null) {
            return new SignatureInfo("", "");
        }
        // Both digests are taken over the same certificate bytes, fetched once for each hash.
        return new SignatureInfo(HashUtils.sha1(signature.toByteArray()), HashUtils.sha256(signature.toByteArray()));
    }

    public String getSha1() {
        return sha1;
    }

    public String getSha256() {
        return sha256;
    }

    @Override
    public String toString() {
        return "SignatureInfo{sha1=" + sha1 + ", sha256=" + sha256 + "}";
    }
}
