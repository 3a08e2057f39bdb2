/*
 * Runs a search from the text fields when the keyboard's Done action or a plain Enter key arrives.
 * The host and both fields are held weakly, and the search runs only while all three are still
 * there. It writes the two field texts into the host's FilterHolder and calls the host's search
 * callback. It then posts HideActionView, so the host's post callback runs on a later turn of the
 * handler's queue.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * When bound to the search text field, will cause class filters to be applied when the user
 * presses the Done action or the Enter key
 */
final class SearchFieldOnEditorActionListener implements TextView.OnEditorActionListener {

  protected final WeakReference<Host> hostRef;

  protected final WeakReference<EditText> locationsReference;
  protected final WeakReference<EditText> facilitiesReference;

  public SearchFieldOnEditorActionListener(Host host, EditText locations, EditText facilities) {
    this.hostRef = new WeakReference<Host>(host);
    this.locationsReference = new WeakReference<EditText>(locations);
    this.facilitiesReference = new WeakReference<EditText>(facilities);
  }

  /**
   * Created with the constructing thread's Looper, so the listener must be built on a thread that
   * has one, normally the main thread.
   */
  private Handler handler = new Handler();

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // A hardware Enter key arrives with actionId IME_NULL and a non-null event, while IME actions
    // may come with a null event, hence the null check before reading the key code.
    if (actionId == EditorInfo.IME_ACTION_DONE
        // Enter key pressed without an IME action
        || null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && actionId == EditorInfo.IME_NULL) {
      if (hasAllNeededReferences()) {
        search();
      }
    }
    // Returning false leaves the action unconsumed, so the system's default handling for it still
    // runs.
    return false;
  }

  private boolean hasAllNeededReferences() {
    return this.hostRef != null && this.hostRef.get() != null
        && this.locationsReference != null && this.locationsReference.get() != null
        && this.facilitiesReference != null && this.facilitiesReference.get() != null;
  }

  private void search() {
    Host host = this.hostRef.get();
    if (null != host) {
      applyFilter(host.getFilterHolder());
      host.onSearchFieldSearchCallback();
      handler.post(new HideActionView(host));
    }
  }

  private final void applyFilter(FilterHolder filterHolder) {

    EditText locationsEditText = locationsReference.get();
    if (null != locationsEditText) {
      String locations = locationsEditText.getText().toString();
      // Empty text clears that filter instead of setting an empty one; a field that is gone clears
      // it too.
      if (locations.length() > 0) {
        filterHolder.locations = new LocationFilter(locations);
      }
      else {
        filterHolder.locations = null;
      }
    }
    else {
      filterHolder.locations = null;
    }

    EditText facilitiesEditText = facilitiesReference.get();
    if (null != facilitiesEditText) {
      String facilities = facilitiesEditText.getText().toString();
      if (facilitiesEditText.length() > 0) {
        filterHolder.facilities = new FacilitiesFilter(facilities);
      }
      else {
        filterHolder.facilities = null;
      }
    }
    else {
      filterHolder.facilities = null;
    }

  }

  /**
   * Static and holding the host weakly, so a queued run keeps neither the listener nor the host
   * alive.
   */
  private static class HideActionView implements Runnable {

    private final WeakReference<SearchFieldOnEditorActionListener.Host> hostRef;

    HideActionView(SearchFieldOnEditorActionListener.Host host) {
      hostRef = new WeakReference<SearchFieldOnEditorActionListener.Host>(host);
    }

    @Override
    public void run() {
      SearchFieldOnEditorActionListener.Host host = hostRef.get();
      if (host != null) {
        host.onSearchFieldSearchPostCallback();
      }
    }
  }

  interface Host {
    void onSearchFieldSearchCallback();
    void onSearchFieldSearchPostCallback();
    FilterHolder getFilterHolder();
  }
}
