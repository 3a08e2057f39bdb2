/*
 * Base for an account screen built as a list of mixed rows, including an affiliate code field
 * whose value is kept in private shared preferences. onCreate opens the preferences,
 * onCreateViewHelper inflates the account layout and hands it to the subclass's onCreateView, and
 * every onResume asks the subclass to fill the list through setupAccountList. Rows are AccountRow
 * subclasses served by AccountRowAdapter, which turns each row's AccountRowType ordinal into a
 * view type so recycled views match their row kind. The affiliate row loads the saved code when
 * its view is inflated, and onPause writes the field back. Clicking a detail row starts the
 * activity class stored on it.
 */
package com.meldetor.commerce.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.AffiliateCodeTextWatcher;
import com.meldetor.commerce.android.utility.AnimationHelper;
import com.meldetor.commerce.android.view.RightDrawableOnTouchListener;

import java.util.List;

import org.holoeverywhere.widget.EditText;

public abstract class BaseAccountFragment extends BaseFacebookFragment {

	/**
	 * Shared preference key
	 */
	static final String PREF_AFFILIATE_CODE = "affiliate_code";

	/**
	 * Application shared preferences
	 */
	private SharedPreferences mZumbaPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Must be set before any row view is built or onPause runs, because the affiliate row and
		// saveAffiliateCode both read this field.
		mZumbaPrefs = getActivity().getSharedPreferences("com.meldetor.commerce.android", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateViewHelper(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the screen appears, so the affiliate code field does
		// not raise it on entry.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = inflater.inflate(R.layout.fragment_account, null);
		// The subclass receives the inflated fragment_account layout and returns the view the
		// fragment will use.
		return onCreateView(view);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time lets getHostInterface cast getActivity later without a check.
		if (!(activity instanceof AccountHostInterface)) {
			throw new Fragment.InstantiationException("Host activity does not implement AccountHostInterface", null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so a subclass's setup must cope with being
		// called repeatedly on the same view.
		setupAccountList(getView());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause covers both leaving the screen and backgrounding; when the affiliate
		// row's view is next inflated it reloads this value.
		saveAffiliateCode();
	}

	/**
	 * Handles onClick event
	 * 
	 * @param parent
	 * @param position
	 */
	protected void onRowClick(AdapterView<?> parent, int position) {
		// Rows come straight from AccountRowAdapter.getItem; header and affiliate rows fail the
		// check below, so clicking them does nothing.
		AccountRow row = (AccountRow) parent.getItemAtPosition(position);
		if (row instanceof AccountDetail) {
			AccountDetail detailRow = (AccountDetail) row;
			// The intent targets whatever activity class was stored on the detail row.
			Intent intent = new Intent(getActivity(), detailRow.getActivityToLaunch());
			AnimationHelper.startActivityWithAnimation(getActivity(), intent);
		}
	}

	protected AccountHostInterface getHostInterface() {
		return (AccountHostInterface) getActivity();
	}
	
	@Override
	public int getActionBarTitleRes() {
		return R.string.account_actionbar_title;
	}
	
	/**
	 * Saves affiliate code to the preferences
	 */
	private void saveAffiliateCode() {
		// The field is found only while the affiliate row's view is in this fragment's view
		// hierarchy; otherwise nothing is saved.
		EditText editAffiliateCode = (EditText) getView().findViewById(R.id.text_affiliate_code);
		if (editAffiliateCode != null) {
			SharedPreferences.Editor edit = mZumbaPrefs.edit();
			edit.putString(PREF_AFFILIATE_CODE, editAffiliateCode.getText().toString());
			// commit writes the value synchronously, before the pause returns.
			edit.commit();
		}
	}

	/**
	 * Child classes fill the account list with their rows.
	 * 
	 * @param view
	 */
	abstract void setupAccountList(View view);

	/**
	 * Given the inflated fragment_account layout; the returned view becomes this fragment's view.
	 */
	protected abstract View onCreateView(View view);

	/**
	 * Ordinals double as adapter view types, so adding a constant adds a type and reordering the
	 * constants renumbers them.
	 */
	protected enum AccountRowType {
		HEADER, DETAIL, AFFILIATE_CODE;
	}

	/**
	 * Row holding the affiliate code field; all its setup happens only when the view is first
	 * inflated.
	 */
	protected class AffiliateCodeRow extends AccountRow {
		
		/**
		 * Constructor
		 */
		protected AffiliateCodeRow() {
		}
		
		/* (non-Javadoc)
		 * @see com.meldetor.commerce.android.fragment.BaseAccountFragment.AccountRow#getViewType()
		 */
		@Override
		protected int getViewType() {
			return AccountRowType.AFFILIATE_CODE.ordinal();
		}

		/* (non-Javadoc)
		 * @see com.meldetor.commerce.android.fragment.BaseAccountFragment.AccountRow#getView(android.view.View)
		 */
		@Override
		protected View getView(View convertView) {
            // Listeners and the saved text are attached only on first inflation; a recycled view
            // keeps whatever the user typed, and because its view type is unique it is only ever
            // reused for this row kind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_account_affiliate_code, null);
                final EditText editAffiliateCode = (EditText) convertView.findViewById(R.id.text_affiliate_code);
                // The watcher is added before the saved code is set, so loading that code also
                // passes through the watcher.
                editAffiliateCode.addTextChangedListener(new AffiliateCodeTextWatcher(getActivity(), editAffiliateCode));
                // Populate with saved code
                editAffiliateCode.setText(mZumbaPrefs.getString(PREF_AFFILIATE_CODE, null));
                // Touches on the field's right drawable act as a button whose action depends on
                // whether the field is empty.
                editAffiliateCode.setOnTouchListener(new RightDrawableOnTouchListener(editAffiliateCode) {

                    @Override
                    public boolean onDrawableTouch(MotionEvent event) {
                        String affiliateCode = editAffiliateCode.getText().toString();
                        // Empty text, for example right after a clear, selects the scan branch;
                        // any text, such as "A", selects the clear branch.
                        if (affiliateCode == null || affiliateCode.length() == 0) {
                            // Empty field: request a scan instead of typing
                            editAffiliateCode.clearFocus();
                            getBaseFragmentActivity().hideKeyboard();
                            startCamera();
                        } else {
                            // Clear out the contents of the field
                            getBaseFragmentActivity().hideKeyboard();
                            clearAffiliateCode(editAffiliateCode);
                        }
                        return true;
                    }

                });
            }
            return convertView;
        }

        private void startCamera() {
            Toast.makeText(getActivity(), "TODO: Scan affiliate code by camera", Toast.LENGTH_SHORT).show();
        }
        
        private void clearAffiliateCode(EditText editAffiliateCode) {
            // Null text leaves the field empty, and the attached watcher sees this like any other
            // edit.
            editAffiliateCode.setText(null);
        }
	}
	
	/**
	 * Cached in each view's tag so header and detail rows skip findViewById when a view is
	 * recycled.
	 */
	private static class AccountRowViewHolder {

		TextView txtLabel;

		private AccountRowViewHolder(View view) {
			txtLabel = (TextView) view.findViewById(R.id.txtLabel);
		}

	}

	/**
	 * Each row supplies its own view and one AccountRowType ordinal as its view type;
	 * labelResourceId is a string resource id.
	 */
	protected abstract class AccountRow {

		protected AccountRow() {

		}

		protected AccountRow(int labelResourceId) {
			this.labelResourceId = labelResourceId;
		}

		protected abstract int getViewType();

		/**
		 * Receives a recycled view of this row's type, or null, and must return the view to show.
		 */
		protected abstract View getView(View convertView);

		protected int labelResourceId;

		public int getLabelResourceId() {
			return labelResourceId;
		}

		public void setLabelResourceId(int labelResourceId) {
			this.labelResourceId = labelResourceId;
		}

	}

	protected class AccountHeader extends AccountRow {

		protected AccountHeader() {
			super();
		}

		protected AccountHeader(int labelResourceId) {
			super(labelResourceId);
		}

		@Override
		protected int getViewType() {
			return AccountRowType.HEADER.ordinal();
		}

		@Override
		protected View getView(View convertView) {
			AccountRowViewHolder holder;
			// A non-null view always carries a holder in its tag, because the adapter only
			// recycles views of the same type.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_account_header, null);
				holder = new AccountRowViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AccountRowViewHolder) convertView.getTag();
			}
			// The label is rebound on every call, since a recycled view may still show another
			// header's text.
			holder.txtLabel.setText(getLabelResourceId());
			return convertView;
		}

	}

