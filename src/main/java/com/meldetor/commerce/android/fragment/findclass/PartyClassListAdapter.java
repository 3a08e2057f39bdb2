/*
 * Backs an expandable list of class search results. Group 0 is a header showing the response
 * summary, and each later group is one party whose children are its classes. Group positions map
 * to parties by subtracting one, so getGroup, getChild, getChildrenCount, getGroupType and
 * isChildSelectable all treat position 0 as the header. Rows are recycled through view holders
 * stored as view tags. The activity and check-in host are held weakly, so binding is skipped once
 * either is gone. setFavoriteClass flips the favorite flag on a class found in whichever party
 * list the adapter holds.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HeterogeneousExpandableList;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.PartyLocateResponse;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.ClassTypeHelper;
import com.meldetor.commerce.android.utility.DateTimeHelper;
import com.meldetor.commerce.android.utility.MeasurementSystem;
import com.meldetor.commerce.android.utility.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PartyClassListAdapter extends BaseExpandableListAdapter implements HeterogeneousExpandableList {
    /**
     * Group types must lie in 0 to getGroupTypeCount() - 1, so the header is 0 and a party is 1,
     * matching the count of 2.
     */
    private final int GROUP_TYPE_HEADER = 0;
    private final int GROUP_TYPE_PARTY = 1;
    /**
     * The only child type, matching getChildTypeCount of 1.
     */
    private final int CHILD_TYPE_CLASS = 0;

    /**
     * Held weakly so the adapter does not keep the screen alive; every bind reads it again and
     * skips work if it was cleared.
     */
    private final WeakReference<Activity> activityRef;
    private final LayoutInflater inflater;
    /**
     * Receives check-in button clicks; also weak, and getChildView binds nothing when it is gone.
     */
    private final WeakReference<OnCheckinClickListener.CheckinClassHost> checkinClassHostRef;
    private final PartyLocateResponse partyLocateResponse;
    /**
     * Maps class type slugs to drawable ids found with the "ic_find_list_result_" prefix; a type
     * missing from this map falls back to the default logo in getChildView.
     */
    private final HashMap<String, Integer> classTypeIcons;
    /**
     * Read once at construction, so a later change of measurement system shows only in a newly
     * built adapter.
     */
    private final MeasurementSystem measurementSystem;
    /**
     * Set only by the list-only constructor; getParties prefers it over the response's parties.
     */
    List<Party> parties;

    /**
     * Full constructor used for display; every view method reads its data through
     * partyLocateResponse.
     */
    PartyClassListAdapter(Activity activity, OnCheckinClickListener.CheckinClassHost checkinClassHost,
                          PartyLocateResponse partyLocateResponse, PartyTypeResponse.PartyType[] partyTypes) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.inflater = LayoutInflater.from(activity);
        checkinClassHostRef = new WeakReference<OnCheckinClickListener.CheckinClassHost>(checkinClassHost);
        this.partyLocateResponse = partyLocateResponse;
        classTypeIcons = ClassTypeHelper.getMapOfClassTypeSlugsToIconResIds(partyTypes, "ic_find_list_result_");
        measurementSystem = MeasurementSystem.getCurrent();
    }

    /**
     * Keeps only the given parties; the activity, inflater, check-in host, response and icon map stay unset.
     */
    public PartyClassListAdapter(List<Party> parties) {
        this.activityRef = null;
        this.inflater = null;
        checkinClassHostRef = null;
        this.partyLocateResponse = null;
        classTypeIcons = null;
        this.parties = parties;
        measurementSystem = MeasurementSystem.getCurrent();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // For group n > 0 the class comes from party n - 1, e.g. getChild(2, 0) is the first class
        // of the second party; the header and out-of-range child positions give null.
        Object group = getGroup(groupPosition);

        if (groupPosition > 0 && group instanceof Party) {
            Party party = (Party) group;
            ZumbaClass[] zClasses = party.getClasses();

            if (childPosition >= 0 && childPosition < zClasses.length) {
                return zClasses[childPosition];
            }
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is unique only within its group; getCombinedChildId folds in the group id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Activity activity = activityRef.get();
        final OnCheckinClickListener.CheckinClassHost checkinClassHost = checkinClassHostRef.get();
        // If either weak reference was cleared, no row is bound and null is returned.
        if (activity == null || checkinClassHost == null) {
            // do nothing
        } else {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_find_class_party_class, null);
                view.setTag(new PartyClassListChildViewHolder(view));
            }
            // The tag was set when this row was first inflated, so a recycled row reuses its
            // holder without new lookups.
            final PartyClassListChildViewHolder holder = (PartyClassListChildViewHolder) view.getTag();
            final Party party = (Party) getGroup(groupPosition);
            final ZumbaClass zClass = (ZumbaClass) getChild(groupPosition, childPosition);

            // Class types with no icon in the map use the default logo.
            final int zumbaLogoResId = classTypeIcons.containsKey(zClass.getClassType())
                    ? classTypeIcons.get(zClass.getClassType()) : R.drawable.ic_find_list_result_zumba;
            holder.logo.setImageResource(zumbaLogoResId);
            holder.classTitle.setText(StringHelper.toUpperCaseSafe(zClass.getClassTypeName()));
            holder.instructor.setText(zClass.getInstructor().getName());
            holder.dayOfWeek.setText(StringHelper.toUpperCaseSafe(DateTimeHelper.getTranslatedDayOfWeek(zClass.getDay())));
            holder.startTime.setText(zClass.getFormattedStartTime());
            holder.endTime.setText(
                    activity.getString(R.string.item_find_class_party_class_end_time, zClass.getFormattedEndTime())
            );

            // The background depends on the row's place in its group so the classes form one card:
            // a lone class gets the single shape, and a party with three classes gets top, middle
            // and bottom.
            final int bgResId;
            if (childPosition == 0) {
                if (isLastChild) {
                    bgResId = R.drawable.find_list_class_background_single;
                } else {
                    bgResId = R.drawable.find_list_class_background_top;
                }
            } else {
                if (isLastChild) {
                    bgResId = R.drawable.find_list_class_background_bottom;
                } else {
                    bgResId = R.drawable.find_list_class_background_middle;
                }
            }
            view.setBackgroundResource(bgResId);

            // Tapping the row opens the class detail screen. The listener is rebuilt on every
            // bind, so a recycled row never keeps the previous class.
            view.setOnClickListener(new PartyClassListOnClickListener(activity, party, zClass));

            // The check-in button is shown and wired only when CheckinHelper allows it for this
            // class; otherwise it is removed from layout with GONE.
            if (CheckinHelper.isCheckinAllowed(activity, zClass)) {
                holder.btnCheckin.setOnClickListener(new OnCheckinClickListener(checkinClassHost, party, zClass));
                holder.btnCheckin.setVisibility(View.VISIBLE);
            } else {
                holder.btnCheckin.setVisibility(View.GONE);
            }

            // This list never offers delete, so the button wrapper is always hidden.
            holder.btnDelete.setVisibility(View.GONE);

            return view;
        }

        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header has no children; a party's count is the length of its class array.
        if (groupPosition > 0) {
            final Party party = (Party) getGroup(groupPosition);
            if (party != null) {
                return party.getClasses().length;
            }
        }

        return 0;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Packs group and child into one id, e.g. group 2, child 3 gives 2000003. Each group has a
        // distinct range only while it has fewer than 1000000 children.
        return 1000000L * groupId + childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition > 0) {
            // Positions 1 to n map to parties 0 to n - 1.
            final List<Party> parties = partyLocateResponse.getParties();
            int partyPosition = groupPosition - 1;
            if (parties.size() > 0 && partyPosition >= 0 && partyPosition < parties.size()) {
                return parties.get(partyPosition);
            }
        }

        // Position 0, or any position outside the party range, yields the search-results metadata
        // rather than a party.
        return partyLocateResponse.getSearchResultsMeta();
    }

    @Override
    public int getGroupCount() {
        final List<Party> parties = partyLocateResponse.getParties();
        // Adds one group for the header; with no party list only the header remains.
        return parties != null ? parties.size() + 1 : 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;

        final Activity activity = activityRef.get();
        // With the activity gone, the convertView is returned unbound and may be null.
        if (activity != null) {
            if (view == null) {
                // A view is inflated by type only when there is none to recycle. The list hands
                // back a convertView of the same group type, so the tag casts below match.
                switch (getGroupType(groupPosition)) {
                    case GROUP_TYPE_HEADER:
                        view = inflater.inflate(R.layout.item_find_class_header, null);
                        view.setTag(new PartyClassListGroupHeaderViewHolder(view));
                        break;
                    case GROUP_TYPE_PARTY:
                        view = inflater.inflate(R.layout.item_find_class_party, null);
                        view.setTag(new PartyClassListGroupPartyViewHolder(view));
                        break;
                }
            }

            switch (getGroupType(groupPosition)) {
                case GROUP_TYPE_HEADER:
                    final PartyClassListGroupHeaderViewHolder headerHolder =
                            (PartyClassListGroupHeaderViewHolder) view.getTag();
                    // The summary text is built from the response using the activity's resources.
                    headerHolder.foundClassesHeader.setText(partyLocateResponse.getSummary(activity));
                    break;
                case GROUP_TYPE_PARTY:
                    final Party party = (Party) getGroup(groupPosition);
                    final PartyClassListGroupPartyViewHolder partyHolder =
                            (PartyClassListGroupPartyViewHolder) view.getTag();
                    partyHolder.locationName.setText(StringHelper.toUpperCaseSafe(party.getLocationName()));
                    partyHolder.classCount.setText(String.valueOf(party.getClasses().length));
                    partyHolder.address.setText(StringHelper.toUpperCaseSafe(party.getAddress()));
                    partyHolder.distance.setText(party.getFormattedDistance(measurementSystem));
                    // The unit label follows the same measurement system used to format the
                    // distance.
                    partyHolder.distanceUnit.setText(measurementSystem == MeasurementSystem.Metric ?
                            R.string.km : R.string.mi);
                    break;
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, so they change whenever the data shifts.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only class rows under parties are selectable; the header has no children.
        return groupPosition > 0;
    }

    @Override
    public boolean isEmpty() {
        // Never empty, because the header group is always counted.
        return false;
    }

    /**
     * Expanding or collapsing needs no bookkeeping here.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return CHILD_TYPE_CLASS;
    }

    @Override
    public int getChildTypeCount() {
        return 1;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Position 0 is the header and every later position is a party.
        return groupPosition > 0 ? GROUP_TYPE_PARTY : GROUP_TYPE_HEADER;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Parties are searched in order and the search stops at the first match, so only one class is
     * updated even if the id appears under two parties. An unknown id changes nothing.
     */
    public void setFavoriteClass(String zumbaClassId, boolean isFavorite) {
        List<Party> parties = getParties();

        for (Party party : parties) {
            ZumbaClass zc = party.findZumbaClassById(zumbaClassId);
            if (zc != null) {
                zc.setFavorite(isFavorite);
                break;
            }
        }
    }

    /*
    private helpers
     */

    private List<Party> getParties() {
        // Source order: the list given to the constructor, then the response's parties, then an
        // empty list when neither exists.
        return parties != null ? parties : partyLocateResponse != null ? partyLocateResponse.getParties() : new ArrayList<Party>();
    }

}
