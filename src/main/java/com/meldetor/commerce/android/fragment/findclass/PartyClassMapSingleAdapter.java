/*
 * Shows the classes of one party in a map popup, one row per class with no header. Rows come from
 * the base class's class-row view. Each row then gets a check-in button, shown only when the class
 * allows check-in, and a click handler that opens the class detail with this party.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.view.View;
import android.view.ViewGroup;

import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;

import java.util.Map;

public class PartyClassMapSingleAdapter extends BasePartyClassMapAdapter {
    private final Party party;
    private final ZumbaClass[] zumbaClasses;

    PartyClassMapSingleAdapter(MapPopupDialogFragment fragment, Party party, Map<String, Integer> classTypeIcons) {
        super(fragment, classTypeIcons);
        this.party = party;
        // The class array is read once, so the row count and items follow this array rather than
        // later changes to the party.
        this.zumbaClasses = party.getClasses();
    }

    @Override
    public int getCount() {
        return zumbaClasses.length;
    }

    @Override
    public ZumbaClass getItem(int i) {
        return zumbaClasses[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A fresh class row is inflated only when there is none to recycle; every row has the same
        // type.
        if (view == null) {
            view = inflateClassInfoItemView();
        }

        setupClassInfoItemView(view, getItem(position), position);

        return view;
    }

    @Override
    protected void setupClassInfoItemView(View view, final ZumbaClass zClass, int position) {
        // The base bindings run first, then the check-in button and row click are added for this
        // party.
        super.setupClassInfoItemView(view, zClass, position);
        PartyClassListChildViewHolder holder = (PartyClassListChildViewHolder) view.getTag();

        if (zClass.isCheckinAllowed()) {
            holder.btnCheckin.setOnClickListener(new OnCheckinClickListener(fragmentRef.get(), party, zClass));
            holder.btnCheckin.setVisibility(View.VISIBLE);
        } else {
            holder.btnCheckin.setVisibility(View.GONE);
        }

        view.setOnClickListener(new PartyClassListOnClickListener(fragmentRef.get().getActivity(), party, zClass));
    }
}
