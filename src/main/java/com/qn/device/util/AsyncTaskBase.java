/*
 * Wraps AsyncTask so that each callback receives a target held only weakly, forwarding to the
 * Ref-taking abstract methods only while that target is still reachable.
 */
package com.qn.device.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有 Ref 的 AsyncTask，Ref 被回收后不再回调
 */
public abstract class AsyncTaskBase<Params, Progress, Result, Ref> extends AsyncTask<Params, Progress, Result> {
    private final WeakReference<Ref> ref;

    public AsyncTaskBase(Ref ref) {
        this.ref = new WeakReference<>(ref);
    }

    protected abstract void onPreExecute(Ref ref);

    protected abstract Result doInBackground(Ref ref, Params... params);

    protected abstract void onPostExecute(Ref ref, Result result);

    @Override
    protected void onPreExecute() {
        Ref r = ref.get();
        if (r != null) {
            onPreExecute(r);
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        Ref r = ref.get();
        // If the target is gone the background work is skipped and null becomes the result;
        // onPostExecute then checks the reference again before calling on.
        if (r == null) {
            return null;
        }
        return doInBackground(r, params);
    }

    @Override
    protected void onPostExecute(Result result) {
        Ref r = ref.get();
        if (r != null) {
            onPostExecute(r, result);
        }
    }
}
