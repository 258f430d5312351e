package network;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.mivonia.commonlibrary.network.CancelReason;
import org.mivonia.commonlibrary.network.RequestHandle;
import org.mivonia.commonlibrary.network.RequestParams;

/**
 * 网络请求客户端
 *
 */
public class NetworkClient {

    public OkHttpClient client;

    /**
     * Static, so every NetworkClient shares one pool holding at most one idle connection for five
     * minutes.
     */
    public static ConnectionPool connectionPool =  new ConnectionPool(1,
            5, TimeUnit.MINUTES);

    public NetworkClient(List<Interceptor> interceptors) {
        //OkHttpClient  默认实例
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout( 30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                //connection pool
                .connectionPool(connectionPool)
                .retryOnConnectionFailure(true);

        if (interceptors != null && interceptors.size() > 0) {
            // Interceptors are added in list order.
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }

        }

        client = builder.build();
    }

    /**
     * Cancels every queued or running call whose tag equals tag or is a Set containing it. Before
     * cancelling, a Set tag gets "callback_required" when addTag is false, so ResponseCallback
     * stays silent. When addTag is true it gets bizCode as a string, which reportCancelled turns
     * into -10001 if bizCode is -10001. Set tags must therefore be mutable, and other tags are
     * cancelled unmarked.
     */
    public void cancelByTag(Object tag, boolean addTag, int bizCode) {
        if (tag == null) {
            return;
        }

        //获取当前client的请求调度策略
        Dispatcher dispatcher = client.dispatcher();
        List<Call> waiting = dispatcher.queuedCalls();
        for (Call call : waiting) {
           //若当前队列中包含当前请求对应的Tag
            if (call.request().tag() instanceof Set && ((Set<Object>) call.request().tag()).contains(tag) || tag.equals(call.request().tag())) {
                if (!addTag && call.request().tag() instanceof Set) {
                    ((Set<Object>) call.request().tag()).add("callback_required");
                } else if (addTag && call.request().tag() instanceof Set) {
                    ((Set<Object>) call.request().tag()).add(String.valueOf(bizCode));
                }

                //需要取消
                call.cancel();
            }
        }

        List<Call> running = dispatcher.runningCalls();
        for (Call call : running) {
            if (call.request().tag() instanceof Set && ((Set<Object>) call.request().tag()).contains(tag) || tag.equals(call.request().tag())) {
                if (!addTag && call.request().tag() instanceof Set) {
                    ((Set<Object>) call.request().tag()).add("callback_required");
                } else if (addTag && call.request().tag() instanceof Set) {
                    ((Set<Object>) call.request().tag()).add(String.valueOf(bizCode));

                }

                call.cancel();
            }
        }
    }

    public Call enqueue(Request request, org.mivonia.commonlibrary.network.ResponseCallback listener) {
        Call call = client.newCall(request);
        // Each call gets its own ResponseCallback, so results come back on the main thread.
        call.enqueue(new ResponseCallback(listener));
        return call;
    }

    public Call enqueueAndDispatch(Request request, org.mivonia.commonlibrary.network.ResponseCallback listener) {
        Call call = client.newCall(request);
        call.enqueue(new ResponseCallback(listener));
        return call;
    }

    /**
     * GET with the params as query; the tag is kept in a mutable Set so cancelByTag can mark it.
     */
    public RequestHandle get(String tag, String url, RequestParams params, org.mivonia.commonlibrary.network.ResponseCallback callback) {
        Request request = new Request.Builder().url(params.appendTo(url)).get().tag(tagSet(tag)).build();
        return new RequestHandle(enqueue(request, callback));
    }

    public RequestHandle post(String tag, String url, RequestParams params, org.mivonia.commonlibrary.network.ResponseCallback callback) {
        Request request = new Request.Builder().url(url).post(params.toBody()).tag(tagSet(tag)).build();
        return new RequestHandle(enqueue(request, callback));
    }

    /**
     * A user cancel is silent; other reasons are reported with their code.
     */
    public void cancel(String tag, boolean mayInterruptIfRunning, CancelReason reason) {
        cancelByTag(tag, reason != CancelReason.CANCEL_REASON_USER, reason.getBizCode());
    }

    private static Set<Object> tagSet(String tag) {
        Set<Object> tags = java.util.Collections.synchronizedSet(new HashSet<>());
        if (tag != null) {
            tags.add(tag);
        }
        return tags;
    }
}
