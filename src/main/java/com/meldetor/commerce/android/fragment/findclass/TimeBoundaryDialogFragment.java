/*
 * Shows a time picker for one boundary of the start time range, with the Recipe in its arguments
 * choosing which boundary. The arguments bundle carries the whole range between this dialog and
 * TimeRangeDialogFragment. Setting a time opens a new range dialog with a copy in which the picked
 * boundary is replaced. The negative button opens one with an unchanged copy and dismisses this
 * dialog. Each copy drops the recipe key.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.meldetor.commerce.android.R;

import org.holoeverywhere.app.TimePickerDialog;
import org.holoeverywhere.widget.TimePicker;

/**
 * Lets the user pick one boundary of the start time range
 */
public class TimeBoundaryDialogFragment extends FilterDialogFragmentAbstract
                               implements TimePickerDialog.OnTimeSetListener {

  enum Recipe { StartAfter, StartBefore; }

  static TimeBoundaryDialogFragment newInstance(Bundle args) {
    TimeBoundaryDialogFragment timeBoundaryDialogFragment = new TimeBoundaryDialogFragment();
    timeBoundaryDialogFragment.setArguments(args);
    return timeBoundaryDialogFragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int hourOfDay = 0;
    int minute = 0;
    int titleResourceId = 0;

    Bundle arguments = getArguments();
    Recipe recipe = (Recipe) arguments.getSerializable(TimeBoundaryDialogArgument.RECIPE);
    switch (recipe) {
      case StartAfter:
        titleResourceId = R.string.find_class_filter_starttime_after_title;
        // Bundle.getInt gives 0 when the key is absent, so a missing boundary opens the picker at
        // midnight.
        hourOfDay = arguments.getInt(TimeBoundaryDialogArgument.START_AFTER_HOUR);
        minute = arguments.getInt(TimeBoundaryDialogArgument.START_AFTER_MINUTE);
        break;
      case StartBefore:
        titleResourceId = R.string.find_class_filter_starttime_before_title;
        hourOfDay = arguments.getInt(TimeBoundaryDialogArgument.START_BEFORE_HOUR);
        minute = arguments.getInt(TimeBoundaryDialogArgument.START_BEFORE_MINUTE);
        break;
    }
    // The picker follows the device's 12 or 24 hour setting.
    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                                                             this,
                                                             hourOfDay,
                                                             minute,
                                                             DateFormat.is24HourFormat(getActivity()));
    timePickerDialog.setTitle(titleResourceId);
    String negativeButtonText = getString(R.string.find_class_filter_negative);
    // The negative button gets its own listener so that cancelling reopens the range dialog.
    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                               negativeButtonText,
                               new NegativeButtonOnClickListener(this));
    return timePickerDialog;

  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

    // The copy is taken first so the other boundary keeps its current value. For example, with
    // after 8:00, before 17:00 and recipe StartBefore, picking 7:00 gives after 8:00 and before
    // 7:00, which TimeRangeDialogFragment.newInstance then raises to before 8:00.
    Bundle arguments = _buildArgumentsForStartTimeRangeDialogFragment();

    Recipe recipe = (Recipe) getArguments().getSerializable(TimeBoundaryDialogArgument.RECIPE);
    switch (recipe) {
      case StartAfter:
        arguments.putInt(TimeBoundaryDialogArgument.START_AFTER_HOUR, hourOfDay);
        arguments.putInt(TimeBoundaryDialogArgument.START_AFTER_MINUTE, minute);
        break;
      case StartBefore:
        arguments.putInt(TimeBoundaryDialogArgument.START_BEFORE_HOUR, hourOfDay);
        arguments.putInt(TimeBoundaryDialogArgument.START_BEFORE_MINUTE, minute);
        break;
    }

    TimeRangeDialogFragment timeRangeDialogFragment = TimeRangeDialogFragment.newInstance(arguments);
    timeRangeDialogFragment.show(getFragmentManager(), "time range");

  }

  private Bundle _buildArgumentsForStartTimeRangeDialogFragment() {
    Bundle currentArguments = getArguments();
    // Bundle.clone makes a shallow copy, so removing the recipe leaves this fragment's own
    // arguments intact.
    Bundle startTimeRangeDialogFragmentArguments = (Bundle) currentArguments.clone();
    startTimeRangeDialogFragmentArguments.remove(TimeBoundaryDialogArgument.RECIPE);
    return startTimeRangeDialogFragmentArguments;
  }

  private static class NegativeButtonOnClickListener extends FilterDialogFragmentAbstract.ButtonOnClickListener {

    private NegativeButtonOnClickListener(TimeBoundaryDialogFragment timeBoundaryDialogFragment) {
      super(timeBoundaryDialogFragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (! hasFragment()) {
        return;
      }
      TimeBoundaryDialogFragment timeBoundaryDialogFragment
          = (TimeBoundaryDialogFragment) getFragment();

      Bundle timeRangeArgs = timeBoundaryDialogFragment._buildArgumentsForStartTimeRangeDialogFragment();
      TimeRangeDialogFragment timeRangeDialogFragment = TimeRangeDialogFragment.newInstance(timeRangeArgs);
      timeRangeDialogFragment.show(timeBoundaryDialogFragment.getFragmentManager(), "time range");
      // Shown before dismissing, since the new dialog is added through this fragment's
      // FragmentManager.
      timeBoundaryDialogFragment.dismiss();
    }

  }

}
