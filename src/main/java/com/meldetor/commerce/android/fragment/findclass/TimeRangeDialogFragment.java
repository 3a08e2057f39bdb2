/*
 * Shows the start time range as two buttons, each opening a TimeBoundaryDialogFragment for one
 * boundary. The positive button stores the range as a StartTimeRangeFilter in the find class
 * fragment's FilterHolder and runs the party locate again. The range lives only in the fragment's
 * arguments, which newInstance first fills in and orders. Each boundary edit then travels through
 * cloned bundles, showing a new dialog and dismissing the old one rather than updating this one.
 */
package com.meldetor.commerce.android.fragment.findclass;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meldetor.commerce.android.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

/**
 * Set start time boundaries
 */
public class TimeRangeDialogFragment extends FilterDialogFragmentAbstract {

  static TimeRangeDialogFragment newInstance(Bundle args) {
    TimeRangeDialogFragment fragment = new TimeRangeDialogFragment();
    // Defaults are filled in before the order check, so the check always compares four stored
    // values.
    handleEmptyTimeArguments(args);
    handleNonConsecutiveTimes(args);
    fragment.setArguments(args);
    return fragment;
  }

  private static void handleNonConsecutiveTimes(Bundle args) {
    int afterHour = args.getInt(TimeRangeDialogArgument.START_AFTER_HOUR);
    int afterMinute = args.getInt(TimeRangeDialogArgument.START_AFTER_MINUTE);
    // Minutes since midnight; for example, 18:30 gives 1110.
    int afterHourMinuteSum = (afterHour * 60) + afterMinute;
    int beforeHour = args.getInt(TimeRangeDialogArgument.START_BEFORE_HOUR);
    int beforeMinute = args.getInt(TimeRangeDialogArgument.START_BEFORE_MINUTE);
    int beforeHourMinuteSum = (beforeHour * 60) + beforeMinute;
    // A later after boundary pulls before up to it: after 18:30 and before 9:00 (540) become after
    // 18:30 and before 18:30.
    if (afterHourMinuteSum > beforeHourMinuteSum) {
      args.putInt(TimeRangeDialogArgument.START_BEFORE_HOUR, afterHour);
      args.putInt(TimeRangeDialogArgument.START_BEFORE_MINUTE, afterMinute);
    }
  }

  private static void handleEmptyTimeArguments(Bundle args) {
    // If any of the four keys is missing, all four are reset, so a partial bundle loses the values
    // it does have.
    if (! args.containsKey(TimeRangeDialogArgument.START_AFTER_HOUR)
        || ! args.containsKey(TimeRangeDialogArgument.START_AFTER_MINUTE)
        || ! args.containsKey(TimeRangeDialogArgument.START_BEFORE_HOUR)
        || ! args.containsKey(TimeRangeDialogArgument.START_BEFORE_MINUTE)) {
      args.putInt(TimeRangeDialogArgument.START_AFTER_HOUR, 0);
      args.putInt(TimeRangeDialogArgument.START_AFTER_MINUTE, 0);
      // Together with 00:00, this default range spans the whole day through its last minute.
      args.putInt(TimeRangeDialogArgument.START_BEFORE_HOUR, 23);
      args.putInt(TimeRangeDialogArgument.START_BEFORE_MINUTE, 59);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.find_class_filter_starttime_title);
    builder.setPositiveButton(R.string.find_class_filter_positive, new PositiveButtonOnClickListener(this));
    builder.setNegativeButton(R.string.find_class_filter_negative, new NegativeButtonOnClickListener(this));

    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    // The content view is built here rather than in onCreateView because the AlertDialog builder
    // assembles the dialog.
    builder.setView(_notOnCreateView(layoutInflater));

    return builder.create();

  }

  private View _notOnCreateView(LayoutInflater layoutInflater) {

    // No parent is passed, since the builder attaches the view to the dialog.
    View view = layoutInflater.inflate(R.layout.fragment_find_class_time_range_dialog, null);

    Button startAfterTimeButton = (Button) view.findViewById(R.id.filter_start_after_time);
    Button startBeforeTimeButton = (Button) view.findViewById(R.id.filter_start_before_time);

    String startAfterButtonText = _getFormattedButtonText(R.string.find_class_filter_starttime_start_after_format,
                                                          TimeRangeDialogArgument.START_AFTER_HOUR,
                                                          TimeRangeDialogArgument.START_AFTER_MINUTE);
    startAfterTimeButton.setText(startAfterButtonText);
    startAfterTimeButton.setOnClickListener(new StartBoundaryOnClickListener(this, TimeBoundaryDialogFragment.Recipe.StartAfter));
    String startBeforeButtonText = _getFormattedButtonText(R.string.find_class_filter_starttime_start_before_format,
                                                           TimeRangeDialogArgument.START_BEFORE_HOUR,
                                                           TimeRangeDialogArgument.START_BEFORE_MINUTE);
    startBeforeTimeButton.setText(startBeforeButtonText);
    startBeforeTimeButton.setOnClickListener(new StartBoundaryOnClickListener(this, TimeBoundaryDialogFragment.Recipe.StartBefore));


    return view;

  }

