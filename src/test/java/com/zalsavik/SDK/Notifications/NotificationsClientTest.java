/*
 * Exercises each NotificationsClient call against path-specific answers, checking the HTTP method
 * and body sent, the ids returned in order, and which of them are marked as the first of their
 * day. The second test maps every failure to one of two user messages: NET for no connection or an
 * unusable server address, OOPS for an answer that can't be parsed as expected.
 */
package com.zalsavik.SDK.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.zalsavik.SDK.SdkTestBase;
import com.zalsavik.driverapp.model.Logger;

import org.json.JSONObject;
import org.junit.Test;

public class NotificationsClientTest extends SdkTestBase {
    private static final String NET = "Please verify you are connected to the internet", OOPS = "Oops! Something went wrong";

    /**
     * Builds one notification with a nested message whose title is T followed by the id.
     */
    private static String notif(int id, String time) {
        return "{\"id\":" + id + ",\"timestamp\":\"" + time + "\",\"message\":{\"title\":\"T" + id + "\",\"message\":\"M\"}}";
    }

    private NotificationsClient client() throws Exception {
        return new NotificationsClient(new Logger(), prefs(), conf(""));
    }

    private NotifResult ok() throws Exception {
        NotifResult r = result();
        assertTrue(r.message, r.success);
        return r;
    }

    /**
     * Renders the ids in order, each followed by * when marked first of its day, with a trailing
     * space.
     */
    private String flags(NotifResult r) {
        String s = "";
        for (int i = 0; i < r.notifcations.size(); i++)
            s += r.notifcations.get(i).id + (r.notifcations.get(i).isDayFirst ? "*" : "") + " ";
        return s;
    }

    @Test
    public void allUnreadMarkOneMarkAll() throws Exception {
        NotificationsClient c = client();
        // Two notifications on one day, followed on the next line by two on the next day.
        String day = "[" + notif(1, "2020-03-01T09:00:00Z") + "," + notif(2, "2020-03-01T14:00:00Z") + ",";
        answer("/v1/notifications", day + notif(3, "2020-03-02T09:00:00Z") + "," + notif(4, "2020-03-02T10:00:00Z") + "]");
        c.getAllMessages(collect());
        NotifResult all = ok();
        // The full list marks no day-firsts, while the unread list below marks the first of each
        // day.
        assertEquals("1 2 3 4 ", flags(all));
        assertEquals("T3", all.notifcations.get(2).title);
        assertEquals("GET", next("/v1/notifications").getMethod());

        answer("/v1/notifications/unread", day + notif(3, "2020-03-02T09:00:00Z") + "]");
        c.getUnreadMessages(collect());
        assertEquals("1* 2 3* ", flags(ok()));

        answer("/v1/notifications/read", "[" + notif(2, "2020-03-01T14:00:00Z") + "]");
        c.setReadMessage(new NotifRequest(new JSONObject().put("id", 1)), collect());
        RecordedRequest read = next("/v1/notifications/read");
        assertEquals("POST", read.getMethod());
        assertEquals(1, body(read).getInt("id"));
        // The read call returns the answer's list, and that list is unmarked too, even though 2 is
        // alone on its day.
        assertEquals("2 ", flags(ok()));

        answer("/v1/notifications/read", "[]");
        c.setAllAsReadMessages(collect());
        // Marking all as read posts a body without an id.
        assertFalse(body(next("/v1/notifications/read")).has("id"));
        assertEquals("", flags(ok()));
    }

    @Test
    public void failuresBecomeMessages() throws Exception {
        NotificationsClient c = client();
        // One timestamp that can't be parsed fails the whole unread result with OOPS.
        answer("/v1/notifications/unread", "[" + notif(1, "2020-03-01T09:00:00Z") + "," + notif(2, "yesterday") + "]");
        c.getUnreadMessages(collect());
        NotifResult bad = result();
        assertFalse(bad.success);
        assertEquals(OOPS, bad.message);
        disconnect("/v1/notifications/unread");
        c.getUnreadMessages(collect());
        assertEquals(NET, this.<NotifResult>result().message);
        disconnect("/v1/notifications");
        c.getAllMessages(collect());
        assertEquals(NET, this.<NotifResult>result().message);
        // An unusable server address is reported the same way as a dropped connection.
        new NotificationsClient(new Logger(), prefs(), conf("").put("serverUrl", "nowhere")).getAllMessages(collect());
        assertEquals(NET, this.<NotifResult>result().message);
        // An object where a list is expected gives OOPS.
        answer("/v1/notifications", "{\"error\":1}");
        c.getAllMessages(collect());
        assertEquals(OOPS, this.<NotifResult>result().message);
        disconnect("/v1/notifications/read");
        c.setReadMessage(new NotifRequest(new JSONObject().put("id", 1)), collect());
        assertEquals(NET, this.<NotifResult>result().message);
        answer("/v1/notifications/read", "<html>");
        c.setAllAsReadMessages(collect());
        assertEquals(OOPS, this.<NotifResult>result().message);
    }
}
