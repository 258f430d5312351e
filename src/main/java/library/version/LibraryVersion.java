package library.version;

/**
 * A library's name and version, as listed in the user agent.
 */
public abstract class LibraryVersion {

  public static LibraryVersion create(String name, String version) {
    return new DefaultLibraryVersion(name, version);
  }

  public abstract String getLibraryName();

  public abstract String getVersion();
}
