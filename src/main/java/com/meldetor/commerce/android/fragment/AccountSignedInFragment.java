/*
 * Account screen for a signed-in user. It has a sign-out menu action and a sectioned list of rows
 * that open account activities. setupAccountList builds the rows in display order and hands them
 * to AccountRowAdapter; each click goes to the base class's onRowClick. Sign-out saves a
 * logged-out user, closes the Facebook session, starts a cache clear and then asks the host to
 * show the account screen again. Facebook session state changes are ignored here.
 */
package com.meldetor.commerce.android.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.AccountInfoActivity;
import com.meldetor.commerce.android.activity.CheckoutSettingsActivity;
import com.meldetor.commerce.android.activity.MyOrdersActivity;
import com.meldetor.commerce.android.activity.NotificationSettingsActivity;
import com.meldetor.commerce.android.activity.PaymentInformationActivity;
import com.meldetor.commerce.android.activity.checkinhistory.CheckinHistoryActivity;
import com.meldetor.commerce.android.activity.favoriteclasses.FavoriteClassesActivity;
import com.meldetor.commerce.android.activity.shippinginfo.ShippingInfoActivity;
import com.meldetor.commerce.android.data.User;
import com.meldetor.commerce.android.task.ClearCacheTask;
import com.meldetor.commerce.android.utility.FacebookHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountSignedInFragment extends BaseAccountFragment {

    @Override
    protected View onCreateView(View view) {
        // nothing special to do for signed in user
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the menu that contains the actionbar_signout item handled below.
        inflater.inflate(R.menu.fragment_account_signed_in, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the sign-out item is handled here. Any other item falls through to the base class,
        // so its menu behaviour is kept.
        switch (item.getItemId()) {
            case R.id.actionbar_signout:
                signOut();
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void setupAccountList(View v) {
        ListView accountRowList = (ListView) v.findViewById(R.id.account_list);
        List<AccountRow> accountRows = new ArrayList<AccountRow>();
        boolean hasZumbaAcct = User.getInstance().hasZumbaAccount();
        // Decides whether the check-in history row is shown.
        boolean hasFacebookAcct = User.getInstance().hasFacebookAccount();
        // The My Orders, Payment, Shipping, affiliate code and checkout settings rows are added
        // only when this is true. With false, those rows and the affiliate header are left out.
        boolean isShopEnabled = false ;
        
        // The order of the adds is the display order: each AccountHeader starts a section, and the
        // AccountDetail rows after it open their activity classes.
        accountRows.add(new AccountHeader(R.string.account_header));
        accountRows.add(new AccountDetail(R.string.account_info, AccountInfoActivity.class));
        
        if(isShopEnabled){
        	accountRows.add(new AccountDetail(R.string.account_my_orders, MyOrdersActivity.class));
        	accountRows.add(new AccountDetail(R.string.account_payment_info, PaymentInformationActivity.class));
        	accountRows.add(new AccountDetail(R.string.account_shipping_info, ShippingInfoActivity.class));
        }
        if(isShopEnabled){
	        accountRows.add(new AccountHeader(R.string.account_affiliate_code_header));
	        accountRows.add(new AffiliateCodeRow());
        }
        accountRows.add(new AccountHeader(R.string.account_my_classes_header));
        accountRows.add(new AccountDetail(R.string.account_favorite_classes, FavoriteClassesActivity.class));
        // Check-in history is listed only for users with a Facebook account.
        if (hasFacebookAcct) {
            accountRows.add(new AccountDetail(R.string.account_checkin_history, CheckinHistoryActivity.class));
        }
        accountRows.add(new AccountHeader(R.string.account_settings_header));
        if(isShopEnabled){
        	accountRows.add(new AccountDetail(R.string.account_checkout_settings, CheckoutSettingsActivity.class));
        }
        accountRows.add(new AccountDetail(R.string.account_notifications, NotificationSettingsActivity.class));

        ListAdapter adapter = new AccountRowAdapter(accountRows);
        accountRowList.setAdapter(adapter);
        // Clicks go to the base class's onRowClick with the parent and position, which resolve the
        // row to open.
        accountRowList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(parent, position);
            }

        });
    }

    /**
     * Saves a User from getNewInstance with loggedIn false first, so the stored state is signed
     * out before the Facebook session is closed and cleared.
     */
    private void signOut() {
        User user = User.getNewInstance();
        user.setLoggedIn(false);
        user.save();
        FacebookHelper.closeAndClearSession(Session.getActiveSession());
        // The cache clear is started with executeOnThreadPoolExecutor and is not waited for.
        // showMyAccount runs straight after it.
        new ClearCacheTask().executeOnThreadPoolExecutor();
        getHostInterface().showMyAccount();
    }

    /**
     * Intentionally empty: session changes need no action once the user is signed in.
     */
    @Override
    protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
    }

}
