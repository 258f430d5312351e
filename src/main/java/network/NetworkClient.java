package network;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import callback.ResultListener;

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
                .c( 30, TimeUnit.SECONDS)
                .J(30, TimeUnit.SECONDS)
                .K(30, TimeUnit.SECONDS)
                //connection pool
                .connectionPool(connectionPool)
                .e(true);

        if (interceptors != null && interceptors.size() > 0) {
            // Interceptors are added in list order.
            for (Interceptor interceptor : interceptors) {
                builder.a(interceptor);
            }

        }

        client = builder.build();
    }

    /**
     * Cancels every queued or running call whose tag equals tag or is a Set containing it. Before
     * cancelling, a Set tag gets "callback_required" when addTag is false, so ResponseCallback
     * stays silent. When addTag is true it gets bizCode as a string, which reportServerError turns
     * into -10001 if bizCode is -10001. Set tags must therefore be mutable, and other tags are
     * cancelled unmarked.
     */
    public void cancelByTag(Object tag, boolean addTag, int bizCode) {
        if (tag == null) {
            return;
        }

        //获取当前client的请求调度策略
        Dispatcher dispatcher = client.dispatcher();
        List<Call> waiting = dispatcher.g();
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

        List<Call> running = dispatcher.h();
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

    public Call enqueue(Request request, ResultListener listener) {
        Call call = client.newCall(request);
        // Each call gets its own ResponseCallback, so results come back on the main thread.
        call.enqueue(new ResponseCallback(listener));
        return call;
    }

    public Call enqueueAndDispatch(Request request, ResultListener listener) {
        Call call = client.newCall(request);
        call.enqueue(new ResponseCallback(listener));

        //请求调度策略，核心组件
        Dispatcher dispatcher = client.dispatcher();

        return call;
    }
}
