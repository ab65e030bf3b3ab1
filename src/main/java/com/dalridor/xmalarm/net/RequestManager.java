package com.dalridor.xmalarm.net;

import android.os.Handler;
import android.os.Looper;

import com.dalridor.commonlibs.utils.JsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求管理类(单例)
 */
public final class RequestManager {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Callers never set a request id, so every callback gets 0.
     */
    private static final int REQUEST_ID = 0;

    private final OkHttpClient client = new OkHttpClient();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestManager();
                }
            }
        }
        return sInstance;
    }

    private static RequestManager sInstance;

    public void get(String url, BaseCallBack<?> callBack) {
        execute(new Request.Builder().url(url).get().build(), callBack);
    }

    /**
     * 以 JSON 提交请求对象
     */
    public void post(String url, Object requestBean, BaseCallBack<?> callBack) {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, JsonUtils.toString(requestBean));
        execute(new Request.Builder().url(url).post(body).build(), callBack);
    }

    /**
     * Network failures and non-2xx responses go to onError on the main thread. A 2xx body is
     * parsed on the worker thread; a parse exception goes to onError, a null result (already
     * reported by BaseCallBack) gets no callback, and any other result goes to onResponse on
     * the main thread.
     */
    private <T> void execute(Request request, final BaseCallBack<T> callBack) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("request failed, response code is " + response.code()), callBack);
                        return;
                    }
                    final T result = callBack.parseNetworkResponse(response, REQUEST_ID);
                    if (result != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onResponse(result, REQUEST_ID);
                            }
                        });
                    }
                } catch (Exception e) {
                    sendError(call, e, callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendError(final Call call, final Exception e, final BaseCallBack<?> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(call, e, REQUEST_ID);
            }
        });
    }
}
