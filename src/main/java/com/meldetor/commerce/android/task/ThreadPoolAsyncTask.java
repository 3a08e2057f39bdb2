package com.meldetor.commerce.android.task;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} started on AsyncTask's thread pool, so several tasks run in parallel instead
 * of one after another.
 */
public abstract class ThreadPoolAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

  @SafeVarargs
  public final AsyncTask<Params, Progress, Result> executeOnThreadPoolExecutor(Params... params) {
    return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }
}
