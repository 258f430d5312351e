/*
 * Checks that custom and internal keys written into one session's metadata are stored and read
 * back when the same session id is created again from the same FileStore, and that a different
 * session id starts with no custom keys.
 */
package user.metadata;

import static org.junit.Assert.assertEquals;

import com.google.firebase.crashlytics.internal.common.CrashlyticsBackgroundWorker;
import com.google.firebase.crashlytics.internal.persistence.FileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Keys set in one session's metadata are saved by the worker and loaded again by create. */
@RunWith(RobolectricTestRunner.class)
public class UserMetadataTest {

    @Test
    public void keysSurviveAReload() {
        FileStore store = new FileStore(RuntimeEnvironment.getApplication());
        // Runnable::run serves as the worker's executor, so each task it is handed runs on the
        // calling thread before control returns.
        CrashlyticsBackgroundWorker worker = new CrashlyticsBackgroundWorker(Runnable::run);
        UserMetadata metadata = UserMetadata.create("session-1", store, worker);
        metadata.customKeys.putKey("voice", "Joanna");
        metadata.setInternalKey("build", "debug");

        // A second create with the same session id has to load the keys saved above.
        UserMetadata reloaded = UserMetadata.create("session-1", store, worker);
        assertEquals("Joanna", reloaded.getCustomKeys().get("voice"));
        assertEquals("debug", reloaded.getInternalKeys().get("build"));
        // Exactly one custom key shows that the internal key is kept apart from the custom ones.
        assertEquals(1, reloaded.getCustomKeys().size());
        // A session id that saved nothing finds no custom keys.
        assertEquals(0, UserMetadata.create("session-2", store, worker).getCustomKeys().size());
    }
}
