/*
 * Opens the class detail screen for one class with an animated transition, passing the party and
 * the class as intent extras. The list and map adapters create one per row bind.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meldetor.commerce.android.activity.classdetail.ClassDetailActivity;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.utility.AnimationHelper;

public class PartyClassListOnClickListener implements View.OnClickListener {
    /**
     * Holds the activity for as long as the row view keeps this listener.
     */
    private Activity activity;
    private Party party;
    private ZumbaClass clazz;

    public PartyClassListOnClickListener(Activity activity, Party party, ZumbaClass clazz) {
        this.activity = activity;
        this.party = party;
        this.clazz = clazz;
    }

    @Override
    public void onClick(View view) {
        // Intent extras accept only serializable or parcelable values, so Party and ZumbaClass
        // must be one of these; the detail screen reads them back under the same two keys.
        AnimationHelper.startActivityWithAnimation(activity,
                new Intent(activity, ClassDetailActivity.class)
                        .putExtra("zumba party", party)
                        .putExtra("zumba class", clazz)
        );
    }
}
