/*
 * Provides speech synthesis to other apps through the platform text-to-speech service. It answers
 * the framework's language and voice queries from a list of roles and renders text through a
 * TtsPlayer. Language queries compare the requested language, country and variant against all
 * roles (allRoles) and against voiceRoles. Loading a language picks one downloaded role with
 * findBestRole, preferring the user's selected role and then ranking by engine. onSynthesizeText
 * streams 16 kHz 16-bit mono PCM and blocks until a HandlerThread ends; on failure it may report
 * the error, write about a second of silence and retry with a local-engine role. The lastError
 * fields shared between calls keep a role that just failed from being retried for three minutes
 * after the last attempt, and a settings change or a data-installed broadcast clears that.
 */
package com.mivonia.texttospeech.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Build;
import android.os.HandlerThread;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.speech.tts.Voice;
import android.text.TextUtils;

import com.mivonia.texttospeech.SpeechApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.data.ServiceLocator;
import app.helper.DownloadStatusHelper;
import helper.ErrorReporter;
import logging.Logger;
import app.tts.playback.TtsPlayer;
import contracts.SettingsManager;
import speech.SpeechRequest;
import app.ui.ErrorNotifier;

import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.tts.EngineType;

/**
 * zh:通过系统提供系统API可以提供其他APP进行调用实现语音合成功能
 */
public class OutTTSService extends TextToSpeechService {
    /**
     * Guards the reassignment of voiceRoles in reloadRoles; no other member locks on it.
     */
    public final Object lock = new Object();

    /**
     * Role id and status of the last reported failure, plus the time of the last synthesis
     * attempt. onSynthesizeText skips a role equal to lastErrorRoleId and returns lastErrorStatus
     * instead, until more than three minutes have passed since lastErrorTime.
     */
    public String lastErrorRoleId;
    public int lastErrorStatus;
    public long lastErrorTime;

    /**
     * voiceRoles holds the role cache's available roles, filled by reloadRoles. allRoles holds
     * every role flattened from the role groups; it is filled on the first call of
     * languageMatchFlags and read by findRoleById and findBestRole.
     */
    public List<RoleModel> voiceRoles;
    public List<RoleModel> allRoles;

    /**
     * Role chosen by the latest loadLanguageRole that found one; null until then, and reported by
     * onGetLanguage.
     */
    public RoleModel currentRole;

    /**
     * Role id from the tts_role setting. findBestRole and onGetDefaultVoiceNameFor return this
     * role ahead of any ranking when it fits the requested language and country.
     */
    public String selectedRoleId;

    /**
     * Non-null only while registered, which makes registerDataReceiver and unregisterDataReceiver
     * idempotent.
     */
    public DataInstalledReceiver dataReceiver;

    /**
     * The player of the synthesis in progress, stopped by onStop.
     */
    public volatile TtsPlayer activePlayer;

    /**
     * Keeps selectedRoleId in step with the setting while the service runs.
     */
    public SettingsManager.OnSettingChangedListener settingsListener = new SettingsManager.OnSettingChangedListener() {
        @Override
        public void onSettingChanged(SharedPreferences sharedPreferences, String key) {

            if ("tts_role".equals(key)) {
                selectedRoleId = ServiceLocator.getInstance().getSettings().getTtsRole();

                // Clearing the suppressed role lets the next synthesis try the newly chosen role
                // at once, instead of replaying a cached error.
                lastErrorRoleId = null;
            }
        }
    };

    @Override
    public void onCreate() {
        Logger.log("OutTTSService", "onCreate ");

        // Registers the receiver and the settings listener that onDestroy removes, then reads the
        // current role before handing over to the base service.
        registerDataReceiver();
        ServiceLocator.getInstance().getSettings().addListener(settingsListener);
        selectedRoleId = ServiceLocator.getInstance().getSettings().getTtsRole();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.log("OutTTSService", "onDestroy ");

        unregisterDataReceiver();

        ServiceLocator.getInstance().getSettings().removeListener(settingsListener);

        super.onDestroy();
    }

