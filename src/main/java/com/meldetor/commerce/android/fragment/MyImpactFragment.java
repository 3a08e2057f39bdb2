/*
 * Shows the user's Great Calorie Drive impact figures in four text fields and opens the
 * invite-a-friend screen. Creating the view fills the fields from the cached response, or from an
 * empty one, and then starts a fetch whose success callback, onGcdImpactSuccess, refreshes them.
 * onPause cancels any outstanding request. onResume starts a new fetch only if that request was
 * cancelled.
 */
package com.meldetor.commerce.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.twotoasters.android.hoot.HootRequest;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.GcdImpactApiListener;
import com.meldetor.commerce.android.api.GcdImpactResponse;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import com.meldetor.commerce.android.io.LocalCache;
import com.meldetor.commerce.android.utility.AnimationHelper;

import java.text.NumberFormat;

/**
 * Fragment that holds the layout and UI elements for the My Impact view of Great Calorie Drive.
 */
public class MyImpactFragment extends BaseFragment implements GcdImpactApiListener.GcdImpactRequestOwner {

	/**
	 * Null until a fetch starts, and it stays null if there was no network, so onResume does not
	 * retry in that case.
	 */
	private HootRequest mGcdImpactRequest;
	private HootRequest.HootRequestListener mGcdImpactListener;

	private TextView mTxtDonated;
	private TextView mTxtPotential;
	private TextView mTxtFacebook;
	private TextView mTxtParticipating;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_impact, null);

		mTxtDonated = (TextView) view.findViewById(R.id.txtNumberCaloriesDonated);
		mTxtPotential = (TextView) view.findViewById(R.id.txtNumberPotentialCalories);
		mTxtFacebook = (TextView) view.findViewById(R.id.txtNumberFriends);
		mTxtParticipating = (TextView) view.findViewById(R.id.txtNumberParticipating);

		// Shows the last saved figures at once, before the network response arrives.
		GcdImpactResponse response = (GcdImpactResponse) LocalCache.deserializeSingleton(GcdImpactResponse.class);
		if (response == null) {
			response = new GcdImpactResponse();
		}
		updateValues(response);

		view.findViewById(R.id.btnInviteFriends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClickInviteFriends();
			}
		});

		fetchGcdImpact();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGcdImpactRequest != null) {
			// A new fetch is started by the next onCreateView, or by onResume.
			mGcdImpactRequest.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request that was never cancelled is left alone, so the first onResume after
		// onCreateView does not start a second fetch.
		if (mGcdImpactRequest != null && mGcdImpactRequest.isCancelled()) {
			fetchGcdImpact();
		}
	}

	private void updateValues(GcdImpactResponse response) {
		if (response != null) {
			NumberFormat nf = NumberFormat.getNumberInstance();

			// calorie values are capped at 8 digits, friend counts at 4 digits
			mTxtDonated.setText(nf.format(Math.min(response.getYourCaloriesDonated(), 99999999L)));
			mTxtPotential.setText(nf.format(Math.min(response.getYourPotentialCaloriesDonated(), 99999999L)));
			mTxtFacebook.setText(nf.format(Math.min(response.getFacebookFriendsNumber(), 9999)));
			mTxtParticipating.setText(nf.format(Math.min(response.getDonatedFacebookFriendsNumber(), 9999)));
		}
	}

	private void fetchGcdImpact() {
		// Without a connection nothing is requested, and the fields keep the cached values.
		if (getBaseFragmentActivity().isNetworkConnectedOrConnecting()) {
			// A fresh listener and request are made on each call, so a cancelled request is not
			// reused.
			mGcdImpactListener = new GcdImpactApiListener(this);
			ZumbaApiHelper apiHelper = ZumbaApiHelper.getInstance();
			mGcdImpactRequest = apiHelper.getHootInstance().createRequest();
			mGcdImpactRequest.bindListener(mGcdImpactListener);
			apiHelper.getGcdImpact(mGcdImpactRequest);
		}
	}

	@Override
	public void onGcdImpactSuccess(GcdImpactResponse response) {
		updateValues(response);
	}

	@Override
	public int getActionBarTitleRes() {
		return R.string.my_impact_actionbar_title;
	}

	private void handleClickInviteFriends() {

		FragmentManager fragManager = getFragmentManager();
		if (fragManager != null) {

			// Replaces whatever content_frame holds with the invite screen, using the helper's
			// animated transaction.
			AnimationHelper.getFragmentTransactionWithAnimations(fragManager)
					.replace(R.id.content_frame, new InviteAFriendFragment(), "Content Frame Fragment")
					.commit();
		}
	}

}
