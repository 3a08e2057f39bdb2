/*
 * Adapter for the class type dialog list, with one row per PartyType showing its list icon, name
 * and a checkbox. On every getView the checkbox is set from the parent ListView's checked
 * positions, so the list, not the adapter, owns the selection.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.utility.ClassTypeHelper;

import java.util.HashMap;

import org.holoeverywhere.widget.CheckBox;

public class ClassTypeListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final PartyTypeResponse.PartyType[] partyTypes;
	private final HashMap<String,Integer> classTypeIcons;

	ClassTypeListAdapter(Context context, PartyTypeResponse.PartyType[] partyTypes) {
		this.inflater = LayoutInflater.from(context);
		this.partyTypes = partyTypes;
		// The icon map uses the list-result prefix; a slug missing from it falls back to the
		// generic list icon in getView.
		classTypeIcons = ClassTypeHelper.getMapOfClassTypeSlugsToIconResIds(partyTypes, "ic_find_list_result_");
	}

	@Override
	public int getCount() {
		return partyTypes.length;
	}

	@Override
	public PartyTypeResponse.PartyType getItem(int position) {
		return partyTypes[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, which holds only while the same array is shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView keeps its holder, so child views are looked up only when a row is
		// first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.item_find_class_type, null);
			view.setTag(new Holder(view));
		}
		Holder holder = (Holder) view.getTag();

		PartyTypeResponse.PartyType partyType = getItem(position);

		int logoResId;
		if (classTypeIcons.containsKey(partyType.getSlug())) {
			logoResId = classTypeIcons.get(partyType.getSlug());
		} else {
			logoResId = R.drawable.ic_find_list_result_zumba;
		}

		holder.icon.setImageResource(logoResId);
		holder.label.setText(partyType.getName());

		// The cast means this adapter only works when its parent is a ListView.
		ListView listView = (ListView) parent;
		holder.checkbox.setChecked(listView.isItemChecked(position));

		return view;
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private class Holder {

		private final ImageView icon;
		private final TextView label;
		private final CheckBox checkbox;

		private Holder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			label = (TextView) view.findViewById(R.id.label);
			checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		}

	}

}
