package component.registry;

import androidx.tracing.Trace;

/**
 * Opens and closes named trace sections (on the calling thread) around component creation.
 */
public final class Tracer {

    private Tracer() {
    }

    public static void begin(String name) {
        Trace.beginSection(name);
    }

    public static void end() {
        Trace.endSection();
    }
}
