/*
 * Robolectric tests of the check-in history reached from My Account. The first test checks class
 * 901 in through the API, finds the history row in the account list by its label, and clicks it.
 * It then inspects the only row of the history list: date, place, instructor, the title's laid-out
 * width and the check-in button. The second test checks that a user without Facebook gets no
 * history row at all.
 */
package com.meldetor.commerce.android.checkin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.meldetor.commerce.android.R;
import com.meldetor.commerce.android.activity.CheckInActivity;
import com.meldetor.commerce.android.activity.ContentActivity;
import com.meldetor.commerce.android.activity.checkinhistory.CheckinHistoryActivity;
import com.meldetor.commerce.android.api.ZumbaApiHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;

/** The check-in history from My Account. */
public class HistoryTest extends CheckinTestCase {

    /**
     * Opens the content screen on the My Account screen id, which builds the account list the
     * tests search.
     */
    private ContentActivity myAccount() {
        return open(ContentActivity.class, new Intent(app, ContentActivity.class)
                .putExtra(ContentActivity.KEY_CONTENT_SCREEN_ID, ContentActivity.SCREEN_MY_ACCOUNT));
    }

    /** A Facebook user's "Check-in History" row lists the check-ins, with a check-in button while the class is on. */
    @Test
    public void historyListsCheckInsOfFacebookUser() throws Exception {
        signIn("demo", "demo1234", "100001");
        classToday(true);
        // Creates the single check-in the history must list, before My Account is opened.
        call(r -> ZumbaApiHelper.getInstance().checkinClass(r, "901"));
        ContentActivity account = myAccount();
        ListView rows = (ListView) account.findViewById(R.id.account_list);
        // Each row is built through the adapter and matched by its label text, so the row's
        // position in the list does not matter.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (hasText(row, app.getString(R.string.account_checkin_history))) {
                rows.performItemClick(row, i, i);
            }
        }
        final CheckinHistoryActivity history = openNext(account, CheckinHistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.checkin_history_list);
        // The history loads asynchronously, so this waits until an adapter exists and holds
        // exactly the one check-in.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        // Ordinal suffix: days 10 to 19 give "th" through day / 10 == 1, as do days ending in 0 or
        // 4 to 9; otherwise day % 10 - 1 indexes st, nd, rd. Day 22 gives 22 / 10 = 2 and 22 % 10
        // = 2, so "nd"; day 12 gives 12 / 10 = 1, so "th".
        String suffix = day / 10 == 1 || day % 10 > 3 || day % 10 == 0 ? "th" : new String[] {"st", "nd", "rd"}[day % 10 - 1];
        // Joins month name, day and suffix with ", yyyy", then upper-cases in English to match how
        // the row shows the date.
        String date = new SimpleDateFormat("MMMM d", Locale.ENGLISH).format(today.getTime()) + suffix
                + new SimpleDateFormat(", yyyy", Locale.ENGLISH).format(today.getTime());
        assertTrue(hasText(row, date.toUpperCase(Locale.ENGLISH)));
        assertTrue(hasText(row, "NOON HALL\u00a01 Test St, Miami, FL"));
        assertTrue(hasText(row, "Ivy Now"));
        // The class keeps its width beside the check-in button while the delete button is gone.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        assertTrue(row.findViewById(R.id.class_title).getWidth() > 100);
        // The class from classToday(true) is on, so the row's check-in button must start
        // CheckInActivity.
        row.findViewById(R.id.button_checkin).performClick();
        awaitStarted(history, CheckInActivity.class.getName());
    }

    /** Without a Facebook account My Account has no history row. */
    @Test
    public void noHistoryRowWithoutFacebook() throws Exception {
        signIn("demo", "demo1234", null);
        ListView rows = (ListView) myAccount().findViewById(R.id.account_list);
        // Every row is checked, so the history label appears nowhere in the account list.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            assertFalse(hasText(rows.getAdapter().getView(i, null, rows), app.getString(R.string.account_checkin_history)));
        }
    }
}
