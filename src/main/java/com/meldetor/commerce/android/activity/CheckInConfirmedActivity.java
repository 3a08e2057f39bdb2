/*
 * Confirmation screen shown after a check-in. It reads the prior check-in count, party and class
 * from the launching intent, adds one to the count, and inflates one of two view stubs: a
 * maximum-reached message when the count meets a limit from shared preferences, or a normal layout
 * with a pink action button. That button either adds the class to favorites through a Hoot
 * request, whose listener calls back onAddFavoriteSuccess or onAddFavoriteFailure, or, once the
 * class is a favorite, opens an invite-a-friend fragment. onRequestReconnect rebinds a pending
 * favorite request after the activity is recreated.
 */
package com.meldetor.commerce.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.twotoasters.android.hoot.HootRequest;
import com.twotoasters.android.hoot.activity.HootActivityHelper;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.AddFavoriteClassApiListener;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.SuccessOrFailResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.fragment.InviteAFriendFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.AlertDialogHostInterface;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.utility.NotificationHelper;

public class CheckInConfirmedActivity extends BaseFragmentActivity implements HootActivityHelper.OnHootRequestReconnect, AddFavoriteClassApiListener.AddFavoriteRequestOwner, AlertDialogHostInterface {

    public static final String EXTRA_NUM_CHECKINS = "num_checkins";
    public static final String EXTRA_PARTY = "zumba party";
    public static final String EXTRA_CLASS = "zumba class";
    private static final String TAG_INVITE_FRAGMENT = "invite fragment";

    private Party mParty;
    private ZumbaClass mClazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class's setActionBarTitle also turns on the up arrow, which finishes this
        // screen.
        setActionBarTitle(R.string.check_in_confirmed_actionbar_title);
        setContentView(R.layout.activity_check_in_confirmed);

        final int numCheckins;
        boolean isFavorite = false;

        Intent intent = getIntent();
        if( intent != null ) {
            // increase by 1 because we are displaying AFTER the new checkin
            numCheckins = intent.getIntExtra(EXTRA_NUM_CHECKINS, 0) + 1;

            // Either extra may be null; isFavorite then stays false, and a favorite request would
            // be sent with a null id.
            mParty = (Party)intent.getSerializableExtra(EXTRA_PARTY);
            mClazz = (ZumbaClass)intent.getSerializableExtra(EXTRA_CLASS);

            if( mClazz != null ) {
                isFavorite = mClazz.isFavorite();
            }
        } else {
            // Without an intent the count is 0, which is below the default maximum, so the normal
            // layout is used.
            numCheckins = 0;
        }