    @Override
    public String onGetDefaultVoiceNameFor(String lang, String country, String varient) {
        // If the selected role speaks the requested language, and also the requested country when
        // one is given, its id is returned with no availability or download check.
        RoleModel roleModel = findRoleById(selectedRoleId);
        if (roleModel != null
                && TextUtils.equals(roleModel.getLanguage()[0], lang)
                && (TextUtils.isEmpty(country) || TextUtils.equals(roleModel.getLanguage()[1], country)
        )) {
            return roleModel.getId();
        }

        // Otherwise the role is chosen at the depth that availability reports; for example,
        // LANG_COUNTRY_AVAILABLE requires the role's country to match. Negative statuses mean no
        // voice.
        int matchStatus = checkLanguageAvailability(lang, country, varient);
        Logger.log("OutTTSService", "onGetDefaultVoiceNameFor status %d %s - %s - %s", matchStatus, lang, country, varient);

        if (matchStatus < 0) {
            return null;
        }

        roleModel = findBestRole(matchStatus, lang, country, varient, null);

        if (roleModel == null) {
            return null;
        }

        Logger.log("OutTTSService", "onGetDefaultVoiceNameFor result %s %s %s %s", lang, country, varient, roleModel.getId());

        return roleModel.getId();
    }

    @Override
    public String[] onGetLanguage() {
        Logger.log("OutTTSService", "onGetLanguage %s", currentRole);
        // Gives the language, country and variant of the role last loaded, or null if none has
        // been loaded.
        return currentRole == null ? null : new String[]{currentRole.getLanguage()[0], currentRole.getLanguage()[1], currentRole.getLanguage()[2]};
    }

    @Override
    public List<Voice> onGetVoices() {
        Logger.log("OutTTSService", "onGetVoices");

        ArrayList<Voice> result = new ArrayList<>();
        // Loads voiceRoles only if not yet loaded. Voices are built from voiceRoles rather than
        // allRoles.
        reloadRoles(false);
        for (RoleModel model : voiceRoles) {
            Locale locale = new Locale(model.getLanguage()[0], model.getLanguage()[1], model.getLanguage()[2]);
            // The role's codes are already three-letter ones; outside Android, Locale has no
            // three-letter form of a three-letter country.
            Set<String> featureSet = onGetFeaturesForLanguage(model.getLanguage()[0], model.getLanguage()[1], model.getLanguage()[2]);
            // The voice name is the role id, which onIsValidVoiceName and onLoadVoice look up
            // again. Any engine type other than LOCAL is flagged as needing a network connection.
            result.add(new Voice(model.getId(), locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, !EngineType.LOCAL.getType().equals(model.getEngineType()), featureSet));

        }
        return result;
    }

    @Override
    public int onIsLanguageAvailable(String lang, String country, String varient) {

        int matchStatus = checkLanguageAvailability(lang, country, varient);
        Logger.log("OutTTSService", "onIsLanguageAvailable %d %s - %s - %s", matchStatus, lang, country, varient);

        return matchStatus;
    }

    @Override
    public int onIsValidVoiceName(String voiceName) {
        RoleModel roleModel = findRoleById(voiceName);
        Logger.log("OutTTSService", "onIsValidVoiceName voiceName %b", roleModel != null);

        // Validity is judged against allRoles, so a known role counts as valid even if it is
        // missing from voiceRoles or not downloaded.
        return roleModel == null ? TextToSpeech.ERROR : TextToSpeech.SUCCESS;
    }

    @Override
    public int onLoadLanguage(String lang, String country, String varient) {

        Logger.log("OutTTSService", "onLoadLanguage %s - %s - %s", lang, country, varient);

        // Besides returning the status, this may reassign currentRole.
        return loadLanguageRole(lang, country, varient);
    }

    @Override
    public int onLoadVoice(String voiceName) {
        Logger.log("OutTTSService", "onLoadVoice %s", voiceName);

        RoleModel roleModel = findRoleById(voiceName);
        if (roleModel == null) {
            return TextToSpeech.ERROR;
        } else {
            // Guards against a short language array; missing parts become null.
            String lang = roleModel.getLanguage().length >= 1 ? roleModel.getLanguage()[0] : null;
            String country = roleModel.getLanguage().length >= 2 ? roleModel.getLanguage()[1] : null;
            // Loads by the role's language and country only. findBestRole may then settle on a
            // different role than voiceName.
            int status = onLoadLanguage(lang, country, null);

            // Any non-negative language status counts as a loaded voice.
            return status < 0 ? TextToSpeech.ERROR : TextToSpeech.SUCCESS;
        }
    }

