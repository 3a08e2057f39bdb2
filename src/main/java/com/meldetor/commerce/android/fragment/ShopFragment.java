/*
 * Shows the shop screen: a sliding menu whose list of shop names is filled when the view is
 * created, and a main text view naming the last shop tapped. The host activity must implement
 * ShopHostInterface, which onAttach checks.
 */
package com.meldetor.commerce.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.MainActivity;

import java.util.ArrayList;

public class ShopFragment extends BaseFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, null);
        
		// Initialize list view adapter even before sliding menu is opened
        SlidingMenu slideMenu = (SlidingMenu)view.findViewById(R.id.sliding_menu_fragment_shop);
		// The list is inside the sliding menu's layout, so it is looked up through the menu view.
		ListView behindListView = (ListView) slideMenu.findViewById(R.id.list_shops_root);
		ArrayList<String> shops = new ArrayList<String>();
		shops.add("FEATURED");
		shops.add("WOMEN");
		shops.add("MEN");
		shops.add("these are placeholders");
		shops.add("shops aren't coded yet");
		shops.add("yeah it's buggy");
		shops.add("please don't report issues");
		shops.add("until this text");
		shops.add("disappears");
		ArrayAdapter<String> shopAdapter = new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_list_item_1, shops);
		behindListView.setAdapter(shopAdapter);
		// Tapping e.g. "MEN" sets the main text to "MEN shop goes here".
		behindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				SlidingMenu slideMenu = (SlidingMenu)ShopFragment.this.getView().findViewById(R.id.sliding_menu_fragment_shop);
				String words = parent.getItemAtPosition(position) + " shop goes here";
				// The text view is found through getView at tap time, not captured from the view
				// inflated above.
				TextView main = (TextView)ShopFragment.this.getView().findViewById(R.id.shop_main_textview);
				main.setText(words);
			}
			
		});
		LinearLayout linlay = (LinearLayout) slideMenu.findViewById(R.id.shop_main_root);
		
		// This cast throws ClassCastException unless the host is a MainActivity.
		MainActivity mainAct = (MainActivity)this.getActivity();
        
        return view;
	}

	public ShopHostInterface getHostInterface() {
		// The cast succeeds while the fragment is attached, because onAttach rejects other hosts.
		return (ShopHostInterface) getActivity();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof ShopHostInterface)) {
			throw new Fragment.InstantiationException("Host activity does not implement ShopHostInterface", null);
		}

	}

	@Override
	public int getActionBarTitleRes() {
		// Uses the main menu's shop label as the title.
		return R.string.main_menu_shop;
	}
}
