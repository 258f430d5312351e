/*
 * Reports the Kotlin runtime version, or null when the Kotlin classes are missing at run time.
 */
package library.version;

import kotlin.KotlinVersion;

public final class KotlinVersionHelper {

  public static String getKotlinVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {

      return null;
    }
  }
}
