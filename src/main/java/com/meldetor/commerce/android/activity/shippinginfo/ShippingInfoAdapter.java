/*
 * Binds an array of Address to list rows that show the address text upper-cased beside a delete
 * image. A null array is swapped for an empty one only when passed to the superclass; getCount and
 * getItem read the original field and give 0 and null for it. Rows are recycled through a
 * ViewHolder kept in the row's tag, so the child views are looked up once per inflated row.
 */
package com.meldetor.commerce.android.activity.shippinginfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.Address;
import com.meldetor.commerce.android.utility.StringHelper;

public class ShippingInfoAdapter extends ArrayAdapter<Address> {

	private LayoutInflater mInflater;
	private final Context mContext;
	private final Address[] mAddresses;
	private int mLayout;
	
	public ShippingInfoAdapter(Context context, int layoutResource, Address[] addresses) {
		super(context, layoutResource, (addresses != null ? addresses : new Address[0]));
		mContext = context;
		mAddresses = addresses;
		mLayout = layoutResource;
		mInflater = LayoutInflater.from(mContext);
		
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (rowView == null) {
			rowView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder)rowView.getTag();
		}
		
		if ((holder != null) && (mAddresses != null)) {
			Address address = mAddresses[position];
			if (address != null) {
				holder.txtAddress.setText(StringHelper.toUpperCaseSafe(address.toString()));
				// A new listener is set on every bind, capturing this call's position, so a
				// recycled row's button uses the position it now shows.
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(mContext, "TODO: Delete shipping address on row " + (position + 1), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		
		return rowView;
	}
	
	
  private static class ViewHolder {
	  TextView txtAddress;
	  ImageView btnDelete;
	  
	  ViewHolder(View rowView) {
		  txtAddress = (TextView)rowView.findViewById(R.id.text_address);
		  btnDelete = (ImageView)rowView.findViewById(R.id.button_delete);
	  }
  }

	@Override
	public int getCount() {
	    return (mAddresses != null) ? mAddresses.length : 0;
	}
	
	@Override
	public Address getItem(final int position) {
		return (mAddresses != null) ? mAddresses[position] : null;
	}
	
	@Override
	public long getItemId(final int position) {
	    // Each row's id is its position in the array.
	    return position;
	}

}
