/*
 * Checks ContextHolder's listener rules: a listener registered before any context waits for
 * setContext, one registered afterwards gets the current context at once, and an unregistered one
 * hears nothing more.
 */
package context;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Listeners hear of a context when it is set, and at once when one is already there. */
@RunWith(RobolectricTestRunner.class)
public class ContextHolderTest {

    @Test
    public void listenersAreCalledWithTheContext() {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder holder = new ContextHolder();
        List<Context> early = new ArrayList<>();
        List<Context> late = new ArrayList<>();
        // Kept in a variable because unregister must be given this same instance.
        ContextAware earlyListener = early::add;

        holder.register(earlyListener);
        assertEquals(0, early.size());
        holder.setContext(context);
        holder.register(late::add);
        assertEquals(1, early.size());
        assertEquals(context, late.get(0));

        holder.unregister(earlyListener);
        // On this second set, only the late listener, still registered, is told.
        holder.setContext(context);
        assertEquals(1, early.size());
        assertEquals(2, late.size());
    }
}
