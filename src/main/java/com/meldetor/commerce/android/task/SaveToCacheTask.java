package com.meldetor.commerce.android.task;

import com.meldetor.commerce.android.api.CacheableNetworkResponse;
import com.meldetor.commerce.android.data.DataSourceType;
import com.meldetor.commerce.android.io.LocalCache;

import java.io.Serializable;

/**
 * Simple {@link AsyncTask} to serialize objects in my communications cache in a
 * background thread.
 * 
 */
public class SaveToCacheTask extends ThreadPoolAsyncTask<Serializable, Void, Void> {

  @Override
  protected Void doInBackground(Serializable... params) {
    // Serialize all in the cache.
    for (Serializable o : params) {
      // Cancelling stops the remaining items. Objects already written stay in the cache.
      if (this.isCancelled()) {
        break;
      }
      // Null entries are skipped.
      if (o != null) {
        // If it is a cacheable network response, set the
        // datasource type so the UI knows where the data came from.
        if (o instanceof CacheableNetworkResponse) {

          ((CacheableNetworkResponse) o).setDataSourceType(DataSourceType.LocalCache);
        }
        // The caller's object is changed in place before it is written, so both the cached copy
        // and the in-memory object now report LocalCache.
        LocalCache.serializeSingleton(o);
      }
    }
    return null;
  }
}
