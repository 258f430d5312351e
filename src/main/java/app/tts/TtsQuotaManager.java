/*
 * Works out, before text is synthesized, how many characters each engine must be reported to the
 * server for, and returns an AWS Polly presigning client built from session credentials the server
 * issues. buildRequests totals text-block lengths per speech type, role and engine.
 * obtainPollyClient subtracts those totals from prepaid counts in usageMap, sends any shortfall or
 * a session request through apiService, waits for the reply unless the call is a fire-and-forget
 * sample, and caches the returned client and expiry. recordUsage credits totals to usageMap
 * without any server call. clearSession drops the cached client, so the next call asks for a new
 * session. obtainPollyClient holds the instance lock for its whole run, including while it waits.
 */
package app.tts;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.services.polly.AmazonPollyPresigningClient;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.player.ResourceIds;

import contracts.AppStore;
import speech.SpeechRequest;
import com.google.gson.reflect.TypeToken;

import org.mivonia.commonlibrary.model.RequestTTSModel;
import org.mivonia.commonlibrary.model.RequestTTSResult;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.commonlibrary.network.ResponseCallback;
import org.mivonia.voicelibrary.model.SpeechType;
import org.mivonia.voicelibrary.text.TextSplitBlock;
import org.mivonia.voicelibrary.tts.EngineType;
import org.mivonia.voicelibrary.tts.aws.SessionException;

public class TtsQuotaManager {

    // Smallest token count reported for a service request that still needs tokens.
    private static final int COST_THRESHOLD = 100;

    /**
     * Volatile lets getInstance's double-checked locking publish a fully built manager.
     */
    public static volatile TtsQuotaManager instance = null;

    public final Context context;
    public final AppStore apiService;

    public String sessionToken;
    public long sessionExpiry;
    public AmazonPollyPresigningClient pollyClient;
    /**
     * Set from the server's last awaited reply, and read without locking through getLimiting.
     */
    public boolean limiting;
    /**
     * Prepaid characters keyed by usageKey (usage type and engine). It is replaced as a whole near
     * the end of each obtainPollyClient call that gets that far.
     */
    public HashMap<String, UsageCount> usageMap = new HashMap<>();
    /**
     * Counts server calls sent but not yet answered; a sample is only sent while this is zero.
     */
    public final AtomicInteger pendingRequests = new AtomicInteger();

    public TtsQuotaManager(Context context, AppStore apiService) {
        this.context = context;
        this.apiService = apiService;
    }

    public static TtsQuotaManager getInstance(Context context, AppStore apiService) {
        if (instance == null) {
            synchronized (TtsQuotaManager.class) {
                if (instance == null) {
                    instance = new TtsQuotaManager(context, apiService);
                }
            }
        }
        return instance;
    }

    /**
     * Roles that share an engine merge here: 30 characters for one role and 20 for another on the
     * same engine add 50 under one key.
     */
    public synchronized void recordUsage(SpeechRequest request, List<TextSplitBlock> blocks, SpeechType speechType) {
        for (Map.Entry<String, RequestTTSModel> entry : buildRequests(request, blocks, speechType).entrySet()) {
            addUsage(usageMap, entry.getValue().getUsageType(), entry.getValue().getEngine(), entry.getValue().getTokens());
        }
    }

    public synchronized boolean isSessionExpired() {
        // A session with under 50 seconds left counts as expired, and a cleared session (expiry 0)
        // always does.
        return sessionExpiry - System.currentTimeMillis() < 50000;
    }

    public boolean getLimiting() {
        return limiting;
    }

