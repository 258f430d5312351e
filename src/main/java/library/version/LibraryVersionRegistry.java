/*
 * Keeps one process-wide set of library name and version pairs. registerVersion adds under a lock
 * on the set, and getRegisteredVersions copies the set under the same lock, so a set already
 * returned never changes afterwards.
 */
package library.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide set of library versions registered outside the component container.
 */
public class LibraryVersionRegistry {
  private static volatile LibraryVersionRegistry instance;
  private final Set<LibraryVersion> versions = new HashSet<>();

  LibraryVersionRegistry() {
  }

  public static LibraryVersionRegistry getInstance() {
    // The volatile field is read once into a local, and the check is repeated inside the lock so
    // two racing threads create only one instance.
    LibraryVersionRegistry localInstance = instance;
    if (localInstance == null) {
      synchronized (LibraryVersionRegistry.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new LibraryVersionRegistry();
        }
      }
    }
    return localInstance;
  }

  public void registerVersion(String sdkName, String version) {
    synchronized (versions) {
      versions.add(LibraryVersion.create(sdkName, version));
    }
  }

  public Set<LibraryVersion> getRegisteredVersions() {
    synchronized (versions) {
      return Collections.unmodifiableSet(new HashSet<>(versions));
    }
  }
}
