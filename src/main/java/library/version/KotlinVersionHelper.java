package library.version;

import kotlin.KotlinVersion;

public final class KotlinVersionHelper {

  public static String getKotlinVersion() {
    try {
      KotlinVersion version = KotlinVersion.CURRENT;
      return version.toString();
    } catch (NoClassDefFoundError e) {

      return null;
    }
  }
}