    @Override
    public void onStop() {
        Logger.log("OutTTSService", "onStop ");
        // Ends a synthesis in progress; its thread then leaves the join in synthesizeWithRole.
        TtsPlayer player = activePlayer;
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {

        // Empty or null text finishes the request without starting audio.
        if (TextUtils.isEmpty(request.getCharSequenceText())) {
            Logger.log("OutTTSService", "input txt empty");
            callback.done();
            return;
        }

        // One audio format for every role: 16000 Hz, 16-bit PCM, one channel. TtsPlayer is built
        // with the same rate in synthesizeWithRole.
        callback.start(16000,
                AudioFormat.ENCODING_PCM_16BIT,
                1);

        //确定使用的固定声音
        int loadStatus = loadLanguageRole(
                request.getLanguage(),
                request.getCountry(),
                null
        );

        // Snapshots currentRole, because any later load call reassigns the field. A language
        // that could not be loaded has no role, rather than the previous language's.
        final RoleModel loadedRoleModel = loadStatus < 0 ? null : currentRole;
        final String loadedRoleId = loadedRoleModel == null ? null : loadedRoleModel.getId();
        Logger.log("OutTTSService", "onSynthesizeText %s %s - %s - %s - %s pitch %d speed %d", request.getCharSequenceText(), request.getLanguage(), request.getCountry(), request.getVariant(), request.getVoiceName(), request.getPitch(), request.getSpeechRate());

        // One-element arrays let the player's callbacks, running on the handler thread, write back
        // a status and error text. 0 means success and -3 is set below when no role was found. -6
        // is what onWrite returns when the client refused audio.
        final int[] finishStatus = {0};
        final String[] errorTxt = {""};
        // Largest chunk the client takes per audioAvailable call; the silence loop and onWrite
        // both split audio to this size.
        final int bufferSize = callback.getMaxBufferSize();

        // There are three branches. With no role the status is -3. A role that differs from the
        // last failed one is synthesized, and so is any role once more than 180000 ms have passed
        // since lastErrorTime. Otherwise the last failure status is replayed without synthesizing.
        // E.g. role A fails at t=0; a request for A at t=60 s gets the stored status, while at
        // t=200 s A is tried again.
        if (loadedRoleModel == null) {
            Logger.log("OutTTSService", "no RoleModel");
            finishStatus[0] = -3;//no engine
        } else if (!TextUtils.equals(lastErrorRoleId, loadedRoleModel.getId()) || System.currentTimeMillis() - lastErrorTime > 3 * 60 * 1000) {
            //尝试当前合成设置的角色声音，允许异常重试机会
            lastErrorTime = System.currentTimeMillis();

            Logger.log("OutTTSService", "onSynthesizeText roleModel %s id %s", loadedRoleModel.getRoleName(), loadedRoleModel.getId());

            synthesizeWithRole(request, callback, loadedRoleModel, finishStatus, errorTxt, bufferSize);

            Logger.log("OutTTSService", "onSynthesizeText finish %d", finishStatus[0]);

            // Success clears the suppression, so an earlier failure of this role no longer blocks
            // it.
            if (finishStatus[0] == 0) {
                lastErrorRoleId = null;
                lastErrorStatus = 0;
            }
        } else {

            Logger.log("OutTTSService", "lastSpeechErrorRole");
            finishStatus[0] = lastErrorStatus;
        }


        // -6 means the client stopped taking audio. It triggers neither the fallback nor
        // callback.error.
        if (finishStatus[0] != 0 && finishStatus[0] != -6) {
            //合成遇到错误，需要上报
            //回退使用本地声音，只能回退语言，回退国家

            RoleModel backupRole = findBestRole(1, request.getLanguage(), request.getCountry(), null, EngineType.LOCAL);
            if (backupRole == null) {
                backupRole = findBestRole(0, request.getLanguage(), request.getCountry(), null, EngineType.LOCAL);
            }

            // The failure is reported whenever there is no fallback. With a fallback it is
            // reported only when the status or role differs from the last recorded failure, so a
            // repeated identical failure falls back silently.
            if (backupRole == null
                    || lastErrorStatus != finishStatus[0]
                    || !TextUtils.equals(lastErrorRoleId, loadedRoleId) //更換声音需要重新展示错误
            ) {
                // Recording the failure here is what arms the three-minute suppression for the
                // next request.
                lastErrorRoleId = loadedRoleId;
                lastErrorStatus = finishStatus[0];
                Logger.log("OutTTSService", "onSynthesizeText play error %d", finishStatus[0]);

                ErrorReporter.report(this, loadedRoleId, finishStatus[0], callback);

                //借流返回错误
                byte[] bytes = new byte[bufferSize];
                Arrays.fill(bytes, (byte) 0);

                // Writes zero bytes, which are silence in 16-bit PCM, in bufferSize chunks until
                // the count reaches 32000 bytes (one second at 16000 Hz, 2 bytes a sample). The
                // count rises before each write, so with bufferSize 8192 four chunks go out, 32768
                // bytes. A refused write ends the loop early.
                int written = 0;
                while (written < 16000 * 2) {
                    //最多 1 秒
                    written += bufferSize;
                    if (callback.audioAvailable(bytes, 0, bytes.length) != TextToSpeech.SUCCESS) {
                        break;
                    }
                }

                // The user is notified only when the engine supplied error text. The notice is
                // posted to the application handler because it shows UI, with copies of the
                // arrays, since the fallback below resets them before it runs.
                if (!TextUtils.isEmpty(errorTxt[0])) {
                    final int[] shownStatus = finishStatus.clone();
                    final String[] shownTxt = errorTxt.clone();
                    SpeechApplication.getHandler().post(() -> {
                        showError(shownStatus, shownTxt);
                    });
                }
            }

            if (backupRole != null) {

                // Resets the shared status and text, so the check below reflects only the fallback
                // attempt.
                finishStatus[0] = 0;
                errorTxt[0] = "";

                Logger.log("OutTTSService", "onSynthesizeText backup roleModel %s id %s", backupRole.getRoleName(), backupRole.getId());

                // A failure of the fallback is not stored in the lastError fields; it only decides
                // callback.error below.
                synthesizeWithRole(request, callback, backupRole, finishStatus, errorTxt, bufferSize);

                Logger.log("OutTTSService", "onSynthesizeText backup finish %d", finishStatus[0]);
            }
        }

        // Both the loaded role and any fallback failed; -6 is left out for the reason given above.
        if (finishStatus[0] != 0 && finishStatus[0] != -6) {
            callback.error(TextToSpeech.ERROR_INVALID_REQUEST);
        }

        // done is called on every path after start, including after callback.error.
        callback.done();

    }

    /**
     * Passes the application's current activity and the first entries of the copied arrays to
     * ErrorNotifier.
     */
    private static void showError(int[] finishStatus, String[] errorTxt) {
        ErrorNotifier.showError(SpeechApplication.getContext().getCurrentActivity(), finishStatus[0], errorTxt[0]);
    }

    /**
     * Plays one request through a new TtsPlayer on its own HandlerThread and blocks the calling
     * thread until that thread ends. Results come back only through finishStatus and errorTxt,
     * which stay unchanged on success.
     */
    public final void synthesizeWithRole(SynthesisRequest request, SynthesisCallback callback, RoleModel roleModel, final int[] finishStatus, String[] errorTxt, int bufferSize) {

        // Maps the framework pitch, where 100 is normal, onto a 10..100 scale with 50 as normal.
        // Below 100 it scales linearly: 50 gives 25, and 10 gives 5, raised to 10. Above 100 each
        // 1000 adds 50: 300 gives 50 + 50*200/1000 = 60, and 1100 or more gives 100. Integer
        // division truncates.
        int pitch = 0;
        if (request.getPitch() < 100) {
            pitch = 50 * request.getPitch() / 100;
            pitch = Math.max(10, pitch);
        } else if (request.getPitch() > 100) {
            pitch = 50 + 50 * (request.getPitch() - 100) / 1000;
            pitch = Math.min(100, pitch);
        } else {
            pitch = 50;
        }

        // Same mapping for the speech rate: 200 gives 55 and 80 gives 40.
        int speechRate = 0;
        if (request.getSpeechRate() < 100) {
            speechRate = 50 * request.getSpeechRate() / 100;
            speechRate = Math.max(10, speechRate);
        } else if (request.getSpeechRate() > 100) {
            //50+50*(prog-100)/1000
            speechRate = 50 + 50 * (request.getSpeechRate() - 100) / 1000;
            speechRate = Math.min(100, speechRate);
        } else {
            speechRate = 50;
        }

        // The chosen role is also the only entry of the role list passed. Volume comes from the
        // app settings, not from the request.
        SpeechRequest speechRequest = new SpeechRequest(
                request.getCharSequenceText().toString(),
                roleModel,
                Collections.singletonList(roleModel),
                SpeechType.SERVICE,
                speechRate,
                pitch,
                ServiceLocator.getInstance().getSettings().getTtsVolume(),
                0L, null

        );

        // A fresh thread for each request; its looper runs the player, and its end releases the
        // join below.
        HandlerThread handlerThread = new HandlerThread("outTTS");
        handlerThread.start();

        TtsPlayer player = new TtsPlayer(this, ServiceLocator.getInstance(), 16000, handlerThread.getLooper()) {
            @Override
            public boolean onPrepare(SpeechRequest speechRequest, List<TextSplitBlock> blocks) {
                Logger.log("OutTTSService", "onSpeakStart");
                return true;
            }

            @Override
            public int onWrite(SpeechRequest speechRequest, byte[] bytes, int start, int dataLength) {
                // Feeds the client in chunks of at most bufferSize until copyStart reaches
                // dataLength, leaving the loop at the first refused chunk. E.g. start 0,
                // dataLength 10000 and bufferSize 4096 give 4096, 4096 and 1808. Returns 0 on
                // success and -6 on refusal.
                int copyStart = start;
                int status = TextToSpeech.SUCCESS;
                while (copyStart < dataLength && status == TextToSpeech.SUCCESS) {
                    int current = Math.min(dataLength - copyStart, bufferSize);
                    status = callback.audioAvailable(bytes, copyStart, current);
                    copyStart += current;
                }
                return status == TextToSpeech.SUCCESS ? 0 : -6;
            }

            @Override
            public void onStop(SpeechRequest speechRequest, boolean finished) {
                // Quitting the looper ends the thread, which lets the join in synthesizeWithRole
                // return.
                handlerThread.quitSafely();
            }

            @Override
            public void onError(SpeechRequest speechRequest, int errorStatus, String errTxt) {
                // Keeps the engine's status and text for onSynthesizeText, then stops the player
                // so the thread winds down.
                finishStatus[0] = errorStatus;
                errorTxt[0] = errTxt;

                stop();
            }

            // Pause, resume, seek, progress and buffering events are ignored here.
            @Override
            public void onPause(SpeechRequest speechRequest) {

            }

            @Override
            public void onResume(SpeechRequest speechRequest) {

            }

            @Override
            public void onSeek(SpeechRequest speechRequest) {

            }

            @Override
            public void onProgress(SpeechRequest speechRequest, long currentPosition, int bytesPerMs, long totalDuration, boolean isLastSegment, int currentBlockIdx, int segmentIdx, int highlightStart, int highlightCount, int nextHighlightIdx) {

            }

            @Override
            public void onBuffering(SpeechRequest speechRequest) {

            }
        };
        // Published before start, so onStop on another thread can end this synthesis.
        activePlayer = player;
        player.start(speechRequest);

        try {
            // Blocks the calling thread until playback ends.
            handlerThread.join();
        } catch (InterruptedException e) {
            // On interruption the player is stopped and the thread is told to quit, but the method
            // does not wait for it.
            player.stop();
            handlerThread.quitSafely();
            e.printStackTrace();
        }
        // Cleared so a later onStop does not reach a finished player.
        activePlayer = null;
    }


    /**
     * Linear search of allRoles by id; returns the first match, or null.
     */
    public final RoleModel findRoleById(String voiceName) {
        for (RoleModel roleModel : allRoles) {
            if (TextUtils.equals(roleModel.getId(), voiceName)) {
                return roleModel;
            }
        }
        return null;
    }

    /**
     * zh:如果需要读取文本,需要支持帮助读取对应的文本
     */
    public final int checkLanguageAvailability(String lang, String country, String variant) {
        // Works out the status level by level. Each part must appear among all roles to be known,
        // and then among voiceRoles to count as available. A part found in all roles but not in
        // the voices gives LANG_MISSING_DATA. A country or variant that is empty or unknown to all
        // roles stops at the level above. E.g. eng-USA, with eng-USA only in allRoles and eng-GBR
        // in voiceRoles, gives LANG_MISSING_DATA, while eng-AUS, known to no role, gives
        // LANG_AVAILABLE.
        boolean[] allMatch = languageMatchFlags(lang, country, variant);

        if (allMatch[0]) {
            //如果指定TTS发音也在支持的TTS语言设置中
            //就表示支持该语言
            final boolean[] voiceMatch = languageMatchFlagsInVoices(lang, country, variant);
            if (voiceMatch[0]) {

                if (allMatch[1]) {

                    if (voiceMatch[1]) {
                        if (allMatch[2]) {
                            if (voiceMatch[2]) {
                                return TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
                            } else {
                                return TextToSpeech.LANG_MISSING_DATA;
                            }
                        } else {
                            return TextToSpeech.LANG_COUNTRY_AVAILABLE;
                        }
                    } else {
                        return TextToSpeech.LANG_MISSING_DATA;
                    }
                } else {
                    return TextToSpeech.LANG_AVAILABLE;
                }
            } else {
                return TextToSpeech.LANG_MISSING_DATA;
            }
        } else {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }
    }

    /**
     * Returns the availability status, or LANG_NOT_SUPPORTED when no downloaded role fits. On a
     * negative status currentRole keeps its previous value; a null result from findBestRole
     * overwrites it with null.
     */
    public final int loadLanguageRole(String lang, String country, String varient) {
        int matchStatus = checkLanguageAvailability(lang, country, varient);
        Logger.log("OutTTSService", "innerOnLoadLanguage status %d %s - %s - %s", matchStatus, lang, country, varient);
        if (matchStatus < 0) {
            return matchStatus;
        }
        currentRole = findBestRole(matchStatus, lang, country, varient, null);

        if (currentRole == null) {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        } else {
            return matchStatus;
        }
    }

    /**
     * Collects downloaded roles that fit at the matchStatus depth, optionally of one engine type.
     * The selected role wins at once when its language matches and its country matches or none was
     * asked for. Otherwise the roles are sorted by engineRank and the first is taken;
     * Collections.sort is stable, so roles of equal rank keep their allRoles order. Returns null
     * when nothing fits.
     */
    public final RoleModel findBestRole(int matchStatus, String lang, String country, String varient, EngineType engineType) {

        ArrayList<RoleModel> matchCountry = new ArrayList<>();
        for (RoleModel roleModel : allRoles) {
            if (matchesRole(roleModel, matchStatus, lang, country, varient)) {
                if (engineType != null) {
                    if (EngineType.getValueByType(roleModel.getEngineType()) != engineType) {
                        continue;
                    }
                }

                if (roleModel.getId().equals(selectedRoleId)
                        && TextUtils.equals(roleModel.getLanguage()[0], lang)
                        && (TextUtils.isEmpty(country) || TextUtils.equals(roleModel.getLanguage()[1], country))) {
                    //当前就是推荐
                    return roleModel;
                }
                matchCountry.add(roleModel);
            }
        }

        if (matchCountry.size() > 0) {
            Collections.sort(matchCountry, (a, b) -> {

                int aOrder = engineRank(EngineType.getValueByType(a.getEngineType()));
                int bOrder = engineRank(EngineType.getValueByType(b.getEngineType()));

                return Integer.compare(aOrder, bOrder);

            });
            return matchCountry.get(0);
        }

        return null;
    }

    /**
     * A lower rank is preferred in findBestRole: POLLY, then POLLY_NATURE, then LOCAL, then
     * UNKNOWN, and any other type last.
     */
    public final int engineRank(EngineType type) {
        switch (type) {
            case POLLY:

                return 1;
            case POLLY_NATURE:

                return 2;
            case LOCAL:

                return 3;
            case UNKNOWN:

                return 4;
            default:

                return 5;
        }
    }

    /**
     * A role fits only when it is downloaded and its language equals lang. LANG_AVAILABLE (0)
     * stops there, LANG_COUNTRY_AVAILABLE (1) also needs the country, and any other status also
     * needs the variant. Short language arrays fail the deeper checks.
     */
    public final boolean matchesRole(RoleModel roleModel, int matchStatus, String lang, String country, String varient) {
        if (!DownloadStatusHelper.isDownloaded(
                DownloadStatusHelper.getStatus(roleModel)
        )) {
            return false;
        }

        if (!TextUtils.equals(roleModel.getLanguage()[0], lang)) {
            return false;
        }

        if (matchStatus == TextToSpeech.LANG_AVAILABLE) {
            //不需要匹配国家
            return true;
        }

        if (roleModel.getLanguage().length < 2
                || !TextUtils.equals(roleModel.getLanguage()[1], country)
        ) {
            return false;
        }

        if (matchStatus == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
            return true;
        }

        if (roleModel.getLanguage().length < 3 || !TextUtils.equals(roleModel.getLanguage()[2], varient)) {
            return false;
        }

        return true;
    }

    /**
     * 语言、国家、变体在全部角色中是否匹配
     */
    public final boolean[] languageMatchFlags(String lang, String country, String varient) {
        // Scans allRoles, loading it from the role cache on first use. The flags mean that some
        // role has the language, that some single role has language and country, and that some
        // single role has all three. An empty country or variant ends the scan at that level and
        // leaves the deeper flags false.
        boolean langMatch = false;
        boolean countryMatch = false;
        boolean varientMatch = false;

        // Loaded only once; nothing in this class reloads allRoles, not even the data-installed
        // broadcast.
        if (allRoles == null) {
            allRoles = DownloadStatusHelper.flattenRoles(ServiceLocator.getInstance().getRoleCache().getRoleGroups());
        }

        for (RoleModel role : allRoles) {
            if (!TextUtils.equals(lang, role.getLanguage()[0])) {
                continue;
            }
            langMatch = true;

            if (TextUtils.isEmpty(country)) {
                break;
            }

            if (role.getLanguage().length < 2 || !TextUtils.equals(country, role.getLanguage()[1])) {
                continue;
            }
            countryMatch = true;

            if (TextUtils.isEmpty(varient)) {
                break;
            }

            if (role.getLanguage().length < 3 || !TextUtils.equals(varient, role.getLanguage()[2])) {
                continue;
            }

            varientMatch = true;
            break;
        }

        return new boolean[]{
                langMatch,
                countryMatch,
                varientMatch
        };
    }

    /**
     * Same scan as languageMatchFlags, run over voiceRoles, which reloadRoles fills on first use.
     */
    public final boolean[] languageMatchFlagsInVoices(String lang, String country, String varient) {
        boolean langMatch = false;
        boolean countryMatch = false;
        boolean varientMatch = false;

        reloadRoles(false);

        for (RoleModel role : voiceRoles) {

            if (!TextUtils.equals(lang, role.getLanguage()[0])) {
                continue;
            }

            langMatch = true;

            if (TextUtils.isEmpty(country)) {
                break;
            }

            if (role.getLanguage().length < 2 || !TextUtils.equals(country, role.getLanguage()[1])) {
                continue;
            }
            countryMatch = true;

            if (TextUtils.isEmpty(varient)) {
                break;
            }

            if (role.getLanguage().length < 3 || !TextUtils.equals(varient, role.getLanguage()[2])) {
                continue;
            }

            varientMatch = true;
            break;
        }

        return new boolean[]{
                langMatch,
                countryMatch,
                varientMatch
        };
    }

    /**
     * Without force the list is fetched only once. force, sent by the data-installed broadcast,
     * fetches it again.
     */
    public final void reloadRoles(boolean force) {
        if (voiceRoles == null || force) {
            synchronized (lock) {
                voiceRoles = ServiceLocator.getInstance().getRoleCache().getAvailableRoles();
            }
        }
    }

    /**
     * Refreshes voiceRoles when the platform announces newly installed TTS data, and clears the
     * suppressed failing role so the next request tries it again.
     */
    public class DataInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED.equals(action)) {

                Logger.log("OutTTSService", "android.speech.tts.engine.TTS_DATA_INSTALLED");

                reloadRoles(true);
                lastErrorRoleId = null;
            }
        }
    }

    /**
     * Returns early if dataReceiver is already set. From Android O the flags overload is used with
     * RECEIVER_EXPORTED, so the broadcast can arrive from other apps; earlier versions use the
     * plain overload.
     */
    public final void registerDataReceiver() {
        if (dataReceiver != null) {
            return;
        }
        dataReceiver = new DataInstalledReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TextToSpeech.Engine.ACTION_TTS_DATA_INSTALLED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(dataReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(dataReceiver, intentFilter);
        }

    }

    /**
     * Does nothing when not registered. Clearing the field lets a later registerDataReceiver
     * register again.
     */
    public final void unregisterDataReceiver() {
        if (dataReceiver == null) {
            return;
        }
        unregisterReceiver(dataReceiver);
        dataReceiver = null;
    }


}
