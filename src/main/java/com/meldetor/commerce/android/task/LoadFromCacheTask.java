package com.meldetor.commerce.android.task;

import com.meldetor.commerce.android.api.CacheableNetworkResponse;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.io.LocalCache;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * Simple {@link AsyncTask} to pull objects out of the communicationCache in a
 * background thread to keep the UI snappier
 * 
 */
public class LoadFromCacheTask extends ThreadPoolAsyncTask<Class<?>, Void, Serializable> {

  private static final String TAG = LoadFromCacheTask.class.getSimpleName();

  private final WeakReference<LoadFromCacheTaskOwner> mTaskOwner;

  public LoadFromCacheTask(LoadFromCacheTaskOwner activity) {
    mTaskOwner = new WeakReference<LoadFromCacheTaskOwner>(activity);
  }

  public interface LoadFromCacheTaskOwner {
    public void onLoadFromCacheTaskPostExecute(Serializable obj);
  }

  /**
   * Only the first class is read. With no arguments, or once cancelled, the result is null.
   */
  @Override
  protected Serializable doInBackground(Class<?>... params) {
    Serializable obj = null;
    if (!isCancelled() && params != null && params.length > 0) {
      Class<?> clazz = params[0];
      // May return null, so owners must handle a null result.
      obj = LocalCache.deserializeSingleton(clazz);

      // If it is a cacheable network response, set the
      // datasource type so the UI knows where the data came from.
      if (obj instanceof CacheableNetworkResponse) {

        ((CacheableNetworkResponse) obj).setDataSourceType(DataSourceType.LocalCache);
      }
    }
    return obj;
  }

  @Override
  protected void onPostExecute(Serializable obj) {
    // The result is dropped if the task was cancelled or the owner has been collected. Otherwise
    // the callback runs on the UI thread.
    if (!isCancelled() && mTaskOwner != null && mTaskOwner.get() != null) {
      mTaskOwner.get().onLoadFromCacheTaskPostExecute(obj);
    }
  }
}
