package com.velmenia.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.models.realm.LockedWorkorder;

import org.junit.Test;

import java.time.Duration;

/** The periodic sync that SyncService runs through the job manager. */
public class PeriodicSyncTest extends AppTest {

    @Test
    public void aSyncRunRefreshesTheReadOnlyLockedWorkorderFromTheServer() {
        JsonObject onServer = server.store().workorders().get(131);
        onServer.addProperty("f_editability", 0); // the user may only read it
        signIn("alice", "alice123");
        assertTrue(phone.waitFor(() -> phone.has("Pump P-04 clogged"), 10000));
        phone.swipeAction("Pump P-04 clogged", "lock_readonly");
        assertTrue(phone.waitFor(() -> LockedWorkorder.get(131) != null, 10000));

        onServer.addProperty("f_title", "Pump P-04 clogged - intake cleared");
        onServer.addProperty("f_timestamp", server.store().now());

        // SyncService, started by the app on reaching the main screen, syncs when its timer ends:
        // after the sign-in reply's session.timeout.sync (300 s), counted from the sign-in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
        phone.waitMs(300);
        assertEquals("Pump P-04 clogged", LockedWorkorder.getMaybeUpdatedWorkorder(131).getFTitle());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(phone.waitFor(() -> "Pump P-04 clogged - intake cleared".equals(LockedWorkorder.getMaybeUpdatedWorkorder(131).getFTitle()), 20000));
        assertTrue(LockedWorkorder.getMaybeUpdatedWorkorder(131).isLockedReadonly());
        assertTrue(phone.toasts().toString(), phone.toasts().stream().anyMatch(t -> t.startsWith("Nuovi dati per i wo offline")));
    }
}