    public synchronized AmazonPollyPresigningClient obtainPollyClient(SpeechRequest request, List<TextSplitBlock> blocks, SpeechType speechType, boolean testingOnly) {
        try {
            HashMap<String, RequestTTSModel> requests = buildRequests(request, blocks, speechType);
            // A test call with nothing chargeable, where every block is local or not text, returns
            // null before usageMap or the session is touched.
            if (testingOnly && requests.size() == 0) {
                return null;
            }
            Set<Map.Entry<String, RequestTTSModel>> set = requests.entrySet();
            Gson gson = new Gson();
            // Two independent copies of the prepaid usage; one of them replaces usageMap at the end.
            String usage = gson.toJson(usageMap);
            Type type = new TypeToken<HashMap<String, UsageCount>>() {
            }.getType();
            // The JSON round trip makes deep copies, so spending from localMap leaves usageMap
            // untouched if an exception is thrown before the swap below.
            HashMap<String, UsageCount> localMap =
                    gson.fromJson(usage, type);
            HashMap<String, UsageCount> previewMap =
                    gson.fromJson(usage, type);
            boolean needSample = false;
            for (Map.Entry<String, RequestTTSModel> entry : set) {
                int current = consumeUsage(localMap, entry.getValue().getUsageType(), entry.getValue().getEngine(), entry.getValue().getTokens());
                // Prepaid usage fully covers this entry, so the server is told zero and this entry
                // alone does not trigger a call.
                if (current == 0) {
                    entry.getValue().setTokens(0);
                } else {
                    // For service speech, a small shortfall is rounded up to COST_THRESHOLD and
                    // the excess is stored back as prepaid: a shortfall of 30 sends 100 and leaves
                    // 70 in localMap.
                    if (current < COST_THRESHOLD && speechType == SpeechType.SERVICE) {
                        entry.getValue().setTokens(COST_THRESHOLD);
                        addUsage(localMap, entry.getValue().getUsageType(), entry.getValue().getEngine(), COST_THRESHOLD - current);
                    } else {
                        entry.getValue().setTokens(current);
                    }
                    needSample = true;
                }
                // previewMap starts from the old prepaid amounts and adds what is being requested,
                // so a test call banks tokens instead of spending them.
                addUsage(previewMap, entry.getValue().getUsageType(), entry.getValue().getEngine(), entry.getValue().getTokens());
            }
            boolean needSession = isSessionExpired() || pollyClient == null;
            AmazonPollyPresigningClient client = pollyClient;
            if (needSession || needSample) {
                // When sampling, the request is sent without waiting for its answer.
                boolean sampling = !testingOnly && !needSession && speechType == SpeechType.SERVICE && pendingRequests.get() == 0;
                // The waiter passes the reply from the callback thread to this one. Its monitor is
                // held during the send, so a callback on another thread cannot fill it before the
                // send returns.
                PendingResponse waiter = new PendingResponse();
                synchronized (waiter) {
                    pendingRequests.incrementAndGet();
                    apiService.requestTelleRio("requestTTS", needSession, new ArrayList<>(requests.values()), new ResponseCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            pendingRequests.decrementAndGet();
                            // A successful sample reply is dropped, and the cached client and
                            // limiting stay as they were.
                            if (!sampling) {
                                synchronized (waiter) {
                                    waiter.responseBody = responseBody;
                                    waiter.done = true;
                                    waiter.notifyAll();
                                }
                            }
                        }

                        @Override
                        public void onError(final int errorCode, final String errorMessage) {
                            pendingRequests.decrementAndGet();
                            if (sampling) {
                                // A failed sample clears the session on a new thread, so the
                                // callback thread does not block on the instance lock this method
                                // may still hold.
                                new Thread(() -> onDone()).start();
                            } else {
                                synchronized (waiter) {
                                    waiter.errorCode = errorCode;
                                    waiter.errorMessage = errorMessage;
                                    waiter.done = true;
                                    waiter.notifyAll();
                                }
                            }
                        }

                        private void onDone() {
                            clearSession();
                        }
                    });
                }
                if (!sampling) {
                    synchronized (waiter) {
                        try {
                            // A reply may already have come between sending and here.
                            while (!waiter.done) {
                                waiter.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt becomes error -6, so the caller gets a SessionException
                            // rather than an empty reply.
                            waiter.errorCode = -6;
                            waiter.errorMessage = context.getString(ResourceIds.requestInterrupted);
                        }
                    }
                    if (waiter.errorCode != 0) {
                        // Throwing here skips the swap below, so usageMap keeps its earlier
                        // counts.
                        throw new SessionException(waiter.errorCode, waiter.errorMessage);
                    }
                    RequestTTSResult speechModel = gson.fromJson(waiter.responseBody, RequestTTSResult.class);
                    limiting = speechModel.getContent().isLimiting();
                    if (speechModel.getPollySession() != null) {
                        // The reported duration is added to the current time in milliseconds to
                        // give an absolute expiry for isSessionExpired.
                        setSession(speechModel.getPollySession().getSessionToken(), speechModel.getPollySession().getSessionDuration() + System.currentTimeMillis());
                        ClientConfiguration configuration = new ClientConfiguration();
                        // The client retries a failed call at most once.
                        configuration.setMaxErrorRetry(1);
                        client = new AmazonPollyPresigningClient(new StaticCredentialsProvider(new BasicSessionCredentials(speechModel.getPollySession().getAccessKey(), speechModel.getPollySession().getSecretKey(), speechModel.getPollySession().getSessionToken())), configuration);
                        pollyClient = client;
                    }
                }
            }
            // A test call keeps previewMap and a real call keeps localMap with its prepaid counts
            // spent. This happens before the null check below, so the swap also sticks when that
            // check throws.
            if (testingOnly) {
                usageMap = previewMap;
            } else {
                usageMap = localMap;
            }
            // The client can only be null when no client was cached and the awaited reply carried
            // no Polly session. An expired but cached client is still returned when the reply has
            // no new session.
            if (client == null) {
                throw new SessionException(-14, context.getString(ResourceIds.sessionUnavailable));
            }
            return client;
        } catch (Throwable thrown) {
            // Passes any throwable on unchanged and unwrapped, checked ones included, although the
            // method declares none.
            throw sneakyThrow(thrown);
        }
    }

    public final HashMap<String, RequestTTSModel> buildRequests(SpeechRequest request, List<TextSplitBlock> blocks, SpeechType speechType) {
        HashMap<String, RequestTTSModel> requests = new HashMap<>();
        for (TextSplitBlock block : blocks) {
            if (!(block instanceof TextSplitBlock.TextBlock)) {
                continue;
            }
            TextSplitBlock.TextBlock textBlock = (TextSplitBlock.TextBlock) block;
            // A block with no role falls back to the request's default role.
            String roleId = TextUtils.isEmpty(textBlock.getAttrs().getRole()) ? request.getDefaultRole().getId() : textBlock.getAttrs().getRole();
            RoleModel role = request.getRole(roleId);
            // The key separates speech type, role and engine, so two roles on one engine make two
            // request entries.
            String usageKey = speechType.getType() + "&" + roleId + "&" + role.getEngineType();
            // Text for the local engine is never reported or charged; the key above goes unused in
            // that case.
            if (EngineType.LOCAL.getType().equals(role.getEngineType())) {
                continue;
            }
            RequestTTSModel model = requests.get(usageKey);
            if (model == null) {
                model = new RequestTTSModel(speechType.getType(), 0, roleId, role.getEngineType(), role.getLanguage());
                requests.put(usageKey, model);
            }
            // Tokens are character counts: blocks of 12 and 8 characters for one role give 20.
            model.setTokens(model.getTokens() + textBlock.getText().length());
        }
        return requests;
    }

    public static void addUsage(HashMap<String, UsageCount> map, int usageType, String engine, int tokens) {
        String key = usageKey(usageType, engine);
        UsageCount usage = map.get(key);
        if (usage == null) {
            usage = new UsageCount();
            map.put(key, usage);
        }
        // A missing key starts at zero before the tokens are added.
        usage.count = usage.count + tokens;
    }

    // Takes the tokens from the stored usage and returns how many could not be covered.
    public static int consumeUsage(HashMap<String, UsageCount> map, int usageType, String engine, int tokens) {
        UsageCount usage = map.get(usageKey(usageType, engine));
        if (usage != null) {
            if (usage.count >= tokens) {
                usage.count = usage.count - tokens;
                return 0;
            } else {
                // Partial cover: 40 stored and 150 asked leaves 0 stored and returns 110. With no
                // stored entry, all tokens come back.
                tokens -= usage.count;
                usage.count = 0;
            }
        }
        return tokens;
    }

    /**
     * Expiry 0 makes isSessionExpired true, so the next obtainPollyClient asks the server for a
     * session.
     */
    public synchronized void clearSession() {
        sessionToken = null;
        pollyClient = null;
        sessionExpiry = 0;
    }

    public synchronized void setSession(String sessionToken, long sessionExpiry) {
        this.sessionToken = sessionToken;
        this.sessionExpiry = sessionExpiry;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class UsageCount {
        public int count;
    }

    /**
     * The callback thread writes it and the waiting thread reads it, both under its own monitor;
     * errorCode 0 means success.
     */
    public static class PendingResponse {
        public int errorCode;
        public String errorMessage;
        public String responseBody;
        public boolean done;
    }

    /**
     * Builds the same form as a request key without its role: usage type 2 with engine E gives
     * "2&E".
     */
    public static String usageKey(int usageType, String engine) {
        return usageType + "&" + engine;
    }
}