	/**
	 * Row that opens activityToLaunch when clicked, through onRowClick.
	 */
	protected class AccountDetail extends AccountRow {

		private Class<?> activityToLaunch;

		protected AccountDetail() {
			super();
		}

		protected AccountDetail(int labelResourceId, Class<?> activityToLaunch) {
			super(labelResourceId);
			this.activityToLaunch = activityToLaunch;
		}

		public Class<?> getActivityToLaunch() {
			return activityToLaunch;
		}

		public void setActivityToLaunch(Class<?> activityToLaunch) {
			this.activityToLaunch = activityToLaunch;
		}

		@Override
		protected int getViewType() {
			return AccountRowType.DETAIL.ordinal();
		}

		@Override
		protected View getView(View convertView) {
			AccountRowViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_account_detail, null);
				holder = new AccountRowViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AccountRowViewHolder) convertView.getTag();
			}
			// Rebound on every call for the same reason as in AccountHeader.
			holder.txtLabel.setText(getLabelResourceId());
			return convertView;
		}

	}

	/**
	 * Adapter over a fixed list of rows; positions index the list directly and the item id is the
	 * position.
	 */
	protected static class AccountRowAdapter extends BaseAdapter {

		private List<AccountRow> rows;

		AccountRowAdapter(List<AccountRow> rows) {
			this.rows = rows;
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Delegates to the row; the parent view is not passed on, so rows inflate without one.
			return rows.get(position).getView(convertView);
		}

		public int getItemViewType(int position) {
			return rows.get(position).getViewType();
		}

		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns; the framework expects types from 0
			// to count-1, here 0 to 2.
			return AccountRowType.values().length;
		}

	}

}
