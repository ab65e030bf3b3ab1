/*
 * Turns an OkHttp response into a T for the concrete subclass and routes every outcome to
 * onSuccess or onFailure. parseNetworkResponse reads the body once, and checkout parses it as a
 * BaseResponse and lets only code 100 through. The result then comes from transform, or from a
 * JSON parse into the class that getTClass finds. Rejected bodies reach onFailure through a
 * Handler on the main looper, with the server code or a negative local code; request errors reach
 * it from onError with -1.
 */
package com.dalridor.xmalarm.net;

import android.os.Handler;
import android.os.Looper;

import com.dalridor.commonlibs.utils.JsonUtils;
import com.dalridor.commonlibs.utils.LogUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BaseCallBack<T> extends Callback<T> {

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_REQUEST_FAILURE = -1;
    private static final int CODE_NULL_FAILURE = -2;
    private static final int CODE_PARSE_FAILURE = -3;

    public static final int ERROR_CODE_NO_REGISTER = 105;
    public static final int ERROR_CODE_WRONG_PWD = 107;

    private static final String TAG = "BaseCallBack";

    /**
     * Hook for a subclass that builds the result itself; the default null makes
     * parseNetworkResponse fall back to parsing the whole body into T's class.
     */
    public <Q> Q transform(String response) {
        return null;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        T data = null;
        // The body can be read only once, so this one string serves the log, the check and the
        // parse.
        String stringBody = response.body().string();

        LogUtils.e(TAG, stringBody);
        Class<?> parseClass = getTClass();
        // When the check fails, data stays null and onFailure has already been posted; e.g. a body
        // whose code is 107 posts onFailure(107, body, id, ...), the value of
        // ERROR_CODE_WRONG_PWD.
        if (checkout(stringBody, id)) {
            data = transform(stringBody);
            if (data == null) {
                data = (T) JsonUtils.parse(stringBody, parseClass);
            }
        }
        return data;
    }

    /**
     * Reads T from the generic superclass of the concrete subclass, e.g. a subclass of
     * BaseCallBack<User> gives User.class, also through a plain class in between; when that type
     * argument is not a plain class, the walk ends at Object.class.
     */
    private Class<?> getTClass() {
        Class<?> parseClass = getClass();
        Type t = parseClass.getGenericSuperclass();
        while (parseClass != Object.class) {
            if (t instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) t).getActualTypeArguments();
                if (args[0] instanceof Class) {
                    parseClass = (Class) args[0];
                    break;
                }
            }
            parseClass = parseClass.getSuperclass();
            t = parseClass.getGenericSuperclass();
        }
        return parseClass;
    }

    private boolean checkout(String response, int id) {
        boolean isPass = true;
        try {
            // A body that is not valid JSON throws here and ends in the catch with -3; a null
            // result from the parser gives -2.
            BaseResponse result = JsonUtils.parse(response, BaseResponse.class);
            if (result == null) {
                LogUtils.e(TAG, "response is null");
                handFailure(CODE_NULL_FAILURE, response, id, new Throwable("response is null"));
                isPass = false;
            } else if (100 != (result.getCode())) {
                LogUtils.e(TAG, "response code is failure");
                handFailure(result.getCode(), response, id, new Throwable("response code is failure"));
                isPass = false;
            }
        } catch (Exception e) {
            LogUtils.e("tag", "got Exception when parse response",e);
            handFailure(CODE_PARSE_FAILURE, response, id, new Throwable("parse is failure"));
            isPass = false;
        }
        return isPass;
    }

    @Override
    public void onResponse(T response, int id) {
        // Success is always reported as CODE_SUCCESS (0), not as the server's code 100.
        onSuccess(CODE_SUCCESS,response,id);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        LogUtils.e(TAG,"got exception when request:"+e,e);
        onFailure(CODE_REQUEST_FAILURE,"request error",id,e);
    }

    public abstract void onSuccess(int statusCode, T response, long id);

    public abstract void onFailure(int statusCode, String response, long id, Throwable error);

    // handler
    private Handler handler;

    private void handFailure( final int statusCode, final String response, final long id, final Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFailure(statusCode, response, id, error);
            }
        });
    }

    /**
     * The handler is made lazily on the main looper, so failures from checkout run on the UI
     * thread whatever thread runs the parse.
     */
    private void runOnUiThread(Runnable runnable) {
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }


}
