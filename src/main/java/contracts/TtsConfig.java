package contracts;

/**
 * Configuration handed to the players and speech engines (implemented by ServiceLocator).
 */
public interface TtsConfig {

    /**
     * The backend the Polly engine asks for quota and sessions.
     */
    AppStore getProvider();
}
