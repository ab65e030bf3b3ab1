// Stand-in for the abstract Callback<T> of the okhttputils library (com.zhy.http.okhttp), which no registry serves; only what BaseCallBack and RequestManager use.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Runs on the worker thread.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * Runs on the main thread.
     */
    public abstract void onError(Call call, Exception e, int id);

    /**
     * Runs on the main thread.
     */
    public abstract void onResponse(T response, int id);
}
