/*
 * Exposes a theme resource ID as an int constant.
 */
package resources;

public final class ThemeRes {
    public static final int theme = 0x7f14010d;
}
