/*
 * Checks exporting text from the Home screen to audio files: a click on the export button ends in
 * a saved file, a rename prompt or an error, and the tests follow the view model's export events
 * until the newest one is final. The encoded files are inspected with the external ffprobe tool
 * for codec and duration, and the storage repository is read to confirm each kept export became a
 * record. Other tests pick an online role to check how a refused request reaches the user, and
 * call the speech service's binder directly to check the order of callback calls. Each test starts
 * against its own backend over a fresh temporary directory, which is stopped afterwards.
 */
package com.mivonia.texttospeech.ui.home;

import static com.mivonia.texttospeech.ui.home.HomeFragmentTest.home;
import static com.mivonia.texttospeech.ui.home.HomeFragmentTest.startMain;
import static com.mivonia.texttospeech.ui.home.HomeFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.TestApp;
import com.mivonia.texttospeech.activity.MainActivity;
import com.mivonia.texttospeech.service.EngineManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.voicelibrary.tts.local.LocalTtsEngine;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.LastTextRepository;
import app.data.ServiceLocator;
import app.tts.playback.PlayerCallback;
import backend.BackendServer;
import contracts.SettingsManager;
import events.ErrorEvent;
import recordings.Record;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.tts.EngineType;
import speech.SpeechRequest;
import viewmodel.HomeViewModel;

/** Export from Home's export button to mp3, m4a and flac files, kept as records of export.db. */
@RunWith(RobolectricTestRunner.class)
public class HomeExportTest {
    /**
     * Two sentences, so the expected duration can be built from a separate render of each
     * sentence.
     */
    private static final String TEXT = "First sentence. Second sentence.";

    private BackendServer backend;
    private EngineManagerService service;
    private MainActivity activity;
    private HomeFragment home;
    private SettingsManager settings;
    /**
     * Every export event seen since the last clear; the helpers read only its newest entry.
     */
    private final List<ErrorEvent<SpeechRequest>> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend(Files.createTempDirectory("files").toFile());
        service = TestApp.bindSpeechService();
        // Drops the saved-text singleton so this test's activity does not start from text another
        // test left behind.
        LastTextRepository.instance = null;
        activity = startMain(new Intent()).get();
        home = home(activity);
        // Observes forever, with no lifecycle owner, so no event is missed while the test thread
        // waits.
        home.viewModel.getExportEvent().observeForever(events::add);
        settings = ServiceLocator.getInstance().getSettings();
        // Private storage and no rename prompt by default; the rename test turns the prompt back
        // on.
        settings.setStoreDirPublic(false);
        settings.setAskRenameWhenExport(false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Clicks export with the text and waits for its last event (saved, ask for a name, or an error). */
    private ErrorEvent<SpeechRequest> export(String text, String format) throws Exception {
        settings.setRecordingFormat(format);
        home.binding.editor.setHtml(text);
        events.clear();
        home.binding.exportIcon.performClick();
        // Waits until the newest event's code is neither 1 nor 3, which this helper treats as not
        // yet final; the export ends with a saved, ask-name or error event.
        waitFor("the export", () -> !events.isEmpty() && events.get(events.size() - 1).getCode() != 1
                && events.get(events.size() - 1).getCode() != 3);
        return events.get(events.size() - 1);
    }

    /**
     * Runs ffprobe, which must be installed on the machine running the tests; errors are merged
     * into the output, and a non-zero exit fails with that output as the message.
     */
    private static String probe(File file) throws Exception {
        // Prints only the format's duration and each stream's codec name as key=value lines
        // without section wrappers, so the output can be matched with plain string checks.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_name",
                "-of", "default=nw=1", file.getAbsolutePath()).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    @Test
    public void exportsMp3M4aAndFlacOfTheSpokenLength() throws Exception {
        // Expected seconds are the PCM bytes of both sentences divided by 32000, the bytes per
        // second of 16000 Hz, 16-bit mono audio; for example 64000 bytes would be 2.0 s.
        double spoken = (LocalTtsEngine.render("First sentence. ", 50, 50, 50).length
                + LocalTtsEngine.render("Second sentence.", 50, 50, 50).length) / 32000.0;
        // Each pair is the file extension and the codec ffprobe is expected to report; an m4a file
        // carries aac.
        String[][] formats = {{"mp3", "mp3"}, {"m4a", "aac"}, {"flac", "flac"}};
        for (String[] format : formats) {
            ErrorEvent<SpeechRequest> saved = export(TEXT, format[0]);
            assertEquals(saved.getMessage(), HomeViewModel.EXPORT_SAVED, (int) saved.getCode());
            File file = new File(saved.getMessage());
            // A file over 1000 bytes rules out an empty or header-only output.
            assertTrue(file + " is " + format[0], file.getName().endsWith("." + format[0]) && file.length() > 1000);
            String info = probe(file);
            assertTrue(info, info.contains("codec_name=" + format[1]));
            // Keeps just the number after "duration="; the (?s) flag lets ".*" span the line
            // breaks.
            double duration = Double.parseDouble(info.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
            // A tolerance of 0.15 s allows for the padding that encoders add.
            assertEquals(info, spoken, duration, 0.15);
            for (ErrorEvent<SpeechRequest> event : events) {
                // Progress events must carry a real number; NaN fails the test.
                assertFalse("progress is a number", event.getCode() == HomeViewModel.EXPORT_PROGRESS
                        && Float.isNaN(event.getProgress()));
            }
        }
    }

    @Test
    public void askToRenameAppliesTheNameAndADiscardedExportLeavesNoFile() throws Exception {
        settings.setAskRenameWhenExport(true);
        int before = records().size();
        ErrorEvent<SpeechRequest> ask = export(TEXT, "mp3");
        assertEquals(HomeViewModel.EXPORT_ASK_NAME, (int) ask.getCode());
        // While the name is asked for, the event message is the path of the already written file.
        File exported = new File(ask.getMessage());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.store_rename_input)).setText("My speech");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The new name keeps the export's extension and the same directory, and the old file must
        // be gone.
        File renamed = new File(exported.getParentFile(), "My speech.mp3");
        assertTrue(renamed.length() > 1000);
        assertFalse(exported.exists());
        // Index 0 of the repository list is the newest record, which must point at the renamed
        // file.
        assertEquals(renamed.getAbsolutePath(), records().get(0).getPath());

        ask = export("Another text. To be dropped.", "mp3");
        File dropped = new File(ask.getMessage());
        assertTrue(dropped.exists());
        // Cancelling the prompt deletes the written file and keeps no record, so across both
        // exports the count grows by exactly one.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(dropped.exists());
        assertEquals(before + 1, records().size());
    }

