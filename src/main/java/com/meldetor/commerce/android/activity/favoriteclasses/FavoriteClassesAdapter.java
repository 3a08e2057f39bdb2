/*
 * Binds an array of favorite parties to list rows, one row per party, built from that party's
 * class. Icons come from a map from class type to drawable that is built once from the whole array
 * at construction. A row's delete button does not remove anything itself; it posts a
 * RemoveFavoriteClassEvent on the bus for the hosting activity. setFavoriteClass changes the
 * favorite flag on the model and asks the list to redraw.
 */
package com.meldetor.commerce.android.activity.favoriteclasses;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.Instructor;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.fragment.findclass.PartyClassListOnClickListener;
import com.meldetor.commerce.android.model.BusProvider;
import com.meldetor.commerce.android.model.RemoveFavoriteClassEvent;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.ClassTypeHelper;
import com.meldetor.commerce.android.utility.DateTimeHelper;
import com.meldetor.commerce.android.utility.StringHelper;

import java.util.HashMap;

public class FavoriteClassesAdapter extends ArrayAdapter<Party> {

	/**
	 * Supplies the activity context used for strings, check-in checks and the detail click
	 * listener, which casts it to Activity.
	 */
	private final OnCheckinClickListener.CheckinClassHost mCheckinClassHost;

	private LayoutInflater mInflater;
	private final Party[] mFavorites;
	private int mLayout;

	/**
	 * Built once in the constructor by ClassTypeHelper from the favorites' class types, using the
	 * given drawable name prefix.
	 */
	private final HashMap<String, Integer> classTypesToIconResIdsMap;