  private String _getFormattedButtonText(int formatResourceId, String hourBundleArgument, String minuteBundleArgument) {
    // Only the hour and minute are set on a current calendar; the date part does not matter
    // because only a time format is applied.
    Calendar calendar = Calendar.getInstance();
    Bundle arguments = getArguments();
    calendar.set(Calendar.HOUR_OF_DAY, arguments.getInt(hourBundleArgument));
    calendar.set(Calendar.MINUTE, arguments.getInt(minuteBundleArgument));
    Date time = calendar.getTime();
    // Follows the user's 12 or 24 hour setting and locale.
    DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
    String formattedTime = timeFormat.format(time);
    // The formatted time is the single argument of the format string resource.
    return getString(formatResourceId, formattedTime);
  }



  private static class PositiveButtonOnClickListener extends ButtonOnClickListener {

    private PositiveButtonOnClickListener(TimeRangeDialogFragment timeRangeDialogFragment) {
      super(timeRangeDialogFragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

      if (! hasFragment()) {
        return;
      }

      // The dialog is dismissed first; the fragment reference and the find class fragment are then
      // checked before any filter is touched.
      getFragment().dismiss();

      FindClassFragment findClassFragment = getFragment().getFindClassFragment();
      if (null == findClassFragment || ! hasFragment()) {
        return;
      }

      // update filters
      TimeRangeDialogFragment timeRangeDialogFragment = (TimeRangeDialogFragment) getFragment();
      FilterHolder filterHolder = findClassFragment.getFilterHolder();
      Bundle arguments = timeRangeDialogFragment.getArguments();
      int afterHour = arguments.getInt(TimeRangeDialogArgument.START_AFTER_HOUR);
      int afterMinute = arguments.getInt(TimeRangeDialogArgument.START_AFTER_MINUTE);
      int beforeHour = arguments.getInt(TimeRangeDialogArgument.START_BEFORE_HOUR);
      int beforeMinute = arguments.getInt(TimeRangeDialogArgument.START_BEFORE_MINUTE);
      // Replaces any earlier start time range filter.
      filterHolder.startTimeRange = new StartTimeRangeFilter(afterHour, afterMinute, beforeHour, beforeMinute);

      findClassFragment.showLoading();

      // now try to run the locate
      findClassFragment.locateParties();

    }

  }

  /**
   * Declares no onClick, so a click runs the one inherited from ButtonOnClickListener.
   */
  private static class NegativeButtonOnClickListener extends ButtonOnClickListener {

    private NegativeButtonOnClickListener(TimeRangeDialogFragment timeRangeDialogFragment) {
      super(timeRangeDialogFragment);
    }

  }

  /**
   * Holds the range dialog weakly, so a click after the dialog is gone does nothing.
   */
  private static class StartBoundaryOnClickListener implements View.OnClickListener {

    private final WeakReference<TimeRangeDialogFragment> _fragmentReference;
    private final TimeBoundaryDialogFragment.Recipe _recipe;

    StartBoundaryOnClickListener(TimeRangeDialogFragment timeRangeDialogFragment,
                                 TimeBoundaryDialogFragment.Recipe recipe) {
      _fragmentReference = new WeakReference<TimeRangeDialogFragment>(timeRangeDialogFragment);
      _recipe = recipe;
    }

    private boolean _hasFragment() {
      return null != _fragmentReference && null != _fragmentReference.get();
    }

    private TimeRangeDialogFragment _getFragment() {
      return _fragmentReference.get();
    }

    private Bundle _buildArguments() {
      if (_hasFragment()) {
        // Cloned so the recipe is added only to the boundary dialog's copy, leaving this dialog's
        // arguments without it.
        Bundle bundle = (Bundle) _getFragment().getArguments().clone();
        bundle.putSerializable(TimeBoundaryDialogArgument.RECIPE, _recipe);
        return bundle;
      }
      return null;
    }

    @Override
    public void onClick(View v) {

      Bundle arguments = _buildArguments();
      if (! _hasFragment() || null == arguments) {
        return;
      }

      TimeRangeDialogFragment timeRangeDialogFragment = _getFragment();
      // _buildArguments is called again here, giving the boundary dialog a fresh copy; the one
      // built above is used only for the null check.
      TimeBoundaryDialogFragment timeBoundaryDialogFragment = TimeBoundaryDialogFragment.newInstance(_buildArguments());
      timeBoundaryDialogFragment.show(timeRangeDialogFragment.getFragmentManager(), "time boundary");
      // The boundary dialog is shown through the range dialog's FragmentManager before the range
      // dialog is dismissed. On return, a new range dialog is created from the boundary dialog's
      // arguments.
      timeRangeDialogFragment.dismiss();

    }
  }

}
