package app.security;

/**
 * Signing certificate the Polly engine accepts (bytes widened to 0..255). The maker's certificate
 * table is not part of this source, and no other key is put in its place: no signature matches,
 * so the check stays in force and Polly blocks are refused (-6) for any build not signed by the
 * maker.
 */
public class MagicBytes {
    public static final int[] EXPECTED_SIGNATURE = null;
}
