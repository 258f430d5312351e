/*
 * Gives the rest of the app one place to reach its shared services. Each getter hands the
 * application context, the shared settings or the one AppExecutors made in the constructor to that
 * class's getInstance, so services are built on first use. Services that need another service get
 * it through these same getters, as getTtsRepository does with the file repository and settings.
 */
package app.data;

import app.net.SpeechNetManager;

import app.repository.ContentRepository;

import app.styles.AppExecutors;

import contracts.AppStore;
import contracts.FileRepository;
import contracts.SettingsManager;
import contracts.TtsConfig;

import com.mivonia.texttospeech.SpeechApplication;
import com.mivonia.texttospeech.billing.BillingClientLifecycle;

import recordings.RecordRepository;
import recordings.RecordRepositoryImpl;

import audio.AudioModule;

import player.AudioFactory;

public class ServiceLocator implements TtsConfig {
    public static ServiceLocator instance;
    public final AppExecutors executors;

    public ServiceLocator() {
        // The executors are built once here and passed to every cache and repository that takes
        // them.
        executors = new AppExecutors();
    }

    public static ServiceLocator getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator.class) {
                if (instance == null) {
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }

    @Override
    public AppStore getProvider() {
        return SpeechNetManager.getInstance();
    }

    public BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.getInstance(SpeechApplication.getContext());
    }

    /**
     * The storage folder is fixed when the repository is first built, from the settings at that
     * moment.
     */
    public FileRepository getFileRepository() {
        return FileRepositoryImpl.getInstance(SpeechApplication.getContext(), getSettings());
    }

    public RecordRepository getTtsRepository() {
        return RecordRepositoryImpl.getInstance(SpeechApplication.getContext(), getFileRepository(), getSettings());
    }

    /**
     * The first call builds MusicCache, which waits up to one second for its loader to start.
     */
    public MusicCache getMusicCache() {
        return MusicCache.getInstance(executors, getSettings());
    }

    public SettingsManager getSettings() {
        return SettingsStoreImpl.getInstance(SpeechApplication.getContext());
    }

    /**
     * The first call builds RoleCache and waits up to one second for its loader to start, just as
     * getMusicCache does.
     */
    public RoleCache getRoleCache() {
        return RoleCache.getInstance(executors, getSettings());
    }

    public AudioModule getAudioModule() {
        return AudioFactory.create();
    }

    public SubscriptionRepository getMainRepository() {
        return SubscriptionRepository.getInstance(getTtsRepository(), getExportStore(), getBillingLifecycle());
    }

    public LastTextRepository getLastTextRepository() {
        return LastTextRepository.getInstance(executors);
    }

    public UserRepository getUserRepository() {
        return UserRepository.getInstance(SpeechApplication.getContext(), getSettings());
    }

    public ContentRepository getExportStore() {
        return ContentRepository.getInstance(executors, getAudioModule());
    }

}
