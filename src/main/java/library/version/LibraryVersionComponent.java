/*
 * Builds a user-agent string of name/version pairs separated by spaces. The Firebase component
 * factory collects every LibraryVersion registered into the set and formats it once at
 * construction; getUserAgent appends, on each call, whatever the registry holds at that moment.
 */
package library.version;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent implements UserAgentProvider {

  public final String description;
  public final LibraryVersionRegistry versionProvider;

  public LibraryVersionComponent(Set<LibraryVersion> versions, LibraryVersionRegistry versionProvider) {
    this.description = formatLibraries(versions);
    this.versionProvider = versionProvider;
  }

  public static Component<UserAgentProvider> getComponents() {
    return Component.builder(UserAgentProvider.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(
            container ->
                new LibraryVersionComponent(
                    container.setOf(LibraryVersion.class), LibraryVersionRegistry.getInstance()))
        .build();
  }

  public static String formatLibraries(Set<LibraryVersion> versions) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<LibraryVersion> iter = versions.iterator(); iter.hasNext(); ) {
      LibraryVersion version = iter.next();
      builder.append(version.getLibraryName()).append('/').append(version.getVersion());
      // No trailing space: entries a/1 and b/2 give "a/1 b/2", in the set's iteration order.
      if (iter.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String getUserAgent() {
    // Registered versions are read afresh per call, so ones added after construction still appear.
    return versionProvider.getRegisteredVersions().isEmpty()
        ? description
        : description + ' ' + formatLibraries(versionProvider.getRegisteredVersions());
  }
}
