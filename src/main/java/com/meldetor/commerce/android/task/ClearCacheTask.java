/*
 * Clears the local cache on a background thread and produces no result.
 */
package com.meldetor.commerce.android.task;

import com.meldetor.commerce.android.io.LocalCache;

public class ClearCacheTask extends ThreadPoolAsyncTask<Void, Void, Void> {
  @Override
  protected Void doInBackground(Void... params) {
    LocalCache.clearCache();
    return null;
  }
}
