/*
 * Adapter that binds each Checkin to a row of the given layout: timestamp, location and address,
 * class-type icon, title, instructor, weekday and times, plus a check-in button. Row views are
 * looked up once into a ViewHolder stored as the row's tag and reused when Android recycles the
 * row. The icon map is built once in the constructor from every check-in. The host supplies the
 * Context and receives check-in clicks through OnCheckinClickListener, and the button is shown
 * only when CheckinHelper.isCheckinAllowed agrees.
 */
package com.meldetor.commerce.android.activity.checkinhistory;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.Checkin;
import com.meldetor.commerce.android.api.Instructor;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.ClassTypeHelper;
import com.meldetor.commerce.android.utility.DateTimeHelper;
import com.meldetor.commerce.android.utility.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CheckinHistoryAdapter extends ArrayAdapter<Checkin> {

	/**
	 * Uses the default locale, so month names follow the device language; the single comma is
	 * where the day suffix is inserted.
	 */
	private final SimpleDateFormat sdf;
	private final Checkin[] mCheckins;
	private final OnCheckinClickListener.CheckinClassHost mCheckinClassHost;
	
	private int mLayout;
	private LayoutInflater mInflater;
	
	/**
	 * Class-type slug to drawable id, built with the "ic_find_list_result_" prefix from all
	 * check-ins passed in.
	 */
	private final HashMap<String, Integer> classTypesToIconResIdsMap;
	
	public CheckinHistoryAdapter(OnCheckinClickListener.CheckinClassHost checkinClassHost, int layout, Checkin[] checkins) {
		// The same array goes to ArrayAdapter, but getCount and getItem below read mCheckins
		// directly.
		super(checkinClassHost.getActivityContext(), layout, checkins);
		
		mCheckinClassHost = checkinClassHost;
		mCheckins = checkins;
		
		mLayout = layout;
		
		mInflater = LayoutInflater.from(checkinClassHost.getActivityContext());
		
		sdf = new SimpleDateFormat("MMMM d, yyyy");
		classTypesToIconResIdsMap = ClassTypeHelper.getMapOfClassTypeSlugsToIconResIds(checkins, "ic_find_list_result_");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only new rows are inflated and tagged; a recycled row keeps its old contents, so each
		// field below must be overwritten or cleared.
		if (convertView == null)
		{
			convertView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (holder != null && mCheckins != null)
		{
			Checkin checkin = mCheckins[position];
			if (checkin != null)
			{
				// populate class date
				Date date = checkin.getCheckinTimestamp();
				// Cleared first so a recycled row whose check-in has no timestamp shows no date
				// from an earlier row.
				holder.txtClassDate.setText(null);
				if (date != null)
				{
					String dateStr = sdf.format(date);
					// in English, add the day-of-month suffix
					if (dateStr != null && LANG_EN.equalsIgnoreCase(Locale.getDefault().getLanguage()))
					{
						// getDate gives the day of month, 1 to 31; if the helper returned "rd" for
						// 3, "March 3, ..." would become "March 3rd, ...".
						String suffix = DateTimeHelper.getDayOfMonthSuffix(date.getDate());
						if (suffix != null)
						{
							// The pattern yields exactly one comma, so only the day is followed by
							// the suffix.
							dateStr = dateStr.replace(",", suffix + ",");
						}
					}
					dateStr = StringHelper.toUpperCaseSafe(dateStr);
					StringHelper.setTextSafe(holder.txtClassDate, dateStr);
				}
				
				// populate everything else
				
				Party party = checkin.getParty();
				if (party != null)
				{
					ZumbaClass zumbaClass = party.getClazz();
					if (zumbaClass != null)
					{
						String locationName = StringHelper.toUpperCaseSafe(party.getLocationName());
						String address = party.getAddress();
						
						// some strings to construct our bold in html because we need to add a non-breakable
						// space after the location name
						String locationNameAndAddressHtml = "";
						if (locationName != null)
						{
							locationNameAndAddressHtml += "<b>" + locationName + "</b>&nbsp;";
						}
						if (address != null)
						{
							locationNameAndAddressHtml += address;
						}
						
						holder.txtClassLocation.setText(Html.fromHtml(locationNameAndAddressHtml));

						// icon
						int iconResId = classTypesToIconResIdsMap.get(zumbaClass.getClassType());
						// A stored id of zero falls back to the generic class icon.
						if (iconResId == 0)
						{
							iconResId = R.drawable.ic_find_list_result_zumba;
						}
						holder.imgClassTypeLogo.setImageResource(iconResId);
						
						// class title
						String classTitleStr = StringHelper.toUpperCaseSafe(zumbaClass.getClassTypeName());
						StringHelper.setTextSafe(holder.txtClassTitle, classTitleStr);
						
						// instructor
						Instructor instructor = zumbaClass.getInstructor();
						// Cleared so a row without an instructor does not show the previous row's
						// name.
						holder.txtInstructor.setText(null);
						if (instructor != null) 
						{
							String instructorName = instructor.getName();
							StringHelper.setTextSafe(holder.txtInstructor, instructorName);
						}
						
						// day of week
						String dayOfWeek = StringHelper.toUpperCaseSafe(DateTimeHelper.getTranslatedDayOfWeek(zumbaClass.getDay()));
						StringHelper.setTextSafe(holder.txtDayOfWeek, dayOfWeek);

						// start time
						String startTime = DateTimeHelper.getFormattedTimeOfDay(zumbaClass.getStartTime());
						StringHelper.setTextSafe(holder.txtStartTime, startTime);
						
						// end time
						Context context = mCheckinClassHost.getActivityContext();
						// The end time is placed into the to_end_time format string rather than
						// shown bare.
						String endTime = context.getString(R.string.to_end_time, zumbaClass.getFormattedEndTime());
						StringHelper.setTextSafe(holder.txtEndTime, endTime);
						
						if (CheckinHelper.isCheckinAllowed(mCheckinClassHost.getActivityContext(), zumbaClass))
						{
							// A new listener is made on each bind so the button always carries
							// this row's party and class, not those of a recycled row.
							holder.btnCheckin.setOnClickListener(new OnCheckinClickListener(mCheckinClassHost, party, zumbaClass));
							holder.btnCheckin.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.btnCheckin.setVisibility(View.GONE);
						}
						
						// the delete button is not used here, hide it
						holder.btnDelete.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return convertView;
	}
	
	@Override
	public int getCount()
	{
		// A null array is treated as an empty list.
		return mCheckins != null ? mCheckins.length : 0;
	}
	
	@Override
	public Checkin getItem(int position)
	{
		return mCheckins != null ? mCheckins[position] : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		 // Ids are positions, so they are not stable if the array changes.
		 return position;
	}
	
	/**
	 * Holds the row's child views so getView avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		TextView txtClassDate;
		TextView txtClassLocation;
		ImageView imgClassTypeLogo;
		TextView txtClassTitle;
		TextView txtInstructor;
		TextView txtDayOfWeek;
		TextView txtStartTime;
		TextView txtEndTime;
		View btnCheckin;
		View btnDelete;
	
		private ViewHolder(View convertView)
		{
			txtClassDate = (TextView) convertView.findViewById(R.id.text_class_date);
			txtClassLocation = (TextView) convertView.findViewById(R.id.text_class_location);
			imgClassTypeLogo = (ImageView) convertView.findViewById(R.id.zumba_logo);
			txtClassTitle = (TextView) convertView.findViewById(R.id.class_title);
			txtInstructor = (TextView) convertView.findViewById(R.id.instructor);
			txtDayOfWeek = (TextView) convertView.findViewById(R.id.day_of_week);
			txtStartTime = (TextView) convertView.findViewById(R.id.start_time);
			txtEndTime = (TextView) convertView.findViewById(R.id.end_time);
			btnCheckin = convertView.findViewById(R.id.button_checkin);
			btnDelete = convertView.findViewById(R.id.wrapper_button_delete);
		}
	}
	
	/**
	 * Compared case-insensitively with the default locale's language code.
	 */
	private static final String LANG_EN = "en";
}
