/*
 * Swaps the right-hand compound drawable of an affiliate-code field after each edit: a photo icon
 * while the text is empty, a trash icon once it has content. The context and the field are held
 * only through weak references, so if either has been collected the update is skipped.
 */
package com.meldetor.commerce.android.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;

import com.meldetor.commerce.android.R;

import java.lang.ref.WeakReference;

import org.holoeverywhere.widget.EditText;

public class AffiliateCodeTextWatcher implements TextWatcher {

    /**
     * Weak so that a watcher still attached to the field does not keep the Context alive.
     */
    private WeakReference<Context> mContextRef;
    private WeakReference<EditText> mEditAffiliateCodeRef;

    public AffiliateCodeTextWatcher(Context context, EditText editAffiliateCode) {
        mContextRef = new WeakReference<Context>(context);
        mEditAffiliateCodeRef = new WeakReference<EditText>(editAffiliateCode);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        boolean isTextEmpty = ((text == null) || (text.length() == 0));
        Drawable myDrawable;
        // Example: clearing "AB12" to "" picks field_photo; typing any single character picks
        // field_trash.
        int drawableId = isTextEmpty ?  R.drawable.field_photo : R.drawable.field_trash;

        if( mContextRef != null && mEditAffiliateCodeRef != null )
        {
            Context context = mContextRef.get();
            EditText editAffiliateCode = mEditAffiliateCodeRef.get();

            if( context != null && editAffiliateCode != null ) {
                myDrawable = context.getResources().getDrawable(drawableId);

                // Only the right slot is filled; passing null for left, top and bottom clears any
                // drawables there.
                editAffiliateCode.setCompoundDrawablesWithIntrinsicBounds( null, null, myDrawable, null );
            }
        }
    }

}
