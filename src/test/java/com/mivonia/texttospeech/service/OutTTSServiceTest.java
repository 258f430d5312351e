/*
 * Drives OutTTSService the way the platform's text-to-speech framework does: a synthesis request
 * runs on its own thread, the Collector gathers the PCM bytes and the order of callback calls, and
 * the results are compared with LocalTtsEngine.render on the same text. Before each test the role
 * cache has to finish loading and the local English role is selected, because speech rate, pitch
 * and language answers depend on the selected role and on the roles that are loaded. The other
 * tests start the engine's activities for CheckVoiceData, GetSampleText and the settings hub, and
 * read their result codes, extras or shown text.
 */
package com.mivonia.texttospeech.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.TextView;

import com.mivonia.texttospeech.R;
import com.mivonia.texttospeech.activity.CheckVoiceData;
import com.mivonia.texttospeech.activity.GetSampleText;
import com.mivonia.texttospeech.activity.TTSOutSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivonia.voicelibrary.tts.local.LocalTtsEngine;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import app.data.ServiceLocator;
import app.helper.AppHelper;

/**
 * The app as the system's speech engine: OutTTSService called the way TextToSpeechService's
 * synthesis thread calls it, and the engine activities the framework starts for their results.
 */
@RunWith(RobolectricTestRunner.class)
public class OutTTSServiceTest {

    /** The framework's side of a synthesis: collects what the engine hands over. */
    static class Collector implements SynthesisCallback {
        /**
         * Holds every audio byte in arrival order; tests compare it byte for byte with a direct
         * render.
         */
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        /**
         * Records start, done and error calls in order, but not audio chunks, so a normal run
         * reads "[start 16000 2 1, done]".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Written on the synthesis thread and read from the test thread, hence volatile.
         */
        volatile boolean done;

        public int getMaxBufferSize() {
            return 8192;
        }

        /**
         * The methods that record calls are synchronized because the synthesis thread calls them
         * while the test thread may read the lists.
         */
        public synchronized int start(int sampleRate, int format, int channels) {
            calls.add("start " + sampleRate + " " + format + " " + channels);
            return TextToSpeech.SUCCESS;
        }

        public synchronized int audioAvailable(byte[] buffer, int offset, int length) {
            // The engine must split its audio into chunks no longer than 8192 bytes, the size
            // getMaxBufferSize reports.
            assertTrue(length <= getMaxBufferSize());
            pcm.write(buffer, offset, length);
            return TextToSpeech.SUCCESS;
        }

        public synchronized int done() {
            calls.add("done");
            done = true;
            return TextToSpeech.SUCCESS;
        }

        public synchronized void error() {
            calls.add("error");
        }

        public synchronized void error(int errorCode) {
            calls.add("error " + errorCode);
        }

        /**
         * Any recorded call counts as started, including an error or a done that came without a
         * start.
         */
        public boolean hasStarted() {
            return !calls.isEmpty();
        }

        public boolean hasFinished() {
            return done;
        }
    }

    @Before
    public void rolesLoaded() {
        // Polls up to 500 times, advancing the main looper 10 ms each time (5 s of simulated time
        // at most), until the role LiveData holds a value.
        for (int i = 0; i < 500 && ServiceLocator.getInstance().getRoleCache().getRoleLiveData().getValue() == null; i++) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        ServiceLocator.getInstance().getRoleCache().selectRole(
                ServiceLocator.getInstance().getRoleCache().findRoleById("local_en_us_anna"));
    }

    private static Collector synthesize(OutTTSService service, String text, int rate) throws Exception {
        return synthesize(service, text, "eng", "USA", rate, 100);
    }

