/*
 * Hashes byte arrays with MD5, SHA-1 or SHA-256 from the standard MessageDigest provider. The
 * digest is rendered as hex through toHexString, in lowercase unless uppercase is requested.
 */
package app.storage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String toHexString(byte[] buf) {
        String result;
        StringBuilder hexString = new StringBuilder();
        for (byte aByte : buf) {
            // Masking with 0xFF turns a signed byte into 0 to 255, and single digits get a leading
            // zero, so -1 gives "ff" and 10 gives "0a". Each byte always yields two characters.
            result = Integer.toHexString(0xFF & aByte);
            if (result.length() == 1) {
                hexString.append('0');
            }
            hexString.append(result);
        }
        return hexString.toString();
    }

    public static String md5(byte[] data) {
        return md5Hex(data, false);
    }

    /**
     * If the algorithm is unavailable the result is an empty string, while sha1 returns null in
     * the same case.
     */
    public static String md5Hex(byte[] data, boolean toUpperCase) {
        String sb = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            sb = toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toUpperCase ? sb.toUpperCase() : sb;
    }

    public static String sha1(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data);
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String sha256(byte[] data) {
        return sha256Hex(data, false);
    }

    public static String sha256Hex(byte[] data, boolean toUpperCase) {
        String sb = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data);
            sb = toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return toUpperCase ? sb.toUpperCase() : sb;
    }
}
