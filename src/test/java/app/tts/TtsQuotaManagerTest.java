/*
 * Drives TtsQuotaManager against InstantBackend, an AppStore whose requestTelleRio calls onSuccess
 * before it returns, so each reply arrives before the calling thread could start waiting. Three
 * obtainPollyClient calls on one manager share its session state. The first has no session and
 * asks for one, the second finds an hour still left and asks without one, and after setSession
 * moves the expiry to 10 s ahead the third asks again. InstantBackend records each request's
 * session flag and token count, and its reply for request n carries the session token "tn".
 */
package app.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.commonlibrary.model.RequestTTSModel;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.commonlibrary.network.RequestHandle;
import org.mivonia.commonlibrary.network.ResponseCallback;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import contracts.AppStore;
import speech.SpeechRequest;

/**
 * The Polly session of TtsQuotaManager: asked again only when it nears its expiry, and a backend
 * that answers before the engine thread starts waiting does not leave it waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsQuotaManagerTest {

    /** Answers every request_tts at once, inside the call, with a session of an hour. */
    static class InstantBackend implements AppStore {
        /**
         * One entry per request, in call order, compared whole in the final assertions.
         */
        final List<Boolean> askedSession = new ArrayList<>();
        final List<Integer> askedTokens = new ArrayList<>();

        @Override
        public RequestHandle requestTelleRio(String tag, boolean withSession, List<RequestTTSModel> ttsInfos, ResponseCallback callback) {
            askedSession.add(withSession);
            askedTokens.add(ttsInfos.get(0).getTokens());
            // askedSession has already grown by this request, so the first reply carries "t1" and
            // the third "t3"; a sessionDuration of 3600000 ms is one hour.
            callback.onSuccess("{\"content\":{\"isLimiting\":false},\"pollySession\":{\"sessionToken\":\"t"
                    + askedSession.size() + "\",\"accessKey\":\"a\",\"secretKey\":\"s\",\"sessionDuration\":3600000}}");
            return null;
        }
    }

    /**
     * If an early reply were lost, the call would wait forever; the timeout turns that into a
     * failure after 20 s.
     */
    @Test(timeout = 20000)
    public void sessionIsRenewedOnlyNearItsExpiryAndAnEarlyReplyIsNotLost() {
        RoleModel joanna = new RoleModel();
        joanna.setId("polly_en_us_joanna");
        joanna.setEngineType("polly");
        String text = "Read by Polly.";
        SpeechRequest request = new SpeechRequest(text, joanna, Collections.singletonList(joanna),
                SpeechType.READ, 50, 50, 50, 0, null);
        List<TextSplitBlock> blocks = Collections.singletonList(
                new TextSplitBlock.TextBlock(text, new SpeechAttributes(50, 50, 50, "")));
        InstantBackend backend = new InstantBackend();
        // A new instance rather than getInstance, so no session from another test is shared.
        TtsQuotaManager quota = new TtsQuotaManager(RuntimeEnvironment.getApplication(), backend);

        // Called on the test thread because the reply is delivered inside the request itself.
        assertNotNull(quota.obtainPollyClient(request, blocks, SpeechType.READ, false));
        assertEquals("t1", quota.sessionToken);
        quota.obtainPollyClient(request, blocks, SpeechType.READ, false);
        // Keeps the current token but sets its expiry 10 s from now, near enough that the next
        // call renews it.
        quota.setSession(quota.sessionToken, System.currentTimeMillis() + 10_000);
        quota.obtainPollyClient(request, blocks, SpeechType.READ, false);

        assertEquals("a fresh session is kept; one 10 s from expiry is renewed",
                List.of(true, false, true), backend.askedSession);
        // Every call counts the text's characters, whether or not a session is requested: "Read by
        // Polly." is 14.
        assertEquals(List.of(text.length(), text.length(), text.length()), backend.askedTokens);
        assertEquals("t3", quota.sessionToken);
    }
}