    private static List<Record> records() {
        return ServiceLocator.getInstance().getTtsRepository().getRecords(0, false);
    }

    @Test
    public void aFinishedExportIsKeptAsARecordWithItsTextAndListed() throws Exception {
        int before = records().size();
        File file = new File(export(TEXT, "flac").getMessage());
        List<Record> records = records();
        assertEquals(before + 1, records.size());
        Record record = records.get(0);
        assertEquals(file.getAbsolutePath(), record.getPath());
        assertEquals("flac", record.getFormat());
        assertEquals("local_en_us_anna", record.getTtsRoleId());
        // The record's text field holds a path to a file containing the exported text rather than
        // the text itself.
        assertEquals(TEXT, new String(Files.readAllBytes(new File(record.getTtsText()).toPath()), StandardCharsets.UTF_8));

        // The detail link switches to the storage list, which must become visible and hold at
        // least one row.
        home.binding.detailText.performClick();
        ShadowLooper.idleMainLooper();
        waitFor("the storage list", () -> {
            RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    /**
     * Depth-first search for the first view of the type that is shown, meaning it and all its
     * ancestors are visible; returns null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRefusedOnlineVoiceReportsItsErrorToTheUser() throws Exception {
        selectOnlineRole();
        ErrorEvent<SpeechRequest> error = export(TEXT, "mp3");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("ErrorNotifier showed it", dialog);
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        // Code -10003 is the failure the online voice reports here, and the dialog must carry the
        // request_login text.
        assertEquals("login required", -10003, (int) error.getCode());
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.request_login)));
    }

    /**
     * Selects the first POLLY role of the first role group; if that group has none, the selection
     * stays as it was.
     */
    private static void selectOnlineRole() {
        for (RoleModel role : ServiceLocator.getInstance().getRoleCache().getRoleGroups().get(0).getRoles()) {
            if (EngineType.POLLY.getType().equals(role.getEngineType())) {
                ServiceLocator.getInstance().getRoleCache().selectRole(role);
                return;
            }
        }
    }

    /** What the export tells its callback: "start" with the output path, then how it ended. */
    private List<String> exportCalls(String[] path) throws Exception {
        settings.setRecordingFormat("mp3");
        List<String> calls = new CopyOnWriteArrayList<>();
        // Calls the speech service binder directly, without Home, so only the callback sees the
        // export.
        service.binder.exportAudio(TEXT, new PlayerCallback() {
            @Override
            public void onStart(SpeechRequest request, String text) {
                // The start callback's text is the output path, stored in the caller's array so
                // the later callbacks and the test can use it.
                path[0] = text;
                calls.add("start");
            }

            @Override
            public void onProgress(SpeechRequest request, float progress) {
            }

            @Override
            public void onFailed(SpeechRequest request, int errCode, String sid, String reason) {
                // A failure is written as code, session id and reason, which the test matches as
                // one string.
                calls.add("failed " + errCode + " " + sid + ": " + reason);
            }

            @Override
            public void onFinished(SpeechRequest request) {
                // Records the file's length at the moment of finishing, or -1 if no start ever
                // gave a path.
                calls.add("finished " + (path[0] == null ? -1 : new File(path[0]).length()));
            }
        });
        // Returns once two calls have arrived: the start and whichever of finish or failure came
        // next.
        waitFor("the export", () -> calls.size() >= 2);
        return calls;
    }

    @Test
    public void theCallbackHearsTheStartFirstAndTheFinishOrFailureAtTheEnd() throws Exception {
        String[] path = new String[1];
        List<String> calls = exportCalls(path);
        assertEquals(calls.toString(), "start", calls.get(0));
        // Four or more digits means the file already held at least 1000 bytes when finish was
        // reported.
        assertTrue("finished once the file is written " + calls, calls.get(1).matches("finished \\d{4,}"));

        selectOnlineRole();
        calls = exportCalls(path);
        assertEquals(calls.toString(), "start", calls.get(0));
        assertEquals("the path as the session, the message as the reason",
                "failed -10003 " + path[0] + ": Login required", calls.get(1));
    }

    /**
     * Adds the text of every TextView in the tree, buttons included since they extend TextView,
     * depth-first in child order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
