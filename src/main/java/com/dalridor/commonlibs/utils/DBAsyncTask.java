/*
 * Runs an IDBAsync callback's execute on AsyncTask's background thread, then hands its result,
 * cast unchecked to T, to executeFinish on the main thread.
 */
package com.dalridor.commonlibs.utils;

import android.os.AsyncTask;

/**
 * 数据库异步处理
 *
 * @param <T> 后台执行结果的类型
 */
public class DBAsyncTask<T> extends AsyncTask<Void, Void, T> {

    public interface IDBAsync<H> {
        public H execute();

        public void executeFinish(H t);
    }

    private IDBAsync mIDBAsync;

    public DBAsyncTask(IDBAsync idbAsync) {
        this.mIDBAsync = idbAsync;
    }


    @Override
    protected T doInBackground(Void... params) {
        return (T) mIDBAsync.execute();
    }


    @Override
    protected void onPostExecute(T t) {
        mIDBAsync.executeFinish(t);
    }

}