	public FavoriteClassesAdapter(
			Context context,
			OnCheckinClickListener.CheckinClassHost checkinClassHost,
			int layout,
			Party[] favorites) {

		// The array is also given to the superclass, but getCount and getItem are overridden to
		// read mFavorites directly.
		super(context, layout, favorites);
		mCheckinClassHost = checkinClassHost;
		mFavorites = favorites;
		mLayout = layout;
		mInflater = LayoutInflater.from(context);

		this.classTypesToIconResIdsMap = ClassTypeHelper.getMapOfClassTypeSlugsToIconResIds(favorites, "ic_find_list_result_");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Each row is inflated once and its views are looked up once into a ViewHolder kept in the
		// view's tag. Recycled rows reuse that holder.
		if (convertView == null) {

			convertView = mInflater.inflate(mLayout, null /* parent */);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder == null || mFavorites == null) {
			return convertView;
		}

		final Party party = mFavorites[position];
		if (party == null) {
			return convertView;
		}

		// The date and its divider are hidden on every row of this list, even though the layout
		// provides them.
		holder.txtClassDate.setVisibility(View.GONE);
		holder.divClassDate.setVisibility(View.GONE);

		final ZumbaClass clazz = party.getClazz();
		if (clazz == null) {
			return convertView;
		}

		String partyName = StringHelper.toUpperCaseSafe(party.getLocationName());
		String partyAddress = party.getAddress();
		// Either part may be missing. With both present the result is "<b>NAME</b>&nbsp;ADDRESS",
		// with the name uppercased.
		String html = "";
		if (partyName != null) {
			html += ("<b>" + partyName + "</b>&nbsp;");
		}
		if (partyAddress != null) {
			html += partyAddress;
		}
		holder.txtClassLocation.setText(Html.fromHtml(html));

		// Looks up the icon by the class type. A zero id falls back to the default list icon.
		int logoResId = classTypesToIconResIdsMap.get(clazz.getClassType());
		if (logoResId == 0) {
			logoResId = R.drawable.ic_find_list_result_zumba;
		}
		holder.imgClassTypeLogo.setImageResource(logoResId);
		final String classTitle = StringHelper.toUpperCaseSafe(clazz.getClassTypeName());
		StringHelper.setTextSafe(holder.txtClassTitle, classTitle);

		Instructor instructor = clazz.getInstructor();
		// Cleared first so that a recycled row does not keep the previous row's instructor when
		// this class has none.
		holder.txtInstructor.setText(null);
		if (instructor != null) {
			String instructorName = instructor.getName();
			StringHelper.setTextSafe(holder.txtInstructor, instructorName);
		}

		final String dayOfWeek = StringHelper.toUpperCaseSafe(DateTimeHelper.getTranslatedDayOfWeek(clazz.getDay()));
		StringHelper.setTextSafe(holder.txtDayOfWeek, dayOfWeek);

		final String startTime = DateTimeHelper.getFormattedTimeOfDay(clazz.getStartTime());
		StringHelper.setTextSafe(holder.txtStartTime, startTime);

		Context context = mCheckinClassHost.getActivityContext();
		// The formatted end time is inserted into the to_end_time string resource.
		final String endTime = context.getString(R.string.to_end_time, clazz.getFormattedEndTime());
		StringHelper.setTextSafe(holder.txtEndTime, endTime);

		// The button is shown and rebound to this row's party and class only when check-in is
		// allowed; otherwise it is hidden.
		boolean isCheckinAllowed = CheckinHelper.isCheckinAllowed(
				mCheckinClassHost.getActivityContext(), clazz);
		if (isCheckinAllowed) {
			OnCheckinClickListener checkinListener = new OnCheckinClickListener(
					mCheckinClassHost, party, clazz);
			holder.btnCheckin.setOnClickListener(checkinListener);
			holder.btnCheckin.setVisibility(View.VISIBLE);
		} else {
			holder.btnCheckin.setVisibility(View.GONE);
		}

		// Set information to transition to class detail view
		holder.viewClassInfoBg.setBackgroundResource(R.drawable.zumba_list_bg_selector);
		// The cast requires the host's context to be an Activity.
		holder.viewClassInfoBg.setOnClickListener(new PartyClassListOnClickListener((Activity) mCheckinClassHost.getActivityContext(), party, clazz));

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captures this row's party and class. The subscribing activity asks for
				// confirmation and sends the request.
				BusProvider.getInstance().post(new RemoveFavoriteClassEvent(party, clazz));
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views so that getView does not repeat findViewById on each bind.
	 */
	private static class ViewHolder {
		View viewClassInfoBg;
		TextView txtClassDate;
		View divClassDate;
		TextView txtClassLocation;
		ImageView imgClassTypeLogo;
		TextView txtClassTitle;
		TextView txtInstructor;
		TextView txtDayOfWeek;
		TextView txtStartTime;
		TextView txtEndTime;
		View btnDelete;
		View btnCheckin;

		ViewHolder(View view) {
			viewClassInfoBg = view.findViewById(R.id.class_info_bg);
			txtClassDate = (TextView) view.findViewById(R.id.text_class_date);
			divClassDate = view.findViewById(R.id.divider_class_date);
			txtClassLocation = (TextView) view.findViewById(R.id.text_class_location);
			imgClassTypeLogo = (ImageView) view.findViewById(R.id.zumba_logo);
			txtClassTitle = (TextView) view.findViewById(R.id.class_title);
			txtInstructor = (TextView) view.findViewById(R.id.instructor);
			txtDayOfWeek = (TextView) view.findViewById(R.id.day_of_week);
			txtStartTime = (TextView) view.findViewById(R.id.start_time);
			txtEndTime = (TextView) view.findViewById(R.id.end_time);
			btnDelete = view.findViewById(R.id.wrapper_button_delete);
			btnCheckin = view.findViewById(R.id.button_checkin);
		}
	}

	@Override
	public int getCount() {
		// A null array shows an empty list.
		return mFavorites != null ? mFavorites.length : 0;
	}

	@Override
	public Party getItem(int position) {
		return mFavorites != null ? mFavorites[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the array changes.
		return position;
	}

	public void setFavoriteClass(String zumbaClassId, boolean isFavorite) {
		// Every party is checked. If a class id occurs in several parties, each copy is updated,
		// and the list is redrawn once for each match.
		for (Party party : mFavorites) {
			ZumbaClass zumbaClass = party.findZumbaClassById(zumbaClassId);
			if (zumbaClass != null) {
				zumbaClass.setFavorite(isFavorite);
				notifyDataSetChanged();
			}
		}
	}

}
