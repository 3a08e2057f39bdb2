/*
 * Shared base for adapters that list classes inside a MapPopupDialogFragment. Subclasses call
 * inflateClassInfoItemView to build a row and setupClassInfoItemView to fill it from a ZumbaClass.
 * The row's view holder is kept as the view's tag, so setup only works on views built by the
 * inflate method. Icons come from a map of class type slug to drawable resource, which
 * getClassTypeIcons builds from the party types.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.utility.ClassTypeHelper;
import com.meldetor.commerce.android.utility.DateTimeHelper;
import com.meldetor.commerce.android.utility.StringHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

abstract class BasePartyClassMapAdapter extends BaseAdapter {

	/**
	 * The dialog is held weakly so that the adapter does not keep it alive after it is gone.
	 */
	protected final WeakReference<MapPopupDialogFragment> fragmentRef;
	protected final LayoutInflater inflater;
	/**
	 * Pixels per dp, used to turn the dp sizes below into pixels; at density 2.0, for example, 12
	 * dp becomes 24 px.
	 */
	protected final double displayDensity;

	private final String endTimeFormat;

	private final Map<String,Integer> classTypeIcons;

	BasePartyClassMapAdapter(MapPopupDialogFragment fragment, Map<String,Integer> classTypeIcons) {
		fragmentRef = new WeakReference<MapPopupDialogFragment>(fragment);

		Context context = fragment.getActivityContext();
		inflater = LayoutInflater.from(context);
		displayDensity = context.getResources().getDisplayMetrics().density;

		endTimeFormat = context.getString(R.string.item_find_class_party_class_end_time);

		this.classTypeIcons = classTypeIcons;
	}

	protected View inflateClassInfoItemView() {
		View view = inflater.inflate(R.layout.item_class_info, null);
		PartyClassListChildViewHolder newHolder = new PartyClassListChildViewHolder(view);
		newHolder.btnDelete.setVisibility(View.GONE);
		// Top and bottom padding are given in dp, scaled and rounded. At density 1.5 this gives 18
		// px on top and 12 px at the bottom, while the left and right padding stay as inflated.
		view.setPadding(
				view.getPaddingLeft(),
				(int) Math.round(12.0 * displayDensity),
				view.getPaddingRight(),
				(int) Math.round(8.0 * displayDensity)
		);

		// Adjust the size and position of the Zumba logo in the inflated view
		View zumbaLogo = view.findViewById(R.id.zumba_logo);
		// The cast assumes the logo's parent in item_class_info is a RelativeLayout; the logo
		// becomes an 18 dp square with a 4 dp left margin.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)zumbaLogo.getLayoutParams();
		rlp.leftMargin = (int)Math.round(4.0 * displayDensity);
		rlp.width = (int)Math.round(18.0 * displayDensity);
		rlp.height = (int)Math.round(18.0 * displayDensity);
		zumbaLogo.setLayoutParams(rlp);

		// setupClassInfoItemView reads this holder back from the tag.
		view.setTag(newHolder);

		return view;
	}

	protected void setupClassInfoItemView(View view, ZumbaClass zClass, int position) {
		PartyClassListChildViewHolder holder = (PartyClassListChildViewHolder) view.getTag();
		int resourceId = R.drawable.ic_find_map_result_zumba;
		// The generic map icon stays as the fallback when the class type has no entry in the icon
		// map.
		if (classTypeIcons.containsKey(zClass.getClassType())){
			resourceId = classTypeIcons.get(zClass.getClassType());
		}
		holder.logo.setImageResource(resourceId);
		holder.classTitle.setText(StringHelper.toUpperCaseSafe(zClass.getClassTypeName()));
		holder.classTitle.setSingleLine(true);
		holder.classTitle.setEllipsize(TextUtils.TruncateAt.END);
		holder.instructor.setText(zClass.getInstructor().getName());
		holder.instructor.setSingleLine(true);
		holder.instructor.setEllipsize(TextUtils.TruncateAt.END);
		holder.dayOfWeek.setText(StringHelper.toUpperCaseSafe(DateTimeHelper.getTranslatedDayOfWeek(zClass.getDay())));
		holder.startTime.setText(zClass.getFormattedStartTime());
		// The resource string is used as a String.format pattern that takes the formatted end
		// time.
		holder.endTime.setText(String.format(endTimeFormat, zClass.getFormattedEndTime()));
	}

	public static HashMap<String,Integer> getClassTypeIcons(PartyTypeResponse.PartyType[] partyTypes) {
		// This prefix picks the map-result icons, while ClassTypeListAdapter builds its map with
		// the list-result prefix.
		return ClassTypeHelper.getMapOfClassTypeSlugsToIconResIds(partyTypes, "ic_find_map_result_");
	}

}
