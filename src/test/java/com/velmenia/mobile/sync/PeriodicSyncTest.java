package com.velmenia.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.services.SyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The periodic sync that SyncService runs through the job manager (issue 17). */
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

        // the system runs the service the app started on reaching the main screen; its timer
        // fires after the sign-in reply's session.timeout.sync (300 s)
        Intent started = null;
        for (Intent each : shadowOf(phone.app()).getAllStartedServices()) {
            if (each.getComponent() != null && SyncService.class.getName().equals(each.getComponent().getClassName())) {
                started = each;
            }
        }
        assertNotNull("the app started no SyncService", started);
        ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        phone.waitMs(300);
        assertEquals("Pump P-04 clogged", LockedWorkorder.getMaybeUpdatedWorkorder(131).getFTitle());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(phone.waitFor(() -> "Pump P-04 clogged - intake cleared".equals(LockedWorkorder.getMaybeUpdatedWorkorder(131).getFTitle()), 20000));
        assertTrue(LockedWorkorder.getMaybeUpdatedWorkorder(131).isLockedReadonly());
        assertTrue(phone.toasts().toString(), phone.toasts().stream().anyMatch(t -> t.startsWith("Nuovi dati per i wo offline")));
        sync.destroy();
    }
}
