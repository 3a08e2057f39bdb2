/*
 * Shows a centered text view with a fixed message under the My Orders action bar title. The title
 * is set before the layout is inflated, and the text is set directly rather than taken from a
 * string resource.
 */
package com.meldetor.commerce.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.meldetor.commerce.android.R;

/**
 * Placeholder activity for My Orders showing fixed text.
 */

public class MyOrdersActivity extends BaseFragmentActivity {
	private static final String _TAG = MyOrdersActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.my_orders_actionbar_title);
		
		setContentView(R.layout.fragment_centered_text);
		TextView text = (TextView) findViewById(R.id.text);
		text.setText("My Orders will go here");
	}
}
