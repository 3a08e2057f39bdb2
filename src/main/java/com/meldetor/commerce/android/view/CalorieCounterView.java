package com.meldetor.commerce.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.utility.CheckinHelper;

/**
 * Shows a count as a row of inflated digit views, one per character, built once in the
 * constructor.
 */
public class CalorieCounterView extends LinearLayout {

    // Preferred number of digits to display the count.
    private static final int LEAST_MIN_DIGITS = 6;

    // Use the thin digit style for all counts too big to fit in a normal, fixed-width view.
    private static final int THIN_DIGIT_THRESHOLD = 9;

    // Char used to pad short numbers for a minimal number of digits.
    private static final String PLACEHOLDER = " ";

    // The number of calories to be displayed.
    private long mCount;

    public CalorieCounterView (Context context) {
        super(context, null);
        setupCounter(context);
    }

    public CalorieCounterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupCounter(context);
    }

    @SuppressLint("NewApi")
	public CalorieCounterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupCounter(context);
    }

    private void setupCounter(Context context) {
        // Retrieve the total amount of calories donated.
        fetchCount();

        // Initialize.
        Resources res = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        String strCount = String.valueOf(mCount);
        int numDigits = strCount.length();
        // Over nine digits the thin style is used and no padding is added.
        boolean useThin = numDigits > THIN_DIGIT_THRESHOLD;

        // If we need to display a minimum number of digits, pad the String.
        if (!useThin) {
            // One to six digits pad to six, seven to nine pad to nine; e.g. 1234 becomes "  1234"
            // and 1234567 becomes "  1234567".
            int minDigits = numDigits > LEAST_MIN_DIGITS
                                ? THIN_DIGIT_THRESHOLD
                                : LEAST_MIN_DIGITS;
            int extraDigitsNeeded = minDigits - numDigits;
            for (int i = 0; i < extraDigitsNeeded; i++)
                strCount = PLACEHOLDER + strCount;
            // The loop must cover the placeholder characters as well.
            numDigits = minDigits;
        }

        // Digit width depends on the digit style.
        int digitWidth = (int)res.getDimension(useThin
                                                   ? R.dimen.calorie_counter_thin_digit_width
                                                   : R.dimen.calorie_counter_digit_width);

        // Draw each digit individually.
        for (int i = 0; i < numDigits; i++)
        {

            // Inflate the view.
            View viewDigit = inflater.inflate(R.layout.view_counter_digit, this, false);

            // Grab children and reference them.
            View imgOverlay = viewDigit.findViewById(R.id.imgOverlay);
            // Inflated with this as parent but not attached, so its params are LinearLayout ones,
            // as the cast below requires.
            TextView txtDigit = (TextView)viewDigit.findViewById(R.id.txtDigit);

            // Set the width for this digit.
            LayoutParams lpDigit = (LayoutParams)viewDigit.getLayoutParams();

            // If we're not at the first index, include a left margin. If the next index is groupable,
            // we use that margin; otherwise, we use the basic digit margin.
            if (i != 0) {
                // Counts digits to the right of i; a group margin goes before 2, 5, 8 of them,
                // e.g. "123 456". The last two digits give -1 and -2, never 0.
                boolean isGroupOffset = (((numDigits - 1) - i) - 2) % 3 == 0;
                int dimenId = isGroupOffset
                                ? R.dimen.calorie_counter_digit_group_offset
                                : R.dimen.calorie_counter_digit_offset;
                int leftMargin = (int)res.getDimension(dimenId);
                lpDigit.leftMargin = leftMargin;
            }

            // Set the width, which differs for thin characters.
            lpDigit.width = digitWidth;
            viewDigit.setLayoutParams(lpDigit);

            // Set the digit.
            txtDigit.setText(String.valueOf(strCount.charAt(i)));

            // Apply the appropriate background for the container and overlay.
            if (useThin) {
                txtDigit.setBackgroundResource(R.drawable.gcd_counter_thin_bg);
                imgOverlay.setBackgroundResource(R.drawable.gcd_counter_thin_overlay);
            }
            else {
                txtDigit.setBackgroundResource(R.drawable.gcd_counter_bg);
                imgOverlay.setBackgroundResource(R.drawable.gcd_counter_overlay);
            }

            // Add the view.
            addView(viewDigit);

        }

    }

    private void fetchCount() {
        // Upper bound for the count: 10^12, so at most twelve digits are shown.
        double max = Math.pow(10, 12);

        // The fetched total is then capped at 999,999,999,999, twelve digits; a double holds that
        // value exactly.
        mCount = CheckinHelper.getTotalCaloriesDonated();

        // Clamp the count below the upper bound.
        mCount = (long)Math.min(mCount, max - 1);
    }

    public long getCount() {
        return mCount;
    }

    public void setCount(long count) {
        // Only stores the value; digits already drawn are not rebuilt.
        mCount = count;
    }
}
