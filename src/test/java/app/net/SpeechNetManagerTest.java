/*
 * Runs the backend calls of SpeechNetManager and the user repository against a BackendServer on
 * loopback whose data directory holds its own default_content.json. setUp must keep its order:
 * write the signed_in flag, start the server, point both URL settings at it, reset the singletons,
 * then wait for the user repository to initialize, so that everything built afterwards sees the
 * server and a signed-in user. Each test starts a call and uses waitFor, which pumps the
 * Robolectric main looper, to collect replies delivered there. tearDown stops the server so each
 * test gets its own.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivonia.texttospeech.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.commonlibrary.model.DefaultContent;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.commonlibrary.network.ResponseCallback;
import org.mivonia.voicelibrary.text.SpeechAttributes;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.data.ServiceLocator;
import app.data.UserRepository;
import app.tts.TtsQuotaManager;
import backend.BackendServer;
import speech.SpeechRequest;
import org.mivonia.voicelibrary.model.SpeechType;

/**
 * The backend calls through SpeechNetManager against the replacement on loopback, with the local
 * user signed in: default and user content, the export pre-flight's request_tts, and sign-out on 1001.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechNetManagerTest {

    private BackendServer backend;
    private UserRepository users;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored with commit, which writes synchronously, before the singletons are reset so the
        // rebuilt client starts signed in; setUp checks this with the isSignedIn assertion at its
        // end.
        app.getSharedPreferences("aws_mobile_client_stand_in", Context.MODE_PRIVATE)
                .edit().putBoolean("signed_in", true).commit();
        // The backend's own default content, told apart from the app's built-in one.
        File data = Files.createTempDirectory("backend-data").toFile();
        // The values differ from the app's built-in content so the tests can tell the two apart:
        // freeContent premiumReadTokens 1234 and basicSubsContent premiumExportTokens 9000 are
        // read back by the first test, and freeContent premiumExportTokens 100 by the export test.
        Files.write(new File(data, "default_content.json").toPath(), ("{\"freeContent\":{\"premiumReadTokens\":1234,"
                + "\"premiumExportTokens\":100,\"proReadTokens\":50,\"proExportTokens\":50},\"basicSubsContent\":"
                + "{\"premiumReadTokens\":-1,\"premiumExportTokens\":9000,\"proReadTokens\":900,\"proExportTokens\":900}}")
                .getBytes(StandardCharsets.UTF_8));
        // Port 0 with a fresh files directory and the data directory just written.
        backend = new BackendServer(0, Files.createTempDirectory("files").toFile(), data);
        backend.start();
        // Both settings name the same server, so backend and file requests all reach this one
        // instance.
        System.setProperty(ServerUrls.BACKEND_SETTING, backend.getBaseUrl());
        System.setProperty(ServerUrls.FILES_SETTING, backend.getBaseUrl());
        // Comes after the properties are set, so singletons created from here on are created with
        // these URLs.
        TestApp.resetSingletons();
        users = ServiceLocator.getInstance().getUserRepository();
        // The repository initializes asynchronously, so the tests would otherwise start before it
        // is ready.
        waitFor(() -> users.initialized);
        assertTrue(AWSMobileClient.getInstance().isSignedIn());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Up to 500 rounds of one looper idle and a 10 ms sleep, so about 5 s of sleeping before the
     * final check fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the loop, so work posted while the condition became true also runs
        // before the test goes on.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Calls fetchUserContent and waits for its answer: the data, or "error CODE". */
    private String userContent() {
        // Stays null until either callback fires; waitFor polls it for a non-null value.
        AtomicReference<String> answer = new AtomicReference<>();
        SpeechNetManager.getInstance().fetchUserContent("test", new ResponseCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                // The "error CODE" form lets a test compare whole strings, as in "error 1001".
                answer.set("error " + errorCode);
            }

            @Override
            public void onSuccess(String data) {
                answer.set(data);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void defaultContentComesFromTheBackend() {
        users.fetchDefaultContent();
        // An identity comparison: it holds once the LiveData value is any object other than the
        // built-in DefaultContent.INSTANCE, meaning the fetched content has replaced it.
        waitFor(() -> users.getDefaultContent().getValue() != DefaultContent.INSTANCE);
        DefaultContent content = users.getDefaultContent().getValue();
        assertEquals(1234, content.getFreeContent().getPremiumReadTokens());
        assertEquals(9000, content.getBasicSubsContent().getPremiumExportTokens());
    }

    @Test
    public void exportPreflightAsksForTheTextAndTheUsersContentShowsIt() throws Exception {
        RoleModel joanna = new RoleModel();
        joanna.setId("polly_en_us_joanna");
        joanna.setEngineType("polly");
        joanna.setLanguage(new String[]{"en-US"});
        String text = "Exported with a Polly voice.";
        SpeechRequest request = new SpeechRequest(text, joanna, Collections.singletonList(joanna),
                SpeechType.EXPORT, 50, 50, 50, 0, null);
        // The singleton is built on SpeechNetManager, so its request_tts goes to the loopback
        // server.
        TtsQuotaManager quota = TtsQuotaManager.getInstance(RuntimeEnvironment.getApplication(), SpeechNetManager.getInstance());

        // Export runs it on its worker thread; the reply comes through the main looper.
        AtomicReference<Object> client = new AtomicReference<>();
        // Running off the test thread keeps that thread free to pump the main looper in waitFor
        // while the call waits for its reply.
        new Thread(() -> client.set(quota.obtainPollyClient(request, Collections.singletonList(
                new TextSplitBlock.TextBlock(text, new SpeechAttributes(50, 50, 50, ""))), SpeechType.EXPORT, true))).start();
        // A non-null client means the pre-flight has returned.
        waitFor(() -> client.get() != null);

        String token = users.getAccessToken(false);
        // The server counts usage in characters of the text: "Exported with a Polly voice." is 28,
        // recorded as export usage for polly under the user's access token.
        assertEquals(text.length(), backend.getUsage(token, BackendServer.USAGE_EXPORT, "polly"));
        JsonObject content = JsonParser.parseString(userContent()).getAsJsonObject();
        // The same 28 comes back in the user's content, next to the freeContent
        // premiumExportTokens of 100 from the backend's file.
        assertEquals(text.length(), content.get("usagePremiumExportTokens").getAsInt());
        assertEquals(100, content.get("premiumExportTokens").getAsInt());
    }

    @Test
    public void replyWithCode1001SignsTheUserOut() {
        // Lets the calls of the app's start finish first, so the forced code reaches this call.
        userContent();
        // The deadline is fixed once, so the wait lasts at least 1 s of wall time, within
        // waitFor's 500 rounds of 10 ms.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        // The forced CODE_LOGIN_ELSEWHERE reaches the client as error code 1001, as the next
        // assertion expects.
        backend.forceNextCode(BackendServer.CODE_LOGIN_ELSEWHERE);
        assertEquals("error 1001", userContent());
        // Sign-out happens after the error callback has run, so the test polls for it instead of
        // checking at once.
        waitFor(() -> !AWSMobileClient.getInstance().isSignedIn());
        assertTrue("a signed-out user's call fails before it is sent", userContent().startsWith("error"));
    }
}
