/*
 * Checks that TracedComponentRegistrar, used as a component processor, hands back the user-agent
 * component with a different factory object, and that a runtime using it still builds a
 * UserAgentProvider reporting the registered library versions.
 */
package component.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import library.version.LibraryVersion;
import library.version.LibraryVersionComponent;
import library.version.LibraryVersionRegistrar;
import library.version.UserAgentProvider;

/**
 * A runtime built with TracedComponentRegistrar still builds the library-version publisher through
 * the wrapped factory, and the publisher gives the user agent of the registered versions.
 */
@RunWith(RobolectricTestRunner.class)
public class TracedComponentRegistrarTest {

    @Test
    public void wrappedFactoryStillBuildsTheUserAgentPublisher() {
        // Built by hand with a set dependency on LibraryVersion and the factory taken from
        // LibraryVersionComponent, so the factory being wrapped is that real one.
        Component<UserAgentProvider> named = Component.builder(UserAgentProvider.class)
                .name("user-agent")
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(LibraryVersionComponent.getComponents().getFactory())
                .build();
        ComponentRegistrar registrar = () -> Arrays.asList(
                LibraryVersionRegistrar.createComponent("tts", "1.0"), named);

        List<Component<?>> processed = new TracedComponentRegistrar().processRegistrar(registrar);
        // A different factory instance at index 1, the second component the registrar returns,
        // shows the processor wrapped the factory instead of passing it through.
        assertNotSame(named.getFactory(), processed.get(1).getFactory());

        // Runnable::run runs executor work on the calling thread, so the lookup below needs no
        // waiting.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponentRegistrar(registrar)
                .setProcessor(new TracedComponentRegistrar())
                .build();
        // With one version registered, the user agent is just its name and version joined by a
        // slash.
        assertEquals("tts/1.0", runtime.get(UserAgentProvider.class).getUserAgent());
    }
}