    private static Collector synthesize(OutTTSService service, String text, String lang, String country,
                                        int rate, int pitch) throws Exception {
        // SynthesisRequest's language, rate and pitch setters are hidden from apps, so they are
        // called through reflection.
        SynthesisRequest request = new SynthesisRequest(text, new Bundle());
        ReflectionHelpers.callInstanceMethod(request, "setLanguage", ClassParameter.from(String.class, lang),
                ClassParameter.from(String.class, country), ClassParameter.from(String.class, ""));
        ReflectionHelpers.callInstanceMethod(request, "setSpeechRate", ClassParameter.from(int.class, rate));
        ReflectionHelpers.callInstanceMethod(request, "setPitch", ClassParameter.from(int.class, pitch));
        Collector callback = new Collector();
        // the framework's synthesis thread blocks in onSynthesizeText until the audio is out
        Thread synth = new Thread(() -> service.onSynthesizeText(request, callback));
        synth.start();
        // Up to 3000 rounds, each sleeping 2 ms of real time and advancing the simulated clock by
        // 20 ms, so timed work inside the engine can fire; that is about 6 s real and 60 s
        // simulated at most.
        for (int i = 0; i < 3000 && synth.isAlive(); i++) {
            Thread.sleep(2);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
        synth.join(1000);
        assertFalse("synthesis ended", synth.isAlive());
        return callback;
    }

    @Test
    public void speaksHelloWorldAtTwoRatesAndReportsUnsupportedLanguage() throws Exception {
        OutTTSService service = Robolectric.buildService(OutTTSService.class).create().get();
        // English for the USA must report at least LANG_AVAILABLE, while an unknown code reports
        // LANG_NOT_SUPPORTED.
        assertTrue(service.onIsLanguageAvailable("eng", "USA", "") >= TextToSpeech.LANG_AVAILABLE);
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onIsLanguageAvailable("xxx", "", ""));

        Collector normal = synthesize(service, "Hello world.", 100);
        // A 16000 Hz, mono stream of format 2, which is AudioFormat.ENCODING_PCM_16BIT, so one
        // second of audio takes 32000 bytes.
        assertEquals("[start 16000 2 1, done]", normal.calls.toString());
        int volume = ServiceLocator.getInstance().getSettings().getTtsVolume();
        // Decoding both byte arrays as ISO-8859-1 maps each byte to exactly one character, so the
        // strings are equal only when the bytes are, and a failure prints a readable difference.
        assertEquals(new String(LocalTtsEngine.render("Hello world.", 50, 50, volume), "ISO-8859-1"),
                new String(normal.pcm.toByteArray(), "ISO-8859-1"));

        // The rate of 300 is expected to map to engine speed 60 where 100 maps to 50, so the
        // faster audio is shorter.
        Collector fast = synthesize(service, "Hello world.", 300);
        assertEquals("[start 16000 2 1, done]", fast.calls.toString());
        assertEquals(LocalTtsEngine.render("Hello world.", 60, 50, volume).length, fast.pcm.size());
        assertTrue(fast.pcm.size() < normal.pcm.size());

        // Empty text yields done without a start call and no audio bytes.
        Collector empty = synthesize(service, "", 100);
        assertEquals("[done]", empty.calls.toString());
        assertEquals(0, empty.pcm.size());
    }