        findViewById(R.id.button_done).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDone();
            }
        } );

        setupUI(numCheckins, isFavorite);
    }

    @Override
    public boolean onRequestReconnect(HootRequest request) {
        // Only the request tagged "add party/favorites" is rebound, to a new listener owned by
        // this instance; any other tag returns false.
        if ("add party/favorites".equals(request.getTag())) {
            connectHootRequest(request, new AddFavoriteClassApiListener(this));
            return true;
        } else {
            return false;
        }
    }

    private void setupUI(final int numCheckins, boolean isFavorite) {
        // The maximum defaults to 3 when the preference is unset. For example, 2 prior check-ins
        // become 3 here, and 3 >= 3, so only the max message shows.
        int numMaxCheckins = getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE).getInt( "check_in_maximum", 3);
        if (numCheckins >= numMaxCheckins) {
            //Show max message only
            ((ViewStub) findViewById(R.id.stub_max)).inflate();
        } else {
            //Show the update myzumba and pink button messages
            ((ViewStub) findViewById(R.id.stub_normal)).inflate();
            // The pink button views are looked up only after the normal stub has been inflated.
            setupPinkButton(isFavorite);

            // Show or hide the arrows based on the configuration value
            Resources res = getResources();
            boolean showArrows = res.getBoolean(R.bool.checkin_confirm_show_arrows);

            findViewById(R.id.imgArrows).setVisibility( showArrows ? View.VISIBLE : View.GONE );
        }
    }

    private void setupPinkButton(boolean isFavorite) {
        TextView btnPink = (TextView)findViewById(R.id.button_pink);
        TextView txtRegular = (TextView)findViewById(R.id.txtRegular);
        TextView txtBold = (TextView)findViewById(R.id.txtBold);

        // A favorite class gets the invite-friends texts and action; otherwise the button offers
        // to add the class to favorites. onAddFavoriteSuccess calls this again with true to switch
        // the button over.
        if( isFavorite ) {
            txtRegular.setText(R.string.check_in_confirmed_keep_donating);
            txtBold.setText(R.string.check_in_confirmed_by_inviting);
            btnPink.setText(R.string.check_in_confirmed_invite_friends);
            btnPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inviteFriends();                }
            });
        } else {
            txtRegular.setText(R.string.check_in_confirmed_remember);
            txtBold.setText(R.string.check_in_confirmed_keep_movin);
            btnPink.setText(R.string.check_in_confirmed_add_favorite);
            btnPink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToFavorites();
                }
            });
        }
    }

    private void setPinkButtonEnabledState(final boolean enabled) {
        final TextView btnPink = (TextView)findViewById(R.id.button_pink);
        btnPink.setEnabled(enabled);
    }

    private void addToFavorites() {
        if (isNetworkConnectedOrConnecting()) {
            // Disabled while the request runs so repeated taps don't send duplicates; success and
            // failure both re-enable it.
            setPinkButtonEnabledState(false);
            setLoadingSpinnerVisible(true);

            ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
            HootRequest request = createHootRequest(apiHelper.getHootInstance(), new AddFavoriteClassApiListener(this));
            apiHelper.addFavoriteClass(request, mClazz != null ? mClazz.getId() : null);
        } else {
            showAlertDialog(getString(R.string.class_detail_add_favorite_network_required));
        }
    }

    @Override
    public void onAddFavoriteSuccess() {
        setLoadingSpinnerVisible(false);
        setPinkButtonEnabledState(true);
        setupPinkButton(true);

        if (mParty != null && mClazz != null) {
            // Updates the local copy and registers a notification for this party and class;
            // skipped when either extra was missing.
            mClazz.setFavorite(true);
            NotificationHelper.registerFavoritePartyNotification(this, mParty, mClazz);
        }
    }

    @Override
    public void onAddFavoriteFailure(SuccessOrFailResponse errorResponse) {
        setLoadingSpinnerVisible(false);
        setPinkButtonEnabledState(true);

        showAlertDialog(getString(R.string.class_detail_add_favorite_failed));
    }

    private void inviteFriends() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag(TAG_INVITE_FRAGMENT);
        // Added only if no fragment with this tag exists, so repeated taps don't stack invite
        // screens.
        if( frag == null ) {
            frag = new InviteAFriendFragment();

            FragmentTransaction ft = AnimationHelper.getFragmentTransactionWithAnimations( fm );
            ft.add(android.R.id.content, frag, TAG_INVITE_FRAGMENT).commit();
        }
    }

    private void handleDone() {
        AnimationHelper.finishActivityWithAnimation(this);
    }

    private void showAlertDialog( String message ) {
        String tag = "checkin confirmed alertdialogfragment";
        final Bundle args = new Bundle();
        args.putString( "Tag", tag );
        args.putString( "Title", getString(R.string.error_dialog_title) );
        args.putString( "Negative Button Text", getString(R.string.error_dialog_button_text) );
        args.putString( "Message", message );

        AlertDialogFragment adf = AlertDialogFragment.factory( args );
        // Unlike the base class's dialogs, no host interface is set here.
        adf.show(getSupportFragmentManager(), tag);

    }

    @Override
    public boolean onAlertDialogPositiveButtonPressed(String tag, DialogInterface dialog, int which) {
        // The base class handles its check-in prompt first; any other dialog is simply dismissed,
        // and true is always returned.
        if( !super.onAlertDialogPositiveButtonPressed(tag, dialog, which) ) {
            dialog.dismiss();
        }
        return true;
    }

    @Override
    public boolean onAlertDialogNegativeButtonPressed(String tag, DialogInterface dialog, int which) {
        if( !super.onAlertDialogNegativeButtonPressed(tag, dialog, which) ) {
            dialog.dismiss();
        }

        return true;
    }
}
