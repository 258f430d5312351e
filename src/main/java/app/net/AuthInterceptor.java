/*
 * An OkHttp interceptor that asks the user repository for an access token before each call,
 * rebuilds the request with a header whose name and value prefix come from the byte arrays below,
 * and passes the rebuilt request down the chain. A failed or empty token lookup throws one of two
 * login exceptions, so the request is never sent without a token.
 */
package app.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.mivonia.commonlibrary.network.exception.LoginException;
import org.mivonia.commonlibrary.network.exception.LoginExpireException;

import app.data.ServiceLocator;
import app.data.UserRepository;

// Attaches the current user's access token to every request
public class AuthInterceptor implements Interceptor {
    public static final String logTag = "d";
    /**
     * Header name kept as raw bytes and turned into a UTF-8 string on every call.
     */
    public final static byte[] authHeaderName = new byte[]{
            97, 117, 116, 104, 111, 114, 105, 122, 97, 116, 105, 111, 110
    };
    /**
     * Prefix for the header value; the token is appended directly after it with no further
     * separator.
     */
    public final static byte[] tokenPrefix = new byte[]{
            66, 101, 97, 114, 101, 114, 32
    };

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token;
        UserRepository userRepository = ServiceLocator.getInstance().getUserRepository();

        try {
            // Any exception from the lookup, of whatever kind, is printed and reported as an
            // expired login rather than rethrown.
            token = userRepository.getAccessToken(false);
        } catch (Exception e) {
            e.printStackTrace();
            throw new LoginExpireException();
        }

        // A lookup that succeeds but yields null is reported as LoginException, kept separate from
        // the expiry path above.
        if (token == null) {
            throw new LoginException();
        }

        Request.Builder builder = chain.request().newBuilder();
        // OkHttp's header() replaces any value already present under this name instead of adding a
        // second one.
        builder.header(new String(authHeaderName, StandardCharsets.UTF_8), new String(tokenPrefix, StandardCharsets.UTF_8) + token);
        Request updated = builder.build();

        return chain.proceed(updated);
    }
}
