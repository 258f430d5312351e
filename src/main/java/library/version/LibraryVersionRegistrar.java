/*
 * Makes Firebase components that each add one LibraryVersion to the shared LibraryVersion set,
 * either with a fixed name and version or with a version read from the app Context when the
 * component is built.
 */
package library.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionRegistrar {

  public static Component<?> createComponent(String libraryName, String libraryVersion) {
    // The version is fixed here, when the component is created.
    return Component.intoSet(LibraryVersion.create(libraryName, libraryVersion), LibraryVersion.class);
  }

  public static Component<?> createContextComponent(
      String libraryName, VersionExtractor<Context> versionExtractor) {
    return Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory((container) -> createVersion(libraryName, versionExtractor, container))
        .build();
  }

  public static LibraryVersion createVersion(
      String libraryName, VersionExtractor<Context> versionExtractor, ComponentContainer container) {
    // The Context dependency declared in createContextComponent makes this lookup resolvable.
    String currentVersion = versionExtractor.extractVersion(container.get(Context.class));
    return LibraryVersion.create(libraryName, currentVersion);
  }

  public interface VersionExtractor<T> {
    String extractVersion(T t);
  }
}
