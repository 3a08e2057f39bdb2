/*
 * Menu fragment that hides the action bar and lists text buttons, passing each click to the
 * hosting activity through GcdMenuHostInterface. On every resume setupMenuList builds the button
 * objects, attaches a new GcdMenuAdapter and sets an item click listener. Each button is an
 * anonymous GcdMenuButton whose onClick calls one host method with the clicked row view. The
 * adapter shows each button's label resource in a reused row layout. The host activity is cast
 * without a check, so it must implement the interface before any button is clicked.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.meldetor.commerce.android.R;

import java.util.ArrayList;
import java.util.List;

public class GcdMenuFragment extends BaseFragment {

    /**
     * Contract the host activity must meet; getHostInterface casts the activity to it without a
     * check.
     */
    public interface GcdMenuHostInterface {

        void showHowItWorks(View v);

        void showWearTheLove(View v);

        void showMyImpact(View v);

        void showInviteAFriend(View v);
    }

    /**
     * Pairs a label string resource with a click action.
     */
    private abstract class GcdMenuButton {

        /**
         * Implement this to handle clicks.
         * @param v Will be the item view in the list that was clicked.
         */
        abstract void onClick(View v);

        private int labelResourceId;

        public int getLabelResourceId() {
            return labelResourceId;
        }

        public void setLabelResourceId(int labelResourceId) {
            this.labelResourceId = labelResourceId;
        }

    }

    private class GcdMenuAdapter extends BaseAdapter {

        /**
         * Keeps the caller's list as given, so list order is the on-screen order.
         */
        private List<GcdMenuButton> mButtons;

        GcdMenuAdapter(List<GcdMenuButton> menuButtons) {
            mButtons = menuButtons;
        }

        @Override
        public int getCount() {
            return mButtons.size();
        }

        @Override
        public Object getItem(int position) {
            return mButtons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Only one row layout is used, so any recycled view fits, and the label below is
            // rebound on every call.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_gcd_menu_button, null);
            }
            GcdMenuButton button = (GcdMenuButton) getItem(position);
            TextView labelView = ((TextView) view.findViewById(R.id.label));
            labelView.setText(button.getLabelResourceId());
            return view;
        }

    }

    /**
     * toString() of a Class gives "class " followed by the full name, e.g. "class
     * com.meldetor.commerce.android.fragment.GcdMenuFragment".
     */
    public static final String FRAGMENT_KEY_GCD_MENU = GcdMenuFragment.class.toString();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs after BaseFragment has set up the activity; NO_ACTIONBAR_TITLE means no title is
        // set there, and the bar is then hidden.
        ActionBar actionBar = getBaseFragmentActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout params from a container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.fragment_gcd_menu, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();
        // Runs on every resume, replacing the previous adapter and listener on the same ListView.
        setupMenuList(view);
    }

    private void setupMenuList(final View view) {

        ListView listView = (ListView) view.findViewById(R.id.gcd_menu);

        // Buttons appear in the order they are added: how it works, then invite a friend.
        List<GcdMenuButton> buttons = new ArrayList<GcdMenuButton>();

        // How it works
        GcdMenuButton howItWorks = new GcdMenuButton() {

            @Override
            void onClick(View v) {
                // v is the tapped row view, passed through from onItemClick.
                getHostInterface().showHowItWorks(v);
            }
        };
        howItWorks.setLabelResourceId(R.string.gcd_menu_how_it_works);
        buttons.add(howItWorks);

        // My Impact (not added to the list)
        GcdMenuButton myImpact = new GcdMenuButton() {

            @Override
            void onClick(View v) {
                getHostInterface().showMyImpact(v);
            }
        };
        myImpact.setLabelResourceId(R.string.gcd_menu_my_impact);

        // Invite a friend
        GcdMenuButton inviteAFriend = new GcdMenuButton() {

            @Override
            void onClick(View v) {
                getHostInterface().showInviteAFriend(v);
            }
        };
        inviteAFriend.setLabelResourceId(R.string.gcd_menu_invite_a_friend);
        buttons.add(inviteAFriend);

        listView.setAdapter(new GcdMenuAdapter(buttons));
        // Every item is a GcdMenuButton, so each click is sent to that button's own onClick along
        // with the row view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((GcdMenuButton) parent.getItemAtPosition(position)).onClick(view);
            }
        });
    }

    public GcdMenuHostInterface getHostInterface() {
        // Returns null before attach, and throws ClassCastException if the host does not implement
        // the interface.
        return (GcdMenuHostInterface) getActivity();
    }

    @Override
    public int getActionBarTitleRes() {
        // No title is set; onActivityCreated hides the action bar anyway.
        return NO_ACTIONBAR_TITLE;
    }

}
