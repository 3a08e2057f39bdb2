/*
 * Hosts one fragment that loads the user's Facebook friends into a multi-select list, lets the
 * user check up to ten of them, and posts an Open Graph invite action that tags the checked
 * friends in front of a message typed into a dialog. Loading starts in onActivityCreated. The
 * invite path runs from the button to the dialog, then onMessageEntered, then postInvite, which
 * sends the request asynchronously. When the session is closed or lacks publish permission, the
 * step to resume is stored in mPendingAction, and onSessionStateChange replays it once the session
 * reports opened. A successful post shows a toast and finishes the activity.
 */
package com.meldetor.commerce.android.activity.invitefriend;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.BaseFragmentActivity;
import com.meldetor.commerce.android.fragment.BaseFacebookFragment;
import com.meldetor.commerce.android.fragment.dialog.InviteFriendDialogFragment;
import com.meldetor.commerce.android.fragment.dialog.ProgressDialogFragment;
import com.meldetor.commerce.android.utility.FacebookHelper;
import com.meldetor.commerce.android.utility.SparseBooleanArrayHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity class for the screen that allows the user to send a "invite" message to selected friends
 * via Facebook.
 * 
 */
public class InviteFromFacebookActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only when the content container is empty, because after recreation
        // the fragment manager restores the existing fragment and a second add would stack a
        // duplicate on top of it.
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new InviteFromFacebookFragment();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Fragments must be public static so the framework can re-instantiate them without an
     * enclosing activity instance.
     */
    public static class InviteFromFacebookFragment extends BaseFacebookFragment
            implements InviteFriendDialogFragment.OnMessageEnteredListener {

        /**
         * The limit is enforced by disabling the invite button, not by refusing the check, so an
         * eleventh friend can still be checked.
         */
        private static final int MAX_NUM_INVITES = 10;
        /**
         * The SDK's GraphObject factory backs these interfaces with JSON properties named after
         * the accessors, so the action carries a cause object holding a url.
         */
        private static interface InviteAction extends OpenGraphAction {
            CauseGraphObject getCause();
            void setCause(CauseGraphObject object);
        }
        private static interface CauseGraphObject extends GraphObject {
            String getUrl();
            void setUrl(String url);
        }
        /**
         * Only the id of the post response is read; onPostActionResponse treats a missing id as
         * failure.
         */
        private static interface PostResponse extends GraphObject {
            String getId();
        }
        /**
         * Set by populateList and kept on the instance, so a later onActivityCreated on the same
         * fragment does not fetch the friends again.
         */
        private boolean mLoadedData = false;
        /**
         * Cached across onCreateViewHelper calls so the list, its adapter and its checked state
         * survive view recreation.
         */
        private View mFragmentRootView;
        private ListView mFriendList;
        /**
         * Records what to resume once the session opens or permissions are granted; NONE means
         * nothing is waiting.
         */
        PendingAction mPendingAction = PendingAction.NONE;

        static enum PendingAction {
            NONE, FETCH_FRIENDS, INVITE_FRIENDS
        }

        @Override
        public View onCreateViewHelper(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned again; adding a view that still has a parent throws
            // IllegalStateException.
            if (mFragmentRootView == null) {
                mFragmentRootView = inflater.inflate(R.layout.fragment_invite_friends, null);

                mFriendList = (ListView) mFragmentRootView.findViewById(R.id.friend_list);
                // The list stays hidden until populateList attaches an adapter and makes it
                // visible.
                mFriendList.setVisibility(View.INVISIBLE);
                mFriendList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mFriendList.setFastScrollEnabled(true);
                // In CHOICE_MODE_MULTIPLE the ListView toggles the row's checked state before this
                // listener runs, so toggleCheck reads the new state.
                mFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        toggleCheck(position);
                    }

                });
                mFragmentRootView.findViewById(R.id.button_invite).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleClickInvite();
                    }
                });
            } else if (mFragmentRootView.getParent() != null) {
                ((ViewGroup) mFragmentRootView.getParent()).removeView(mFragmentRootView);
            }

            return mFragmentRootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (!mLoadedData) {
                final Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    // No need to authorize with Facebook - fetch facebook data
                    fetchFriends(session);
                } else {
                    // The pending action is set before the session is opened so that
                    // onSessionStateChange knows to fetch friends when the session reports opened.
                    mPendingAction = PendingAction.FETCH_FRIENDS;
                    FacebookHelper.openForRead(getActivity(), this, savedInstanceState, callback);
                }
            }
        }


        @Override
        public void onResume() {
            super.onResume();
            // The checked state may have changed or been restored while the fragment was paused,
            // so the button is re-evaluated here.
            determineInviteButtonStatus();
        }

        //*****************************************************************************************************************
        // Facebook connectivity handlers

        @Override
        protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
            // If the helper consumes the state change, nothing is resumed. The pending action is
            // not cleared here; fetchFriends and postInvite reset it themselves.
            boolean consumed = FacebookHelper.onSessionStateChange(getActivity(), session, state, exception,
                    getFragmentManager());
            if (!consumed && mPendingAction != PendingAction.NONE && state.isOpened()) {
                switch (mPendingAction) {
                case FETCH_FRIENDS:
                fetchFriends(session);
                break;
                case INVITE_FRIENDS:
                handleClickInvite();
                break;
                case NONE:
                default:
                    break;
                }
            }
        }

        /**
         * Applies the checked state of the item at the provided list position.
         * If the number of checked items exceeds the maximum, shows a Toast with an error message.
         * @param position
         */
        final void toggleCheck(int position) {
            // The state read here is the one the ListView just toggled. Going over the limit only
            // shows a toast. For example, checking an eleventh friend gives a count of 11, which
            // is greater than 10, so the toast appears and determineInviteButtonStatus disables
            // the button until one friend is unchecked.
            boolean isChecking = mFriendList.isItemChecked(position);
            if (isChecking) {
                mFriendList.setItemChecked(position, true);
                if (SparseBooleanArrayHelper.getCountOfTruesIn(mFriendList.getCheckedItemPositions()) > MAX_NUM_INVITES) {
                    Toast.makeText(getHostInterface(), R.string.invite_from_facebook_max_invites, Toast.LENGTH_SHORT).show();
                }
            } else { // Not checking
                mFriendList.setItemChecked(position, false);
            }
            // Redraws the visible rows so their checked appearance matches the list's check
            // states.
            mFriendList.invalidateViews();
            determineInviteButtonStatus();
        }

        /**
         * Enables/disables the invite button according to the number of checked friends there are
         * in the Friend List.
         */
        private void determineInviteButtonStatus() {
            // The check-state array may hold false entries for unchecked positions, so true values
            // are counted instead of using its size. A count of 0 or of 11 disables the button,
            // and 1 through 10 enable it.
            int numChecked = SparseBooleanArrayHelper.getCountOfTruesIn(mFriendList.getCheckedItemPositions());
            getView().findViewById(R.id.button_invite).setEnabled(numChecked > 0 && numChecked <= MAX_NUM_INVITES);
        }

        protected void fetchFriends(final Session session) {
            final BaseFragmentActivity parentActivity = getHostInterface();
            // populateList hides this spinner again once the friend list arrives.
            parentActivity.setLoadingSpinnerVisible(true);
            Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

                @Override
                public void onCompleted(List<GraphUser> users, Response response) {
                    // The fragment may have been detached before the list arrived.
                    if (getActivity() == null) {
                        return;
                    }
                    // After an error the fetch is marked pending, so an opened-session change that
                    // follows the helper's error handling fetches again.
                    if (FacebookHelper.hasError(response)) {
                        // TODO : Is this really how pending actions should be handled...?
                        mPendingAction = PendingAction.FETCH_FRIENDS;
                        FacebookHelper.handleError(InviteFromFacebookFragment.this, response.getError());
                    } else {
                        mPendingAction = PendingAction.NONE;
                        populateList(users, response);
                    }
                }
            });
            request.executeAsync();
        }

        final boolean populateList(List<GraphUser> users, Response response) {
            // A null list skips building the adapter but still hides the spinner and marks the
            // data as loaded. Null entries in the list are dropped.
            if (users != null) {
                List<FriendRow> friendRows = new ArrayList<FriendRow>();
                for (GraphUser user: users) {
                    if (user != null) {
                        friendRows.add(new FriendRow(user.getId(), user.getName()));
                    }
                }
                Collections.sort(friendRows, new AscendingFirstNameComparator());
                FriendRowAdapter friendListAdapter = new FriendRowAdapter( getHostInterface());
                friendListAdapter.setFriends(friendRows);
                // The ListView shows this empty view in place of the rows when the adapter has no
                // items.
                mFriendList.setEmptyView(mFragmentRootView.findViewById(R.id.empty_text_view));
                mFriendList.setAdapter(friendListAdapter);
                mFriendList.setVisibility(View.VISIBLE);
            }
            getHostInterface().setLoadingSpinnerVisible(false);
            mLoadedData = true;
            return false;
        }

        //*****************************************************************************************************************
        // Invite button handlers

        /**
         * Called when the "Invite" button in the UI is clicked.  Shows the dialog in which the user
         * enters the invite message.
         */
        final void handleClickInvite() {
            // The dialog is given this fragment as its listener and reports the entered text
            // through onMessageEntered.
            InviteFriendDialogFragment.newInstance(this).show(getFragmentManager(), "invite friend dialog fragment");
        }

        @Override
        public void onMessageEntered(String message) {
            postInvite(message);
        }

        private void postInvite(final String message) {
            final Session session = Session.getActiveSession();
            // Cleared first; each branch that has to defer the post sets it again.
            mPendingAction = PendingAction.NONE;

            if (session != null && session.isOpened()) {
                // Posting needs publish permissions. After they are granted, the INVITE_FRIENDS
                // replay calls handleClickInvite, which shows the dialog again, so the message has
                // to be entered a second time.
                if (!FacebookHelper.hasPublishPermissions(getActivity())) {
                    mPendingAction = PendingAction.INVITE_FRIENDS;
                    FacebookHelper.requestPublishPermissions(this, session);
                } else {
                    // The progress dialog cannot be cancelled, and the request callback dismisses
                    // it before handling the response.
                    showProgressDialog();
                    OpenGraphAction action = createOGAction(message);
                    Request request = new Request(
                            Session.getActiveSession(),
                            getString(R.string.facebook_post_action_path),
                            null, // parameters
                            HttpMethod.POST, new Request.Callback() {

                                @Override
                                public void onCompleted(Response response) {
                                    hideProgressDialog();
                                    onPostActionResponse(response);
                                }
                            });
                    // The action is sent as the POST body to the graph path taken from resources.
                    request.setGraphObject(action);
                    request.executeAsync();
                }
            } else { // !session.isOpened
                mPendingAction = PendingAction.INVITE_FRIENDS;
                // There is no saved state to restore here, so null is passed; the pending action
                // replays the invite once the session opens.
                FacebookHelper.openForRead(getActivity(), this, null, callback);
            }
        }

        /**
         * @param message to be appended at the end of the Open Graph Action that invites a list of friends.
         * @return an {@link  OpenGraphAction} that invites the friends selected by the user.
         */
        protected OpenGraphAction createOGAction(String message) {
            InviteAction action = GraphObject.Factory.create(InviteAction.class);
            CauseGraphObject cause = GraphObject.Factory.create(CauseGraphObject.class);
            cause.setUrl(getString(R.string.facebook_cause_url));
            action.setCause(cause);
            // The mention tags are placed in front of the message. For example, with checked
            // friends whose ids are 1 and 2 and the message "Join", the result is "@[1], @[2],
            // Join".
            action.setMessage(getSelectedFriends() + message);
            return action;
        }

        /**
         * @return a String list of all friends from the list that have been checked
         */
        private String getSelectedFriends() {
            String selectedFriends = "";
            if (mFriendList != null) {
                FriendRowAdapter adapter = (FriendRowAdapter)mFriendList.getAdapter();
                if (adapter != null) {
                    SparseBooleanArray checkedPositions = mFriendList.getCheckedItemPositions();
                    // SparseBooleanArray keys are sorted ascending, so tags come out in list
                    // order. Each key is a list position that indexes the adapter directly, and
                    // false entries are skipped.
                    for (int i = 0; i < checkedPositions.size(); i++) {
                        int checkedPosition = checkedPositions.keyAt(i);
                        boolean isChecked = (checkedPositions.valueAt(i));
                        if (isChecked) {
                            FriendRow friendRow = adapter.getItem(checkedPosition);
                            selectedFriends += "@[" + friendRow.getId() + "], ";
                        }
                    }
                } else {
                    selectedFriends = "";
                }
            }
            return selectedFriends;
        }

        final void onPostActionResponse(Response response) {
            // The response can arrive after the fragment has been detached, and then there is no
            // activity to update.
            if (getActivity() == null) {
                return;
            }
            PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);
            // A missing graph object or id counts as failure, and the invite is marked pending so
            // an opened-session change shows the dialog again.
            if (postResponse == null || postResponse.getId() == null) {
                mPendingAction = PendingAction.INVITE_FRIENDS;
                FacebookHelper.handleError(this, response.getError());
            } else {
                Toast.makeText(getHostInterface(), "Successfully invited friends", Toast.LENGTH_SHORT).show();
                // Finishing the host activity closes the invite screen after a successful post.
                getHostInterface().finish();
            }
        }


        private void showProgressDialog() {
            Bundle args = new Bundle();
            // hideProgressDialog finds the dialog by this same tag string, so the tag passed here
            // and the one given to show must match it.
            args.putString("Tag", "tag progress dialog fragment");
            args.putString("Title", getString(R.string.invite_from_facebook_progress_title));
            args.putString("Message", getString(R.string.invite_from_facebook_progress_message));
            final DialogFragment dialogFragment = ProgressDialogFragment.factory(args);
            dialogFragment.setCancelable(false);
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                final FragmentManager fm = activity.getSupportFragmentManager();
                if (fm != null) {
                    dialogFragment.show(fm, "tag progress dialog fragment");
                }
            }
        }

        final void hideProgressDialog() {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            final FragmentManager fm = activity.getSupportFragmentManager();
            if (fm != null) {
                // The cast assumes that whatever fragment carries this tag is a DialogFragment.
                DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("tag progress dialog fragment");
                if (fragment != null) {
                    fragment.dismiss();
                }
            }
        }

        //*****************************************************************************************************************
        // ActionBar handler methods

        @Override
        public int getActionBarTitleRes() {
            return R.string.invite_from_facebook_actionbar_title;
        }

        private BaseFragmentActivity getHostInterface() {
            // getActivity returns null while the fragment is detached, and the cast assumes the
            // host extends BaseFragmentActivity.
            return (BaseFragmentActivity) getActivity();
        }
    }
}
