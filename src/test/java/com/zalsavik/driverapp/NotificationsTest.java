/*
 * Loads unread notifications into a list that has a day header above the first entry of each day,
 * checks how times are formatted, and checks that tapping the header bar closes the screen. item
 * builds one unread entry whose title and text are T and M followed by its id, with the timestamp
 * in DateTime's ISO form.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavik.driverapp.activity.NotificationsActivity;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsTest extends AppTestBase {

    private static String item(int id, DateTime time) {
        return "{\"id\":" + id + ",\"timestamp\":\"" + time + "\",\"is_read\":false,"
                + "\"message\":{\"title\":\"T" + id + "\",\"message\":\"M" + id + "\"}}";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unreadListHeadsEachDayAndFormatsTimesThenCloses() throws Exception {
        // Two entries are from today, at 11:30 and 09:05, and one is from two days earlier, listed
        // newest first.
        DateTime late = new DateTime().withTime(11, 30, 0, 0), early = late.withTime(9, 5, 0, 0);
        DateTime older = early.minusDays(2);
        answer("/v1/notifications/unread", "[" + item(1, late) + "," + item(2, early) + "," + item(3, older) + "]");
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.notif_list);
        // The adapter is only set once the answer has been handled.
        waitFor(() -> list.getAdapter() != null);
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++)
            rows[i] = list.getAdapter().getView(i, null, list);
        assertEquals("T1", text(rows[0], R.id.notifTitle));
        assertEquals("M1", text(rows[0], R.id.notifText));
        // Entries from today show only the hour and minute.
        assertEquals("11:30", text(rows[0], R.id.notifDate));
        assertEquals(late.toString(DateTimeFormat.fullDate()), text(rows[0], R.id.dateTitleText));
        // The second row has the same day as the first, so its header is hidden.
        assertEquals(View.GONE, rows[1].findViewById(R.id.dateTitle).getVisibility());
        assertEquals("09:05", text(rows[1], R.id.notifDate));
        assertEquals(View.VISIBLE, rows[2].findViewById(R.id.dateTitle).getVisibility());
        // An older entry shows its date and time in the short style.
        assertEquals(older.toString(DateTimeFormat.shortDateTime()), text(rows[2], R.id.notifDate));

        ((ViewGroup) list.getParent()).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
