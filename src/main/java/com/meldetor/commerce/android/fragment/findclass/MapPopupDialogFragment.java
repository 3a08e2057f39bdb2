/*
 * Shows a popup over the map for the parties at one marker. newInstance checks the arguments and
 * keeps a weak reference to the host. onCreateDialog builds a titleless dialog that closes on an
 * outside touch, and onCreateView picks a single-party or multi-party adapter, sizes the list in
 * dp and shows the first party's distance. The fragment passes itself to both adapters as their
 * CheckinClassHost, so check-ins go through CheckinHelper with the hosting activity. On dismissal
 * it notifies the host if the host is still reachable.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.checkinhistory.OnCheckinClickListener;
import com.meldetor.commerce.android.api.Party;
import com.meldetor.commerce.android.api.ZumbaClass;
import com.meldetor.commerce.android.fragment.dialog.DialogFragmentAbstract;
import com.meldetor.commerce.android.utility.CheckinHelper;
import com.meldetor.commerce.android.utility.MeasurementSystem;
import com.meldetor.commerce.android.utility.StringHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MapPopupDialogFragment extends DialogFragmentAbstract implements OnCheckinClickListener.CheckinClassHost {
    /**
     * A weak reference, so the dialog does not keep its host alive. A fragment rebuilt by the
     * system through its empty constructor has no host here, and onDismiss allows for that.
     */
    private WeakReference<Host> hostRef;

    /**
     * Throws unless both required keys are present; the bundle then becomes the fragment arguments
     * read in onCreateView.
     */
    static MapPopupDialogFragment newInstance(Bundle args, Host host) {
        MapPopupDialogFragment f = new MapPopupDialogFragment();

        // Check required arguments
        if (!args.containsKey(MapPopupDialogArgument.PARTIES) || !args.containsKey(MapPopupDialogArgument.CLASS_TYPE_ICONS)) {
            throw new RuntimeException("Missing required arguments");
        }
        f.setArguments(args);
        f.hostRef = new WeakReference<Host>(host);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // UX
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.find_map_detail_background);

        // Reference UI elements
        View v = inflater.inflate(R.layout.dialog_find_class_map_popup, null);
        TextView title = (TextView) v.findViewById(R.id.popup_title);
        TextView distance = (TextView) v.findViewById(R.id.popup_distance);
        ListView list = (ListView) v.findViewById(R.id.popup_list);
        LinearLayout listWrapper = (LinearLayout) v.findViewById(R.id.popup_list_wrapper);
        ViewGroup.LayoutParams listWrapperLayoutParams = listWrapper.getLayoutParams();

        // Get arguments
        Bundle args = getArguments();
        // The parties must be a non-empty list, since the title, the adapter choice and the
        // distance all read element 0.
        List<Party> parties = (List<Party>) args.getSerializable(MapPopupDialogArgument.PARTIES);
        Map<String, Integer> classTypeIcons = (Map<String, Integer>) args.getSerializable(MapPopupDialogArgument.CLASS_TYPE_ICONS);

        Party firstParty = parties.get(0);

        // Title, adapter and list height
        float displayDensity = getResources().getDisplayMetrics().density;
        float newListHeightDp;
        // Heights in dp: one party with one class gets 107 if check-in is allowed and 85 if not,
        // one party with several classes gets 143.33, and several parties get 170.
        if (parties.size() == 1) {
            title.setText(StringHelper.toUpperCaseSafe(firstParty.getLocationName()));
            list.setAdapter(new PartyClassMapSingleAdapter(this, firstParty, classTypeIcons));
            if (firstParty.getClasses().length == 1) {
                ZumbaClass firstClass = firstParty.getClasses()[0];
                if (firstClass.isCheckinAllowed()) {
                    newListHeightDp = 107;
                } else {
                    newListHeightDp = 85;
                }
            } else {
                newListHeightDp = 143.33f;
            }
        } else {
            int partyCount = parties.size();
            Resources resources = this.getActivity().getResources();
            // Chooses the plural form by party count and also formats the count into it, for
            // example a title for 3 parties.
            String title_text = resources.getQuantityString(
                    R.plurals.find_class_map_popup_title, partyCount, partyCount);
            title.setText(title_text);
            list.setAdapter(new PartyClassMapMultipleAdapter(this, parties, classTypeIcons));
            newListHeightDp = 170f;
        }

        // Converts dp to pixels: 143.33 dp at density 2.0 is 286.66, which rounds to 287 pixels.
        listWrapperLayoutParams.height = Math.round(newListHeightDp * displayDensity); // Resize
        listWrapper.setLayoutParams(listWrapperLayoutParams);

        // Distance
        MeasurementSystem measurementSystem = MeasurementSystem.getCurrent();
        String stringFormat = null;
        // The unit format follows the current measurement system, and the distance is formatted in
        // the same system so the number matches the unit.
        if (measurementSystem == MeasurementSystem.Metric) {
            stringFormat = this.getString(R.string.km_format);
        } else {
            stringFormat = this.getString(R.string.mi_format);
        }

        distance.setText(String.format(stringFormat, firstParty.getFormattedDistance(measurementSystem)));

        // Return content
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Host host = null;
        if (this.hostRef != null) {
            host = this.hostRef.get();
        }
        if (host != null) {
            // Runs after the superclass dismissal so the host learns when the popup has closed.
            host.onMapPopupDialogFragmentDismiss();
        }
    }

    @Override
    public void checkinClass(Party party, ZumbaClass zumbaClass) {
        // Called by the list adapters that received this fragment as their check-in host.
        CheckinHelper.checkinToClass(this.getActivity(), party, zumbaClass);
    }

    @Override
    public Context getActivityContext() {
        return this.getActivity();
    }

    // Interfaces

    interface Host {
        void onMapPopupDialogFragmentDismiss();
    }
}