    @Test
    public void belowNormalRateAndPitchScaleDownAndALanguageWithoutRolesGetsAnError() throws Exception {
        Locale before = Locale.getDefault();
        // the framework loads the default language at create; no role speaks French
        Locale.setDefault(Locale.FRANCE);
        try {
            OutTTSService service = Robolectric.buildService(OutTTSService.class).create().get();
            assertFalse(service.onGetVoices().isEmpty());
            // French has no role, so synthesis starts and then reports error -8,
            // TextToSpeech.ERROR_INVALID_REQUEST, before done, and no role of another language
            // reads it.
            assertEquals("[start 16000 2 1, error -8, done]",
                    synthesize(service, "Bonjour.", "fra", "FRA", 100, 100).calls.toString());

            // Below 100, rate and pitch scale by half: 80 and 80 map to 40 and 40, next to 100
            // mapping to 50.
            Collector slow = synthesize(service, "Hello world.", "eng", "USA", 80, 80);
            int volume = ServiceLocator.getInstance().getSettings().getTtsVolume();
            assertEquals(new String(LocalTtsEngine.render("Hello world.", 40, 40, volume), "ISO-8859-1"),
                    new String(slow.pcm.toByteArray(), "ISO-8859-1"));
            // English is loaded now, and still French is not read with the English voice
            assertEquals("[start 16000 2 1, error -8, done]",
                    synthesize(service, "Bonjour.", "fra", "FRA", 100, 100).calls.toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void loadedLanguageAndVoicesAnswerForTheRolesOfTheDataFile() throws Exception {
        OutTTSService service = Robolectric.buildService(OutTTSService.class).create().get();
        // German with its country is answered as LANG_COUNTRY_AVAILABLE, and onGetLanguage then
        // reports exactly what was loaded.
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, service.onLoadLanguage("deu", "DEU", ""));
        assertArrayEquals(new String[]{"deu", "DEU", ""}, service.onGetLanguage());

        // Oliver's voice is listed once its file is downloaded and the engine is told so
        assertEquals("{local_de_de_klara=deu_DEU, local_en_us_anna=eng_USA, polly_en_us_joanna=eng_USA}", voices(service));
        // An empty file at the role's first model download path is enough for Oliver to count as
        // downloaded once AppHelper.refresh has told the engine and the main looper has run.
        File oliver = new File(ServiceLocator.getInstance().getRoleCache().findRoleById("local_en_gb_oliver")
                .getModelResources()[0].getDownloadPath());
        oliver.getParentFile().mkdirs();
        oliver.createNewFile();
        AppHelper.refresh(service);
        ShadowLooper.idleMainLooper();
        assertEquals("{local_de_de_klara=deu_DEU, local_en_gb_oliver=eng_GBR, local_en_us_anna=eng_USA, polly_en_us_joanna=eng_USA}",
                voices(service));
    }

    /**
     * Collects voice names and locales into a TreeMap so the string is sorted by name and stable
     * across runs; voices sharing a name would collapse into one entry.
     */
    private static String voices(OutTTSService service) {
        TreeMap<String, Locale> voices = new TreeMap<>();
        for (Voice voice : service.onGetVoices()) {
            voices.put(voice.getName(), voice.getLocale());
        }
        return voices.toString();
    }

    @Test
    public void checkDataAndSampleTextAnswerWithTheirExtras() {
        Activity check = Robolectric.buildActivity(CheckVoiceData.class,
                new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)).setup().get();
        // The check passes with English and German reported as available and nothing reported as
        // unavailable.
        assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, shadowOf(check).getResultCode());
        ArrayList<String> available = shadowOf(check).getResultIntent()
                .getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
        assertTrue(String.valueOf(available), available.contains("eng-USA") && available.contains("deu-DEU"));
        assertTrue(shadowOf(check).getResultIntent()
                .getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES).isEmpty());

        // GetSampleText reads the language, country and variant from plain string extras.
        Intent english = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT)
                .putExtra("language", "eng").putExtra("country", "USA").putExtra("variant", "");
        Activity sample = Robolectric.buildActivity(GetSampleText.class, english).setup().get();
        // A known language answers LANG_AVAILABLE with a non-empty sample and finishes at once.
        assertEquals(TextToSpeech.LANG_AVAILABLE, shadowOf(sample).getResultCode());
        assertFalse(shadowOf(sample).getResultIntent().getStringExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT).isEmpty());
        assertTrue(sample.isFinishing());

        Intent unknown = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT)
                .putExtra("language", "xxx").putExtra("country", "").putExtra("variant", "");
        Activity none = Robolectric.buildActivity(GetSampleText.class, unknown).setup().get();
        // An unknown language answers LANG_NOT_SUPPORTED with an empty sample string rather than a
        // missing extra.
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, shadowOf(none).getResultCode());
        assertEquals("", shadowOf(none).getResultIntent().getStringExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT));
    }

    @Test
    public void settingsHubShowsTheSelectedRole() {
        Activity hub = Robolectric.buildActivity(TTSOutSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        String shown = ((TextView) hub.findViewById(R.id.tv_role_detail)).getText().toString();
        // The selected role is Anna, so the hub's role line starts with her name followed by " - "
        // and names English.
        assertTrue(shown, shown.startsWith("Anna - ") && shown.contains("English"));
    }
}
