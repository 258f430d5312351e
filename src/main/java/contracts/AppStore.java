package contracts;

import java.util.List;

import org.mivonia.commonlibrary.model.RequestTTSModel;
import org.mivonia.commonlibrary.network.RequestHandle;
import org.mivonia.commonlibrary.network.ResponseCallback;

/**
 * The backend calls the speech engines need (implemented by app.net.SpeechNetManager).
 */
public interface AppStore {
    /**
     * Asks the backend for the tokens of ttsInfos and, when withSession is set, a new Polly
     * session. The callback gets the "data" part of the reply.
     */
    RequestHandle requestTelleRio(String tag, boolean withSession, List<RequestTTSModel> ttsInfos, ResponseCallback callback);
}
