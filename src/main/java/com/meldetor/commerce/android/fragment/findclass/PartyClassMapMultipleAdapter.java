/*
 * Shows several parties in a map popup as one flat list, each party header row followed by rows
 * for its classes. The constructor flattens the parties into an array once, so getItem,
 * getItemViewType and getPartyForClassAtPosition all index the same layout. The base class builds
 * and binds class rows; this adapter then adds a check-in button and a click handler that opens
 * the class detail. A class row's party is found by scanning back to the nearest header.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.utility.StringHelper;

import java.util.List;
import java.util.Map;

public class PartyClassMapMultipleAdapter extends BasePartyClassMapAdapter {
    /**
     * View types must lie in 0 to getViewTypeCount() - 1, which is 2.
     */
    private final int VIEW_TYPE_PARTY = 0;
    private final int VIEW_TYPE_CLASS = 1;

    private final Object[] objects;
    private final Resources res;

    PartyClassMapMultipleAdapter(MapPopupDialogFragment fragment,
                                 List<Party> parties,
                                 Map<String, Integer> classTypeIcons) {
        super(fragment, classTypeIcons);

        // flatten the parties into one list, each party followed by its classes
        int countOfObjects = parties.size();
        for (Party party : parties) {
            countOfObjects += party.getClasses().length;
        }
        objects = new Object[countOfObjects];

        // A single running index fills the array, so each party sits just before its own classes.
        int index = 0;
        for (Party party : parties) {
            objects[index++] = party;
            ZumbaClass[] classes = party.getClasses();
            for (ZumbaClass zClass : classes) {
                objects[index++] = zClass;
            }
        }

        // Kept for the plural class-count string on header rows.
        res = fragment.getResources();
    }

    @Override
    public int getCount() {
        return objects.length;
    }

    @Override
    public Object getItem(int i) {
        return objects[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Anything that is not a Party is a class row.
        return item instanceof Party ? VIEW_TYPE_PARTY : VIEW_TYPE_CLASS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int itemViewType = getItemViewType(position);

        // A view is inflated by type only when there is none to recycle; recycled views come back
        // with the same type, so the tag casts below match.
        if (view == null) {
            switch (itemViewType) {
                case VIEW_TYPE_PARTY:
                    view = inflater.inflate(R.layout.item_find_class_map_detail_multiple_header, null);
                    view.setTag(new PartyHeaderViewHolder(view));
                    break;
                case VIEW_TYPE_CLASS:
                    // The base class supplies the class row view, whose tag is a
                    // PartyClassListChildViewHolder when setupClassInfoItemView casts it.
                    view = inflateClassInfoItemView();
                    break;
            }
        }

        switch (itemViewType) {
            case VIEW_TYPE_PARTY:
                Party party = (Party) getItem(position);
                PartyHeaderViewHolder partyHolder = (PartyHeaderViewHolder) view.getTag();
                partyHolder.locationName.setText(StringHelper.toUpperCaseSafe(party.getLocationName()));
                int numClasses = party.getClasses().length;
                // The count is passed twice: first to pick the plural form, then as the format
                // argument, e.g. 1 selects the singular text with 1 filled in.
                String classCountText = res.getQuantityString(R.plurals.find_class_map_popup_classes,
                        numClasses,
                        numClasses);
                partyHolder.classCount.setText(classCountText);
                break;

            case VIEW_TYPE_CLASS:
                ZumbaClass zClass = (ZumbaClass) getItem(position);
                setupClassInfoItemView(view, zClass, position);
                break;
        }

        return view;
    }

    /**
     * Walks back from the row above the class until it meets a party. With the layout above,
     * position 3 scans 2, 1, then 0 and returns the first party; position 0 finds none and returns
     * null.
     */
    Party getPartyForClassAtPosition(int positionOfZumbaClass) {
        Party party = null;

        for (int i = positionOfZumbaClass - 1; i >= 0; i--) {
            if (objects[i] instanceof Party) {
                party = (Party) objects[i];
                break;
            }
        }

        return party;
    }

    @Override
    protected void setupClassInfoItemView(View view, final ZumbaClass zClass, int position) {
        // The base bindings run first; this method then adds the check-in button and the row
        // click.
        super.setupClassInfoItemView(view, zClass, position);
        PartyClassListChildViewHolder holder = (PartyClassListChildViewHolder) view.getTag();
        final Party party = getPartyForClassAtPosition(position);

        // Check-in availability comes from the class's own flag; the popup fragment acts as the
        // check-in host.
        if (zClass.isCheckinAllowed()) {
            holder.btnCheckin.setOnClickListener(new OnCheckinClickListener(fragmentRef.get(), party, zClass));
            holder.btnCheckin.setVisibility(View.VISIBLE);
        } else {
            holder.btnCheckin.setVisibility(View.GONE);
        }

        // The party is looked up again here, with the same result as the lookup above.
        view.setOnClickListener(new PartyClassListOnClickListener(fragmentRef.get().getActivity(), getPartyForClassAtPosition(position), zClass));
    }

    /**
     * Holder for party header rows, stored as their tag when inflated.
     */
    private static class PartyHeaderViewHolder {
        final TextView locationName;
        final TextView classCount;

        PartyHeaderViewHolder(View view) {
            locationName = (TextView) view.findViewById(R.id.location_name);
            classCount = (TextView) view.findViewById(R.id.class_count);
        }
    }
}
