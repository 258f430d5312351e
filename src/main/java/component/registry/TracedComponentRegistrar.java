/*
 * A Firebase ComponentRegistrarProcessor that rewraps every named component from a registrar so
 * its factory runs inside a Tracer section labelled with the component's name. Unnamed components
 * pass through unchanged, and the output keeps the registrar's order.
 */
package component.registry;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;

public class TracedComponentRegistrar implements ComponentRegistrarProcessor {
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> result = new ArrayList<>();
        // The replacement factory captures the original component so it can call that component's
        // own factory later.
        for (final Component component : registrar.getComponents()) {
            final String name = component.getName();
            if (name != null) {
                // Named components get a factory that wraps creation in a trace section
                Component<?> componentToReplace = component.withFactory(
                        container -> invokeTraced(name, component, container)
                );
                result.add(componentToReplace);
            } else {
                result.add(component);
            }
        }
        return result;
    }

    /**
     * Because end sits in finally, it still runs when the factory throws, keeping each begin
     * paired with an end.
     */
    public static Object invokeTraced(
            String componentName, Component<?> component, ComponentContainer container) {
        try {
            Tracer.begin(componentName);
            // Calls the original component's factory rather than the replacement's, which would
            // call back into this method without end.
            return component.getFactory().create(container);
        } finally {
            Tracer.end();
        }
    }
}
