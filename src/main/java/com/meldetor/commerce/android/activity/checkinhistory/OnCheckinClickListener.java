/*
 * Click listener made for one list row, holding that row's party and class. On click it forwards
 * both to the host's checkinClass. The host is held through a WeakReference, so a listener left on
 * a view does not keep the activity alive. Once the host is gone, clicks do nothing.
 */
package com.meldetor.commerce.android.activity.checkinhistory;

import android.content.Context;
import android.view.View;

import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;

import java.lang.ref.WeakReference;

/**
 *	The OnCheckinClickListener works with a CheckinHistoryAdapter class to trigger class checkins.
 */
public class OnCheckinClickListener implements View.OnClickListener 
{
	private WeakReference<CheckinClassHost> mActionHost;
	private Party mParty;
	private ZumbaClass mClazz;

	public interface CheckinClassHost
	{
		public void checkinClass(Party party, ZumbaClass clazz);
		public Context getActivityContext();
	}
	
	public OnCheckinClickListener(CheckinClassHost actionHost, Party party, ZumbaClass clazz)
	{
		mActionHost = new WeakReference<CheckinClassHost>(actionHost);
		mParty = party;
		mClazz = clazz;
	}

	@Override
	public void onClick(View v)
	{
		if (mActionHost != null && mActionHost.get() != null)
		{
			mActionHost.get().checkinClass(mParty, mClazz);
		}
	}
	
}
