/*
 * Adapts OkHttp callbacks to the library's ResponseCallback listener, posting every outcome to the
 * main thread through one shared Handler. onResponse reads the body on the OkHttp thread, then
 * reports success, a -3 error or a cancellation. onFailure maps exceptions to codes. Cancellation
 * handling reads the request's Set tag, where NetworkClient.cancelByTag may have added
 * "callback_required" to silence the callback, or a business code that selects -10001 over -10000.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.mivonia.commonlibrary.network.ErrorMessages;
import org.mivonia.commonlibrary.network.exception.LoginException;
import org.mivonia.commonlibrary.network.exception.LoginExpireException;

/**
 * 自定义接口请求回调
 * 
 */
public class ResponseCallback implements Callback {

    private org.mivonia.commonlibrary.network.ResponseCallback listener;

    public Call call;

    /**
     * Static, so every instance posts to the main looper and listener methods always run on the
     * main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int    attempts        = 0;


    public ResponseCallback(org.mivonia.commonlibrary.network.ResponseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response) {
        this.call = call;
        try {
        	//在异步线程中执行IO操作
            final String body = response.body() == null ? null : response.body().string();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    // When call.isCanceled() is true the body is ignored and the outcome goes through
                    // reportCancelled.
                    if (call.isCanceled()) {
                        reportCancelled(call.request());
                    } else {
                    	//服务器端有响应信息
                        reportBody(body);
                    }
                }
            });

        } catch (final IOException e) {
            e.printStackTrace();
            mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (listener == null) {
	                    return;
	                }
	                if (call.isCanceled()) {
	                    reportCancelled(call.request());
	                } else {
	                    // A failure while reading the body is reported as -3 with the exception
	                    // text, unless the call was cancelled in the meantime.
	                    listener.onError(-3, e.getMessage());
	                }
				}
			});

        }
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        this.call = call;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }

                String message = null;
                int    code    = -1;

                // Timeouts map to 408, and the login exceptions map to the codes ErrorNotifier
                // turns into login dialogs. Anything else not routed to reportCancelled ends up
                // as -1.
                if (e instanceof SocketTimeoutException) {
                    code = 408;
                } else if (e instanceof LoginException) {
                    code = -10003;
                } else if (e instanceof LoginExpireException) {
                    code = -10004;
                } else if (!(e instanceof UnknownHostException) && call.isCanceled()) {
                    Object tag = call.request().tag();
                    if (tag instanceof Set) {
                        Set<Object> tags = (Set<Object>) tag;

                        // cancelByTag marked this call for a silent cancel, so the listener gets
                        // no callback at all.
                        if (tags.contains("callback_required")) {
                            return;
                        }
                    }

                    reportCancelled(call.request());
                    return;

                }

                message = ErrorMessages.getMessage(code);

                listener.onError(code, message);
            }
        });

    }

    private void reportCancelled(Request request) {
        Object tag = request.tag();

        // A tag that is not a Set produces no callback, so cancelling a request built without a
        // Set tag is silent.
        if (tag instanceof Set) {
            Set<String> tags = (Set<String>) tag;

            if (tags.contains("callback_required")) {
                return;
            }

            // Example: cancelByTag with addTag true and bizCode -10001 puts "-10001" in the set,
            // so -10001 is reported; any other code leaves -10000, which ErrorNotifier ignores.
            int code = -10001;

            if (!tags.contains(String.valueOf(code))) {
                code = -10000;
            }
            String message = ErrorMessages.getMessage(code);

            if (listener != null) {
                listener.onError(code, message);
            }
        }
    }

    private void reportBody(String body) {
        // Unlike the other paths, this does not check listener for null; its only caller reaches
        // it after run() has already checked.
        if (body == null) {
            listener.onError(-3, ErrorMessages.getMessage(-3));
            return;
        } else {
            listener.onSuccess(body);
        }
    }
}
