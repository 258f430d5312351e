/*
 * Immutable LibraryVersion value holding a library name and version, both required non-null, with
 * value equality against any LibraryVersion.
 */
package library.version;

import javax.annotation.Nonnull;

public final class DefaultLibraryVersion extends LibraryVersion {
  public final String libraryName;
  public final String version;

  public DefaultLibraryVersion(String libraryName, String version) {
    // Null arguments fail at construction, so the @Nonnull getters and equals can rely on non-null
    // fields.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the getters, so any LibraryVersion with equal name and version is equal.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return libraryName.equals(that.getLibraryName()) && version.equals(that.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both hashes with the multiplier 1000003 so equal name and version give equal hashes,
    // matching equals.
    return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
  }

  @Override
  public String toString() {
    return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
  }
}
