/*
 * Starts and stops the work on a workorder by swiping its row, both with the network on and off,
 * and checks the server's record. The start time is compared with the "REC" line of the row and
 * with the last entry of the server's time log. While offline, a start is kept in the app's
 * request queue, a Realm table that the test counts. It must be sent and emptied once the network
 * is back.
 */
package com.velmenia.mobile.workorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmenia.mobile.models.realm.APIQueue;

import io.realm.Realm;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.Json;

/** Start and stop of the work on a workorder, online and offline. */
public class StartStopTest extends ListTest {

    private int alice() {
        // The account code the server's time records are keyed by.
        return server.store().accountByName("alice").code;
    }

    private Long workingSince(int code) {
        // Null while the server records no running work for alice on that workorder; otherwise the
        // start time in seconds.
        return server.store().workorders().workingSince(code, alice());
    }

    private int queued() {
        // The default Realm is opened for each count and closed in finally, so polling in waitFor
        // does not pile up open instances.
        Realm realm = Realm.getDefaultInstance();
        try {
            return APIQueue.all(realm).size();
        } finally {
            realm.close();
        }
    }

    /** The "Locked at / REC" line of the row that shows that title. */
    private String rowDate(String title) {
        // While the list reloads the title can be missing; an empty string keeps waitFor polling
        // instead of failing.
        if (!phone.has(title)) {
            return ""; // the list is reloading
        }
        android.view.View row = phone.find(title);
        // Climbs from the title up to its row's swipe container, so the date found is that row's
        // own. The title must sit inside such a row, as the walk has no other stop.
        while (row.getId() != com.velmenia.mobile.R.id.swipe) {
            row = (android.view.View) row.getParent();
        }
        TextView date = row.findViewById(com.velmenia.mobile.R.id.tvDate);
        return date.isShown() ? date.getText().toString() : "";
    }

    private static String shown(long seconds) {
        // Seconds are turned into milliseconds and formatted to the minute in the default time
        // zone, so the expected text holds only the minute of "since".
        return new SimpleDateFormat("dd/MM/yyyy - HH:mm").format(new Date(seconds * 1000L));
    }

    @Test
    public void startWithAnActivityAndStopAreRecordedByTheServer() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");

        phone.swipeAction("Pump P-04 clogged", "rec_stop");
        waitForView("Overtime");
        phone.tap("Overtime");
        // The start reaches the server only after an activity is chosen; "since" is read once it
        // exists.
        assertTrue(phone.waitFor(() -> workingSince(131) != null, 10000));
        long since = workingSince(131);
        assertTrue(phone.screen(), phone.waitFor(() -> rowDate("Pump P-04 clogged").equals("REC - Working from " + shown(since)), 10000));
        List<JsonObject> log = server.store().timeLog();
        // The last log entry is the newest start, and the test expects the activity "Overtime" to
        // be recorded as "2".
        assertEquals("2", Json.str(log.get(log.size() - 1), "activity"));

        phone.swipeAction("Pump P-04 clogged", "rec_stop");
        assertTrue(phone.waitFor(() -> workingSince(131) == null, 10000));
        assertTrue(phone.waitFor(() -> rowDate("Pump P-04 clogged").isEmpty(), 10000));
        log = server.store().timeLog();
        // The stop time is in seconds like "since"; it can equal it when both fall in the same
        // second.
        assertTrue(Json.longVal(log.get(log.size() - 1), "stop", 0) >= since);
    }

    @Test
    public void startWhileOfflineIsQueuedAndSentWhenTheNetworkIsBack() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");

        devices.network(false);
        phone.swipeAction("Pump P-04 clogged", "rec_stop");
        waitForView("Standard");
        phone.tap("Standard");
        assertTrue(phone.waitFor(() -> queued() == 1, 5000));
        assertTrue(phone.screen(), phone.waitFor(() -> rowDate("Pump P-04 clogged").startsWith("REC - Working from"), 5000));
        // Offline, the row already shows the start while the server has none yet.
        assertNull(workingSince(131));

        devices.network(true);
        // Once online, the queued request must reach the server and leave the queue; both are
        // required together.
        assertTrue(phone.waitFor(() -> workingSince(131) != null && queued() == 0, 10000));
        List<JsonObject> log = server.store().timeLog();
        assertEquals("1", Json.str(log.get(log.size() - 1), "activity"));
        long since = workingSince(131);
        assertTrue(phone.screen(), phone.waitFor(() -> rowDate("Pump P-04 clogged").equals("REC - Working from " + shown(since)), 10000));
    }
}
