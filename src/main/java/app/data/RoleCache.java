/*
 * Loads the voice roles from the bundled cfg/roles.json, prepares each role's resource files and
 * picks the role to show as current. Loading runs on the shared executor with the same lock
 * handshake as MusicCache, so the synchronized getters wait for it. Roles are bucketed by
 * language, the languages are sorted by their sort value, and everything is flattened into a
 * single group in roles. The current role is the saved one if it is local; otherwise a local role
 * of the device language; otherwise the first suitable local role in the file. When the saved role
 * is not used, the chosen language's sample text is posted to LastTextRepository.
 */
package app.data;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import contracts.SettingsManager;

import com.google.gson.Gson;
import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.model.RoleModelGroup;

import app.storage.FileUtils;
import app.storage.HashUtils;
import app.storage.StorageUtils;

import assets.Downloader;

import downloads.DownloadTracker;

import app.styles.AppExecutors;

import app.helper.DownloadStatusHelper;
import roles.RoleUtils;

import org.mivonia.commonlibrary.model.LanguageTypes;
import org.mivonia.commonlibrary.model.ResourceModel;
import org.mivonia.commonlibrary.model.RoleModel;
import org.mivonia.voicelibrary.tts.EngineType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class RoleCache {

    public static RoleCache instance;
    public List<RoleModelGroup> roles = new ArrayList<>();
    public MutableLiveData<RoleModel> roleLiveData = new MutableLiveData<>();
    public SettingsManager settings;
    public Executor executor;

    public RoleCache(AppExecutors appExecutors, SettingsManager configStore) {
        this.settings = configStore;
        this.executor = appExecutors.executor;
        loadBlocking(configStore);
    }

    public static RoleCache getInstance(AppExecutors appExecutors, SettingsManager configStore) {
        if (instance == null) {
            synchronized (RoleCache.class) {
                if (instance == null) {
                    instance = new RoleCache(appExecutors, configStore);
                }
            }
        }
        return instance;
    }

    /**
     * Integer.compare gives ascending order by sort value without the overflow that subtracting
     * the two values could cause.
     */
    public static int compareBySort(LanguageTypes o1, LanguageTypes o2) {
        return Integer.compare(o1.getSort(), o2.getSort());
    }

    private void loadRoles(Object monitor, SettingsManager configStore) {
        // As in MusicCache, this lock is held before the constructor is woken, so the getters wait
        // for the load to finish.
        synchronized (this) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
            Gson gson = new Gson();
            List<RoleModelGroup> tempGroups = gson.fromJson(FileUtils.readAssetText(SpeechApplication.getContext(), "cfg/roles.json"), new RoleGroupListToken().getType());
            String id = configStore.getTtsRole();
            HashMap<LanguageTypes, ArrayList<RoleModel>> lanRoles = new HashMap<>();
            ArrayList<RoleModel> newList = new ArrayList<>();
            HashSet<LanguageTypes> order = new HashSet<>();
            RoleModel lastUse = null;
            RoleModel first = null;
            RoleModel use = null;
            boolean isLocalRole;
            for (RoleModelGroup mg : tempGroups) {
                for (RoleModel m : mg.getRoles()) {
                    prepareResources(m);
                    isLocalRole = RoleUtils.isLocalRole(m);
                    // Local roles are kept even when expired; other roles are kept only while not
                    // expired.
                    if (isLocalRole || !m.isExpire()) {
                        // Roles that share a language go into one bucket and keep their file order
                        // within it.
                        LanguageTypes ll = LanguageTypes.getLanguageByISO3(m.getLanguage());
                        ArrayList<RoleModel> ms = lanRoles.get(ll);
                        if (ms == null) {
                            ms = new ArrayList<>();
                            lanRoles.put(ll, ms);
                        }
                        ms.add(m);
                        // Non-local roles are listed but never become lastUse or first.
                        if (!isLocalRole) continue;
                        // The loop does not stop at a match, so if several local roles share the
                        // saved id, the last one in file order wins.
                        if (TextUtils.equals(id, m.getId())) {
                            lastUse = m;
                        }
                        // first ends as the earliest local role in file order whose engine is not
                        // POLLY_NATURE.
                        if (first == null && !EngineType.POLLY_NATURE.getType().equals(m.getEngineType())) {
                            first = m;
                        }
                    }
                }
            }
            // This runs only when no kept local role carries the saved id.
            if (lastUse == null) {
                ArrayList<RoleModel> models = lanRoles.get(LanguageTypes.getDefaultLanguageType(Locale.getDefault()));
                if (models != null) {
                    for (RoleModel m : models) {
                        // There is no break, so use ends as the last match: for a list of A local,
                        // B remote and C local, use is C. Expired local roles, which the loop
                        // above kept, are skipped here.
                        if (RoleUtils.isLocalRole(m) && !m.isExpire() && !EngineType.POLLY_NATURE.getType().equals(m.getEngineType())) {
                            use = m;
                        }
                    }
                }
            }

            // HashMap key order is unspecified, so languages with equal sort values may come out
            // of the sort in any order.
            ArrayList<LanguageTypes> languageModels = new ArrayList<>();
            languageModels.addAll(lanRoles.keySet());

            Collections.sort(languageModels, (o1, o2) -> compareBySort(o1, o2));
            for (LanguageTypes l : languageModels) {
                ArrayList<RoleModel> lm = lanRoles.get(l);
                if (null != lm) {
                    newList.addAll(lm);
                }
            }
            // All roles go into one new group. roles.add appends it, so each load adds one more
            // group.
            RoleModelGroup temp = new RoleModelGroup();
            temp.setRoles(newList);
            roles.add(temp);
            LanguageTypes language = null;
            if (null != lastUse) {
                roleLiveData.postValue(lastUse);
            } else if (null != use) {
                language = LanguageTypes.getLanguageByISO3(use.getLanguage());
                roleLiveData.postValue(use);
            } else {
                // Precondition: the roles file holds at least one local role whose engine is not
                // POLLY_NATURE, because first is used here without a null check.
                language = LanguageTypes.getLanguageByISO3(first.getLanguage());
                roleLiveData.postValue(first);
            }

            // Sample text is posted only for a fallback choice; restoring the saved role posts
            // nothing.
            if (null == lastUse && null != language) {
                ServiceLocator.getInstance().getLastTextRepository().postText(language.getSampleText());
            }
        }
    }

    // Gives each resource its local file (download-role/<md5 of path>.<ext>) and download id, as
    // MusicCache does for music; asset resources are copied there when missing.
    private static void prepareResources(RoleModel role) {
        // Roles without resources are left untouched.
        if (role.getModelResources() == null) return;
        for (ResourceModel res : role.getModelResources()) {
            res.setDownloadPath(new File(StorageUtils.getFile(SpeechApplication.getContext(), "download-role"), FileUtils.appendExtension(HashUtils.md5(res.getPath().getBytes(StandardCharsets.UTF_8)), FileUtils.getExtension(res.getPath()))).getAbsolutePath());
            res.setDownloadId(DownloadTracker.generateId(res.getPath(), res.getDownloadPath()));
            if (res.getPathTypeEnum() == ResourceModel.PATH_TYPE.ASSETS && !new File(res.getDownloadPath()).exists()) {
                Downloader.copyFromAssets(SpeechApplication.getContext(), res.getPath(), res.getDownloadPath());
            }
        }
    }

    /**
     * Drops the role from every cached group; the settings are left as they are.
     */
    public synchronized void remove(RoleModel role) {
        for (RoleModelGroup group : roles) {
            group.getRoles().remove(role);
        }
    }

    /**
     * Roles on the LOCAL engine are listed only when their downloaded file exists; roles on any
     * other engine are always listed.
     */
    public synchronized List<RoleModel> getAvailableRoles() {
        List<RoleModel> result = new ArrayList<RoleModel>();
        List<RoleModelGroup> groups = this.getRoleGroups();
        for (RoleModelGroup group : groups) {
            for (RoleModel role : group.getRoles()) {
                EngineType engineType = EngineType.getValueByType(role.getEngineType());
                if (engineType == EngineType.LOCAL) {
                    String localPath = DownloadStatusHelper.getLocalPath(role);
                    if (DownloadStatusHelper.fileExists(localPath)) {
                        result.add(role);
                    }
                } else {
                    result.add(role);
                }
            }
        }
        return result;
    }

    public synchronized RoleModel findRoleById(String id) {
        // A null id gives null. Otherwise the result is the first role with that id in group
        // order, or null if none has it.
        if (null == id) return null;
        List<RoleModelGroup> groups = this.getRoleGroups();
        for (RoleModelGroup group : groups) {
            for (RoleModel role : group.getRoles()) {
                if (id.equals(role.getId())) {
                    return role;
                }
            }
        }
        return null;
    }

    public synchronized List<RoleModelGroup> getRoleGroups() {
        return roles;
    }

    /**
     * Not synchronized, so it returns at once even while loading is still running; the value
     * arrives later through postValue.
     */
    public MutableLiveData<RoleModel> getRoleLiveData() {
        return roleLiveData;
    }

    // Starts loading on the executor; returns once the loader holds this instance's lock, or after one second.
    public final void loadBlocking(SettingsManager configStore) {
        Object monitor = new Object();
        synchronized (monitor) {
            executor.execute(() -> loadRoles(monitor, configStore));
            try {
                // If the loader has not started after one second, construction goes on and the
                // getters may see an empty roles list.
                monitor.wait(1000);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void selectRole(RoleModel role) {
        // role must be non-null, unlike in MusicCache.selectMusic.
        settings.setTtsRole(role.getId());
        // setValue must be called on the main thread.
        roleLiveData.setValue(role);
    }
}
