/*
 * Locks workorders onto the phone and gives them back by swiping their rows, and checks the stub
 * server's lock, the workorder fields and the copies in the phone's Realm after each step. A lock
 * is done once the server holds it, the copy exists and the "LOCKED (n)" tab label counts it.
 * Changes made to a locked copy stay on the phone until the release uploads them, unless undo
 * drops them first. Other tests cover a lock refused because another user holds it, read-only
 * copies, locking from the children screen, and workorders created offline that are sent once the
 * network is back.
 */
package com.velmenia.mobile.workorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;

import org.junit.Test;

import stubserver.ItemStore;
import stubserver.Json;

/** Locking workorders for offline work, and giving them back. */
public class WorkorderLockTest extends ListTest {

    private int user(String name) {
        return server.store().accountByName(name).code;
    }

    private ItemStore.Lock lockOf(int code) {
        // Null when no one holds a lock on that workorder on the server.
        return server.store().workorders().lockOf(code);
    }

    /** Signs alice in and locks "Pump P-04 clogged" (131) from its row. */
    private void lockPumpP04() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");
        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        // All three must hold at once: the server's lock, the phone's copy and the tab count. The
        // server alone may be ahead of the screen.
        assertTrue(phone.screen(), phone.waitFor(() -> lockOf(131) != null && LockedWorkorder.get(131) != null
                && phone.has("LOCKED (1)"), 10000));
        // Waits for the progress dialog of the lock to close, so the caller's next swipe acts on a
        // settled screen.
        waitForSpinner();
    }

    @Test
    public void lockKeepsACopyOnThePhoneAndListsItInTheLockedTab() {
        lockPumpP04();
        assertEquals(user("alice"), lockOf(131).user);
        // The stored copy carries its form, so it can be opened without the server.
        assertTrue(LockedWorkorder.get(131).getObjJSON().contains("workorder_form"));
        // The row of a locked workorder shows its date line.
        waitForView("tvDate");

        phone.tap("LOCKED (1)");
        waitForList("rvLocked", 1, "Pump P-04 clogged");
    }

    @Test
    public void lockedTabSearchesItsCopiesOnThePhone() {
        lockPumpP04();
        phone.swipeAction("Pump P-02 greasing", "lock_unlock");
        waitForView("LOCKED (2)");
        phone.tap("LOCKED (2)");
        waitForList("rvLocked", 2, "Pump P-02 greasing");

        phone.menu("icTextSearch");
        phone.type("search_src_text", "greasing");
        phone.imeAction("search_src_text", android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitForList("rvLocked", 1, "Pump P-02 greasing");
    }

    @Test
    public void lockHeldByAnotherUserIsRefused() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");
        // bruno takes it after alice's list was loaded
        server.store().workorders().lock(131, user("bruno"), ItemStore.EDIT, server.store().now());

        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        waitForToast("Locked by another user");
        assertNull(LockedWorkorder.get(131));
        assertEquals(user("bruno"), lockOf(131).user);
        // The refusal leaves no copy, and the tab count stays at zero.
        assertTrue(phone.has("LOCKED (0)"));
    }

    @Test
    public void releaseWithoutChangesUnlocksOnTheServer() {
        lockPumpP04();

        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        assertTrue(phone.screen(), phone.waitFor(() -> lockOf(131) == null && LockedWorkorder.get(131) == null
                && phone.has("LOCKED (0)"), 10000));
    }

    @Test
    public void phaseChangedOnTheLockedCopyIsUploadedWithTheRelease() {
        lockPumpP04();

        phone.swipeAction("Pump P-04 clogged", "phases");
        waitForView("Closed");
        assertTrue(phone.has("In progress"));
        // The offered phases are the exits of the copy's current phase.
        assertFalse("not an exit of phase Open", phone.has("Suspended"));
        phone.tap("Closed");
        assertTrue(phone.waitFor(() -> LockedWorkorder.get(131).isUpdated(), 5000));
        waitForSpinner();
        // The phase change lives only on the phone's copy; the server still holds phase 1.
        assertEquals(1, (int) Json.intVal(server.store().workorders().get(131), "f_phase_id"));

        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        assertTrue(phone.screen(), phone.waitFor(() -> lockOf(131) == null && LockedWorkorder.get(131) == null, 10000));
        // The release uploads the changed copy, so the server now holds phase 4.
        assertEquals(4, (int) Json.intVal(server.store().workorders().get(131), "f_phase_id"));
    }

    @Test
    public void phaseOfAnUnlockedWorkorderOffersTheServersExitsAndIsSavedAtOnce() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Seal kit replacement");

        // 129 is "In progress": the server's exits are "Suspend" and "Close"
        phone.swipeAction("Seal kit replacement", "phases");
        waitForView("Suspend");
        assertTrue(phone.has("Close"));
        assertFalse(phone.has("Resume"));
        phone.tap("Suspend");
        // An unlocked workorder's phase is saved on the server at once, and no lock or copy is
        // made for it. The test expects phase 3 after "Suspend".
        assertTrue(phone.screen(), phone.waitFor(() -> Json.intVal(server.store().workorders().get(129), "f_phase_id") == 3
                && lockOf(129) == null && LockedWorkorder.get(129) == null, 10000));
    }

    @Test
    public void undoDropsTheLocalChange() {
        lockPumpP04();
        phone.swipeAction("Pump P-04 clogged", "phases");
        waitForView("Closed");
        phone.tap("Closed");
        assertTrue(phone.waitFor(() -> LockedWorkorder.get(131).isUpdated(), 5000));
        waitForSpinner();

        phone.swipeAction("Pump P-04 clogged", "undo");
        assertTrue(phone.waitFor(() -> !LockedWorkorder.get(131).isUpdated(), 5000));
        waitForSpinner();
        // Undo clears the local change but keeps the server's lock.
        assertNotNull(lockOf(131));

        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        assertTrue(phone.waitFor(() -> lockOf(131) == null, 10000));
        // With the change dropped, the release leaves the server's phase at 1.
        assertEquals(1, (int) Json.intVal(server.store().workorders().get(131), "f_phase_id"));
    }

    /** Signs alice in and searches the workorders for that text. */
    private void search(String text, String title) {
        // "title" null in waitForList accepts any row, so the first page of 10 is only awaited
        // before the search. The search must then leave exactly one row with the title.
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        phone.menu("icTextSearch");
        phone.type("search_src_text", text);
        phone.imeAction("search_src_text", android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitForList("rvAll", 1, title);
    }

    @Test
    public void rowWithAPopupRunsItsScriptOnTheServerWhenConfirmed() {
        search("F-10", "Replace filter F-10");

        // A tap on this row opens a confirmation popup instead of the form.
        phone.tap("Replace filter F-10");
        waitForView("Close this work order now?");
        phone.tap("YES");
        // After "YES", the server sets phase 4 without any lock or copy being made.
        assertTrue(phone.screen(), phone.waitFor(() -> Json.intVal(server.store().workorders().get(115), "f_phase_id") == 4
                && lockOf(115) == null && LockedWorkorder.get(115) == null, 10000));
    }

    @Test
    public void readOnlyWorkorderIsKeptAsACopyWithoutALockAndDropped() {
        search("Archived", "Archived inspection");

        // The same swipe keeps a read-only copy: the phone holds it, and no lock is taken on the
        // server.
        phone.swipeAction("Archived inspection", "lock_readonly");
        assertTrue(phone.screen(), phone.waitFor(() -> LockedWorkorder.get(120) != null, 10000));
        assertNull(lockOf(120));
        assertTrue(LockedWorkorder.get(120).getWorkorder(120).isLockedReadonly());
        waitForSpinner();

        // A second swipe of the same action drops the read-only copy.
        phone.swipeAction("Archived inspection", "lock_readonly");
        assertTrue(phone.screen(), phone.waitFor(() -> LockedWorkorder.get(120) == null, 10000));
    }

    @Test
    public void parentShownWithItsChildrenIsLockedFromItsOptions() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        // Each scroll loads the next page: 10, then 20, then 22 rows. The parent row is on the
        // last page.
        phone.scroll("rvAll");
        waitForList("rvAll", 20, null);
        phone.scroll("rvAll");
        waitForList("rvAll", 22, null);
        phone.scroll("rvAll");
        phone.swipeAction("Quarterly maintenance P-01", "show_children");
        phone.waitForActivity(com.velmenia.mobile.views.activities.main.ItemDetail.class, 5000);
        // The children screen lists the parent's two children.
        waitForList("rvDetail", 2, "Check motor bearings");

        phone.menu("nav_options");
        waitForView("Lock");
        assertTrue(phone.has("Start"));
        // the sheet keeps its workorder's options when the phone is turned
        phone.rotate();
        waitForView("Lock");
        // "Lock" from the sheet locks the parent itself, not a child.
        phone.tap("Lock");
        assertTrue(phone.screen(), phone.waitFor(() -> lockOf(111) != null && LockedWorkorder.get(111) != null, 10000));
        assertEquals(user("alice"), lockOf(111).user);
    }

    @Test
    public void workorderCreatedOfflineWaitsInTheLockedTabAndIsSentWhenTheNetworkIsBack() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        devices.network(false);
        createOffline("Corrective", "Valve V-9 stuck");
        // Offline, the new workorder is kept as a copy in the Locked tab, which offers to send it.
        phone.tap("LOCKED (1)");
        waitForList("rvLocked", 1, null);
        assertTrue(phone.screen(), phone.has("unlockWorkorders"));

        devices.network(true);
        // Once online, the copy is created on the server and then dropped from the phone.
        assertTrue(phone.screen(), phone.waitFor(() -> created("Valve V-9 stuck") != null && LockedWorkorder.all().isEmpty(), 10000));
        // The test expects the "Corrective" choice to be stored as type 16.
        assertEquals(16, (int) Json.intVal(created("Valve V-9 stuck"), "f_type_id"));
        waitForView("LOCKED (0)");
    }

    /** Creates a workorder of the type with the title on the form, while offline. */
    private void createOffline(String type, String title) {
        // Starts on the main screen with its new-workorder button and ends there after the save,
        // so calls can follow one another.
        phone.tap("newWorkorder");
        waitForView(type);
        phone.tap(type);
        phone.waitForActivity(WorkorderForm.class, 5000);
        phone.type("simpleEditTextCell", title);
        phone.menu("form_save");
        phone.waitForActivity(MainActivity.class, 5000);
    }

    @Test
    public void workorderCreatedOfflineThatTheServerRefusesStaysLockedWhenTheOthersAreSent() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        devices.network(false);
        createOffline("Corrective", "Valve V-9 stuck");
        createOffline("Preventive", "Pump P-09 service");
        // the server no longer knows the preventive type, so it refuses that workorder
        com.google.gson.JsonArray types = Json.arrOf(server.store().types(), "t_workorders");
        // Drops the type the test sets up as "Preventive" from the server's list, so the second
        // upload is refused.
        for (int i = 0; i < types.size(); i++) {
            if (Json.intVal(types.get(i).getAsJsonObject(), "f_id", 0) == 17) {
                types.remove(i);
            }
        }

        devices.network(true);
        // The accepted workorder is sent, and exactly one copy, the refused one, stays on the
        // phone.
        assertTrue(phone.screen(), phone.waitFor(() -> created("Valve V-9 stuck") != null && LockedWorkorder.all().size() == 1, 10000));
        // The copy left is the refused one and still holds its unsent title.
        assertTrue(LockedWorkorder.all().get(0).getUpdatedJSON().contains("Pump P-09 service"));
        assertNull(created("Pump P-09 service"));
    }

    private com.google.gson.JsonObject created(String title) {
        // Returns the first match, or null when none; duplicates are not checked here.
        for (com.google.gson.JsonObject item : server.store().workorders().all()) {
            if (title.equals(Json.str(item, "f_title"))) {
                return item;
            }
        }
        return null;
    }
}
