package com.meldetor.commerce.android.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.meldetor.commerce.android.api.MobileAppStatusInput;

import java.lang.ref.WeakReference;

/**
 * Task to get mobile app status.
 * 
 */
public class MobileAppStatusTask extends ThreadPoolAsyncTask<Void, Void, MobileAppStatusInput> {

  private static final String TAG = MobileAppStatusTask.class.getSimpleName();

  /**
   * Interface for class that owns this task.
   * 
   */
  public interface MobileAppStatusTaskOwner {
    /**
     * Send request to get mobile app status
     * 
     * @param statusInput mobile app status input
     */
    public void sendMobileAppStatusRequest(MobileAppStatusInput statusInput);

    /**
     * Get the activity context
     * 
     * @return activity context
     */
    public Context getActivityContext();
  }

  private WeakReference<MobileAppStatusTaskOwner> mTaskOwner;

  public MobileAppStatusTask(MobileAppStatusTaskOwner activity) {
    mTaskOwner = new WeakReference<MobileAppStatusTaskOwner>(activity);
  }

  @Override
  protected MobileAppStatusInput doInBackground(Void... params) {
    MobileAppStatusInput statusInput = null;
    if (!isCancelled()) {
      // Fallback sent as the version when the owner has been collected or the package lookup
      // fails.
      String versionName = "com.meldetor.commerce.android";
      statusInput = new MobileAppStatusInput();
      try {
        // Look up the installed version name through the owner's context
        if (mTaskOwner != null && mTaskOwner.get() != null) {
          Context context = mTaskOwner.get().getActivityContext();
          // Uses the owner's context from the background thread.
          PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
          if (packageInfo != null) {
            versionName = packageInfo.versionName;
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        Log.e(TAG, "Could not find package name in Package Manager");
      }
      // A version is always set, even when the lookup failed.
      statusInput.setVersion(versionName);
    }
    // Null only when the task was cancelled before it started work.
    return statusInput;
  }

  @Override
  protected void onPostExecute(MobileAppStatusInput statusInput) {
    // Delivered only while the owner is alive and the task has not been cancelled.
    if (!isCancelled() && mTaskOwner != null && mTaskOwner.get() != null) {
      mTaskOwner.get().sendMobileAppStatusRequest(statusInput);
    }
  }
}
