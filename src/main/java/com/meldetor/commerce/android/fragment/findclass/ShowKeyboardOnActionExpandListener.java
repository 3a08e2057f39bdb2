/*
 * When a menu item's action view expands, gives focus to the given view and opens the soft
 * keyboard for it. The work is posted to the view's message queue so it runs after the current
 * event. The context and view are held weakly, and the posted runnable skips everything if the
 * context is gone.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;

public class ShowKeyboardOnActionExpandListener implements MenuItem.OnActionExpandListener {

  private WeakReference<Context> mContextRef;
  private WeakReference<View> mEditTextRef;

  public ShowKeyboardOnActionExpandListener(Context context, View editText) {
    mContextRef = new WeakReference<Context>(context);
    mEditTextRef = new WeakReference<View>(editText);
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    if (! hasEditText()) {
      // Returning true lets the item expand even when the view is gone; collapsing is allowed the
      // same way.
      return true;
    }
    mEditTextRef.get().post(new Runnable() {
      @Override
      public void run() {
        if (! hasContext()) {
          return;
        }
        EditText positionsFilter = (EditText) mEditTextRef.get();
        positionsFilter.clearFocus();
        positionsFilter.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mContextRef.get()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mEditTextRef.get(), 0);
      }
    });
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    return true;
  }

  private boolean hasContext() {
    return mContextRef != null && mContextRef.get() != null;
  }

  private boolean hasEditText() {
    return mEditTextRef != null && mEditTextRef.get() != null;
  }

}
