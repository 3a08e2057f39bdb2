/*
 * Post-processes party locate results off the main thread and then tells the owner they are ready.
 * Each response is sorted, trimmed only in the Standard experience, and grouped by latitude and
 * longitude. The task returns nothing, so this work shows only through the response objects that
 * were passed in. The owner is held weakly, and both phases skip their work once the task is
 * cancelled or the owner is gone.
 */
package com.meldetor.commerce.android.fragment.findclass;

import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.task.ThreadPoolAsyncTask;
import com.meldetor.commerce.android.utility.ProgressiveEnhancementHelper;

import java.lang.ref.WeakReference;

public class PartyLocatePostProcessingTask extends ThreadPoolAsyncTask<PartyLocateResponse, Void, Void> {

  private final ProgressiveEnhancementHelper.Experience experience;

  private final WeakReference<PartyLocatePostProcessingTaskOwner> mOwnerReference;

  interface PartyLocatePostProcessingTaskOwner {
    void onPartyLocatePostProcessingPostExecute();
  }

  PartyLocatePostProcessingTask(PartyLocatePostProcessingTaskOwner owner,
                                ProgressiveEnhancementHelper.Experience experience) {
    this.mOwnerReference = new WeakReference<PartyLocatePostProcessingTaskOwner>(owner);
    this.experience = experience;
  }

  @Override
  protected Void doInBackground(PartyLocateResponse... partyLocateResponses) {
    if (isCancelled() || ! hasOwner() || null == partyLocateResponses) {
      return null;
    }
    for (PartyLocateResponse partyLocateResponse : partyLocateResponses) {
      // Sorting comes first so that trimming and grouping both work on the sorted list.
      partyLocateResponse.sortParties();
      if (experience == ProgressiveEnhancementHelper.Experience.Standard) {
        // the list is trimmed only for the Standard experience
        partyLocateResponse.trim();
      }
      partyLocateResponse.collatePartiesByLatLng();
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    // Checked again because the owner may have been collected, or the task cancelled, while the
    // background step ran.
    if (isCancelled() || ! hasOwner()) {
      return;
    }
    PartyLocatePostProcessingTaskOwner owner = getOwner();
    owner.onPartyLocatePostProcessingPostExecute();
  }

  boolean hasOwner() {
    return mOwnerReference != null && mOwnerReference.get() != null;
  }

  PartyLocatePostProcessingTaskOwner getOwner() {
    return mOwnerReference.get();
  }

}
