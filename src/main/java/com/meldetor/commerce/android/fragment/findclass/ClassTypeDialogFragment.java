/*
 * Shows a multi-choice list of class types in an alert dialog. On the positive button it stores
 * the checked slugs as a ClassTypeFilter on the FindClassFragment and starts a new party search.
 * The arguments carry every PartyType option and the slugs to pre-check. On recreation, the
 * positions saved in onSaveInstanceState are used instead of those slugs. The selection lives in
 * the ListView's checked positions: the list adapter reads them to draw each checkbox, and the
 * positive button reads them to build the filter.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.api.PartyTypeResponse;
import com.meldetor.commerce.android.utility.SparseBooleanArrayHelper;

import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.widget.CheckBox;
import org.scribe.utils.Preconditions;

public class ClassTypeDialogFragment extends FilterDialogFragmentAbstract {

	static ClassTypeDialogFragment newInstance(Bundle args) {
		Preconditions.checkNotNull(args, "args must not be null");
		ClassTypeDialogFragment fragment = new ClassTypeDialogFragment();
		// The default is put in before setArguments, so notOnCreateView always finds a String
		// array under the selected key.
		handleEmptyClassTypeArgument(args);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A missing key is replaced by an empty array, so Arrays.asList in notOnCreateView gets an
	 * array to wrap and no option starts checked.
	 */
	private static void handleEmptyClassTypeArgument(Bundle args) {
		boolean needsDefaultClassTypes = false;
		if (!args.containsKey(ClassTypeDialogArgument.SELECTED_CLASS_TYPES)) {
			needsDefaultClassTypes = true;
		} else {
			String[] selectedClassTypes = args.getStringArray(ClassTypeDialogArgument.SELECTED_CLASS_TYPES);
			if (selectedClassTypes.length == 0) {
				needsDefaultClassTypes = true;
			}
		}
		if (needsDefaultClassTypes) {
			String[] selectedClassTypes = new String[] { };
			args.putStringArray(ClassTypeDialogArgument.SELECTED_CLASS_TYPES, selectedClassTypes);
		}
	}

	public ClassTypeDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.find_class_filter_classtype_title);
		builder.setPositiveButton(R.string.find_class_filter_positive, new PositiveButtonOnClickListener(this));
		builder.setNegativeButton(R.string.find_class_filter_negative, new NegativeButtonOnClickListener(this));
		// The list view is built here and set on the builder, because the content goes inside the
		// AlertDialog.
		builder.setView(notOnCreateView(getActivity().getLayoutInflater(), savedInstanceState));
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		Dialog dialog = (Dialog) getDialog();
		if (dialog != null) {
			// Only the checked item positions are saved, not every item's state
			ListView lv = (ListView) dialog.findViewById(R.id.dialog_find_class_type);
			if (lv != null) {
				// Checked states {0: true, 2: false, 3: true} are saved as [0, 3]. This reuses the
				// selected key with an int array of positions, not the String slugs used in the
				// arguments.
				int[] selectedItemPositions = SparseBooleanArrayHelper.getIndicesOfTruesIn(lv.getCheckedItemPositions());
				savedInstanceState.putIntArray(ClassTypeDialogArgument.SELECTED_CLASS_TYPES, selectedItemPositions);
			}
		}
	}

	private View notOnCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		Bundle args = getArguments();
		PartyTypeResponse.PartyType[] options = (PartyTypeResponse.PartyType[]) args.getSerializable(ClassTypeDialogArgument.ALL_CLASS_TYPES);

		ListView view = (ListView) inflater.inflate(R.layout.dialog_find_class_type, null);
		view.setOnItemClickListener(new MultiChoiceOnItemClickListener());

		ClassTypeListAdapter adapter = new ClassTypeListAdapter(getActivity(), options);
		view.setAdapter(adapter);

		// On first creation each option is checked when its slug is in the argument array.
		// Positions follow the options array, the same order the adapter shows.
		if(savedInstanceState == null) {
			List<String> selectedClassTypesArgument = Arrays.asList(args.getStringArray(ClassTypeDialogArgument.SELECTED_CLASS_TYPES));
			// Check the options whose slug is in the selected class types argument
			for (int i = 0; i < options.length; i++) {
				String slug = options[i].getSlug();

				boolean classTypesArgumentContainsSlug = selectedClassTypesArgument.contains(slug);
				view.setItemChecked(i, classTypesArgumentContainsSlug);
			}
		} else if (savedInstanceState.containsKey(ClassTypeDialogArgument.SELECTED_CLASS_TYPES)) {
			int[] selectedItems = savedInstanceState.getIntArray(ClassTypeDialogArgument.SELECTED_CLASS_TYPES);
			for (int each: selectedItems) {
				view.setItemChecked(each, true);
			}
		}

		return view;
	}

	/**
	 * A row click flips both the checkbox widget and the list's checked state, keeping them in
	 * step; getView later redraws the checkbox from the list state alone.
	 */
	private static class MultiChoiceOnItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListView list = (ListView) parent;

			CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
			boolean wasChecked = checkbox.isChecked();
			checkbox.setChecked(!wasChecked);

			list.setItemChecked(position, !wasChecked);
		}

	}

	private class PositiveButtonOnClickListener extends ButtonOnClickListener {
		PositiveButtonOnClickListener(FilterDialogFragmentAbstract fragment) {
			super(fragment);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (hasFragment()) {
				ClassTypeDialogFragment classTypeDialogFragment = (ClassTypeDialogFragment)getFragment();
				FindClassFragment findClassFragment = classTypeDialogFragment.getFindClassFragment();
				if (findClassFragment != null) {
					AlertDialog alertDialog = (AlertDialog)dialog;
					ListView listView = (ListView) alertDialog.findViewById(R.id.dialog_find_class_type);
					SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
					// The array is sized to the number of checked positions, and j fills it in
					// options order. With options [a, b, c] and b and c checked, it becomes ["b",
					// "c"].
					String[] selectedTypes = new String[SparseBooleanArrayHelper.getCountOfTruesIn(checkedItems)];

					PartyTypeResponse.PartyType[] options = (PartyTypeResponse.PartyType[]) ClassTypeDialogFragment.this.getArguments().getSerializable(ClassTypeDialogArgument.ALL_CLASS_TYPES);
					for (int i = 0, j = 0; i < options.length; i++) {
						// Positions the list never recorded count as unchecked.
						if (checkedItems.get(i, false)) {
							selectedTypes[j++] = options[i].getSlug();
						}
					}

					FilterHolder filterHolder = findClassFragment.getFilterHolder();
					// The new filter replaces any earlier class type filter on the shared holder.
					// showLoading is called before locateParties runs with it.
					filterHolder.classType = new ClassTypeFilter(selectedTypes);

					findClassFragment.showLoading();
					findClassFragment.locateParties();
				}
				// The dialog closes even when no FindClassFragment was found, in which case
				// nothing is applied.
				classTypeDialogFragment.dismiss();
			}
		}
	}

	/**
	 * Adds nothing to ButtonOnClickListener, so the negative button uses the base click handling.
	 */
	private class NegativeButtonOnClickListener extends ButtonOnClickListener {
		NegativeButtonOnClickListener(FilterDialogFragmentAbstract fragment) {
			super(fragment);
		}
	}

}
