/*
 * Tests locking assets through the list's swipe actions against the stub server. Each test checks
 * both sides: the server store's lock and phase for a ware code, and the phone's LockedWare copy.
 * For a locked ware, a phase change stays on the phone until the release uploads it, so the server
 * phase moves from 1 to 2 only after the release, and stays at 1 after an undo. For an unlocked
 * ware, the change is saved on the server at once.
 */
package com.velmenia.mobile.wares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import stubserver.ItemStore;
import stubserver.Json;

/** Locking wares for offline work, changing their phase and giving them back. */
public class WareLockTest extends ListTest {

    /**
     * Returns the account code the server stores for that user name, used to compare lock owners.
     */
    private int user(String name) {
        return server.store().accountByName(name).code;
    }

    /**
     * Returns the server's lock record for that ware, or null when none is held; the tests rely on
     * null after a release.
     */
    private ItemStore.Lock lockOf(int code) {
        return server.store().wares().lockOf(code);
    }

    /**
     * Returns the phase id held in the server's copy of the ware.
     */
    private int phase(int code) {
        return Json.intVal(server.store().wares().get(code), "f_phase_id");
    }

    private void openAssets() {
        signIn("alice", "alice123");
        phone.menu("Assets");
        waitForList("rvAll", 9, "Chiller CH-01");
    }

    /** Locks "Chiller CH-01" (203) from its row. */
    private void lockChiller() {
        openAssets();
        phone.swipeAction("Chiller CH-01", "lock_unlock");
        // Waits for all three signs of the lock together: the server lock, the phone copy, and a
        // locked-tab count of 1.
        assertTrue(phone.screen(), phone.waitFor(() -> lockOf(203) != null && LockedWare.get(203) != null
                && phone.has("LOCKED (1)"), 10000));
        waitForSpinner();
    }

    @Test
    public void lockKeepsACopyOnThePhoneAndListsItInTheLockedTab() {
        lockChiller();
        assertEquals(user("alice"), lockOf(203).user);
        // The phone copy includes the ware form definition, which the locked copy needs for
        // offline editing.
        assertTrue(LockedWare.get(203).getObjJSON().contains("ware_form"));

        phone.tap("LOCKED (1)");
        waitForList("rvLocked", 1, "Chiller CH-01");
    }

    @Test
    public void lockHeldByAnotherUserIsRefused() {
        openAssets();
        // Places an EDIT lock for bruno directly in the server store after the list has loaded, so
        // the refusal comes from the server's answer to the swipe.
        server.store().wares().lock(203, user("bruno"), ItemStore.EDIT, server.store().now());

        phone.swipeAction("Chiller CH-01", "lock_unlock");
        waitForToast("Locked by another user");
        assertNull(LockedWare.get(203));
        assertEquals(user("bruno"), lockOf(203).user);
    }

    @Test
    public void releaseWithoutChangesUnlocksOnTheServer() {
        lockChiller();

        // The same lock_unlock action releases a ware that is already locked.
        phone.swipeAction("Chiller CH-01", "lock_unlock");
        assertTrue(phone.screen(), phone.waitFor(() -> lockOf(203) == null && LockedWare.get(203) == null
                && phone.has("LOCKED (0)"), 10000));
    }

    @Test
    public void phaseChangedOnTheLockedCopyIsUploadedWithTheRelease() {
        lockChiller();

        phone.swipeAction("Chiller CH-01", "phases");
        waitForView("Under maintenance");
        assertTrue(phone.has("Decommissioned"));
        phone.tap("Under maintenance");
        assertTrue(phone.screen(), phone.waitFor(() -> LockedWare.get(203).isUpdated(), 5000));
        waitForSpinner();
        // The server still has phase 1 here, because the chosen phase was written only to the
        // phone copy.
        assertEquals(1, phase(203));

        phone.swipeAction("Chiller CH-01", "lock_unlock");
        assertTrue(phone.screen(), phone.waitFor(() -> lockOf(203) == null && LockedWare.get(203) == null, 10000));
        // The release uploaded the changed copy, moving the server phase from 1 to 2.
        assertEquals(2, phase(203));
    }

    @Test
    public void undoDropsTheLocalChange() {
        lockChiller();
        phone.swipeAction("Chiller CH-01", "phases");
        waitForView("Decommissioned");
        phone.tap("Decommissioned");
        assertTrue(phone.waitFor(() -> LockedWare.get(203).isUpdated(), 5000));
        waitForSpinner();

        phone.swipeAction("Chiller CH-01", "undo");
        // Undo clears the copy's updated flag, so the release below sends no phase and the server
        // keeps 1.
        assertTrue(phone.screen(), phone.waitFor(() -> !LockedWare.get(203).isUpdated(), 5000));
        waitForSpinner();

        phone.swipeAction("Chiller CH-01", "lock_unlock");
        assertTrue(phone.waitFor(() -> lockOf(203) == null, 10000));
        assertEquals(1, phase(203));
    }

    @Test
    public void phaseOfAnUnlockedWareOffersTheServersExitsAndIsSavedAtOnce() {
        openAssets();

        // Pump P-02 is "Active": the server's exits are "Send to maintenance" and "Decommission"
        phone.swipeAction("Pump P-02", "phases");
        // The choices shown come from the server's exits for this ware's current phase.
        waitForView("Send to maintenance");
        assertTrue(phone.has("Decommission"));
        phone.tap("Send to maintenance");
        // Saved immediately: the server phase becomes 2 without any lock on the server or a copy
        // on the phone.
        assertTrue(phone.screen(), phone.waitFor(() -> phase(202) == 2 && lockOf(202) == null && LockedWare.get(202) == null, 10000));
    }
}
