/*
 * Robolectric tests on SDK 35 check the models' static helpers against the default Realm. They
 * cover the APIQueue start/stop queue, LockedWorkorder and LockedWare rows, OfflineJSON, and
 * TableItem rows written by SerializationUtils. Each test saves through the helpers, then reads
 * back through the same helpers or through a Realm instance it opens and closes itself. The
 * private builders at the end make unsaved model objects with just the fields the helpers key on.
 * The Realm outlives a single test, so the @Before method empties it first, and the last test
 * checks that this same wipe clears every table the others fill.
 */
package com.velmenia.mobile.models.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.APIQueueType;
import com.velmenia.mobile.network.calls.ApiQueue;
import com.velmenia.mobile.utils.SerializationUtils;
import com.velmenia.mobile.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;

/**
 * The local store the offline jobs rest on, through the models' own helpers: the
 * start/stop queue, locked workorders and wares, stored JSON and downloaded table rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalStorageTest {

    @Before
    public void emptyStore() {
        // the store lives as long as the process: start each test from the sign-out wipe
        ApplicationController.deleteAllRealmObjects();
    }

    @Test
    public void queueKeepsEverySaveAndReplaysOldestFirst() {
        // Saves timestamps 300, 100, 200 and 300, and all() and allDescending() sort them by
        // timestamp whatever the save order. Code 110 has entries at 300, 100 and 300 and is
        // expected to report 300. Code 999 has none and gives null, and the newest entry is a
        // START.
        APIQueue late = queued(APIQueueType.START, 110, 300);
        APIQueue.save(late);
        APIQueue.save(queued(APIQueueType.STOP, 110, 100));
        APIQueue.save(queued(APIQueueType.START, 111, 200));
        APIQueue.save(late); // no primary key: the same entry saved twice is queued twice
        late.setTimestamp(50); // the queue holds what was saved, not the caller's object

        Realm realm = Realm.getDefaultInstance();
        // The values are copied into plain Integer lists before the Realm is closed, since managed
        // Realm objects can't be read after close().
        List<Integer> ascending = timestamps(APIQueue.all(realm));
        List<Integer> descending = timestamps(APIQueue.allDescending(realm));
        realm.close();

        assertEquals(List.of(100, 200, 300, 300), ascending);
        assertEquals(List.of(300, 300, 200, 100), descending);
        assertEquals(Integer.valueOf(300), APIQueue.storedWorkorderTimestamp(110));
        assertEquals(Integer.valueOf(200), APIQueue.storedWorkorderTimestamp(111));
        assertNull(APIQueue.storedWorkorderTimestamp(999));
        assertEquals(APIQueueType.START.getValue(), ApiQueue.getLastStartOrStop());
    }

    @Test
    public void lockingAgainUpdatesTheOneRowAndKeepsTheLocalEdit() {
        LockedWorkorder.lock(workorder(110, "Pump leaking"));
        LockedWorkorder.update(110, "{\"f_title\":\"Pump leaking - seal replaced\"}");
        LockedWorkorder.lock(workorder(110, "Pump P-01 leaking")); // the server's newer copy

        // Locking code 110 again keeps a single row. The original JSON takes the server's copy,
        // while the local edit made by update() stays on top of it.
        assertEquals(1, LockedWorkorder.all().size());
        assertTrue(LockedWorkorder.get(110).getOriginalJSON().contains("Pump P-01 leaking"));
        assertEquals("Pump leaking - seal replaced", LockedWorkorder.getMaybeUpdatedWorkorder(110).getFTitle());

        // undo() discards the local edit, so the merged view falls back to the newer original
        // title.
        LockedWorkorder.undo(110);
        assertEquals("Pump P-01 leaking", LockedWorkorder.getMaybeUpdatedWorkorder(110).getFTitle());

        // helpers that change a lock create none for a code that is not held
        LockedWorkorder.update(999, "{\"f_title\":\"x\"}");
        LockedWorkorder.start(999, new Date());
        assertNull(LockedWorkorder.get(999));

        // start() and stop() set and clear the working date on the existing row without adding or
        // removing a lock.
        LockedWorkorder.start(110, new Date(1700000000000L));
        assertEquals(new Date(1700000000000L), LockedWorkorder.get(110).getLastWorkingDate());
        LockedWorkorder.stop(110);
        assertNull(LockedWorkorder.get(110).getLastWorkingDate());
        assertEquals(1, LockedWorkorder.all().size());
    }

    @Test
    public void unlockDeletesOnlyThatRow() {
        LockedWorkorder.lock(workorder(110, "Pump P-01 leaking"));
        LockedWorkorder.lock(workorder(112, "Chiller alarm"));
        LockedWare.lock(ware(401));
        LockedWare.lock(ware(402));

        // Each unlock removes one code from its own table, and the other workorder and ware stay.
        LockedWorkorder.unlock(110);
        LockedWare.unlock(401);

        assertNull(LockedWorkorder.get(110));
        assertNotNull(LockedWorkorder.get(112));
        assertEquals(1, LockedWorkorder.all().size());
        assertNull(LockedWare.get(401));
        assertEquals(Integer.valueOf(1), LockedWare.count());
        // A code whose lock was removed no longer counts as saved offline.
        assertFalse(LockedWorkorder.isSavedOffline(110));
    }

    @Test
    public void censusIsReadyOnlyWhenNoChildIsStillToCount() {
        LockedWare.lock(ware(401));
        LockedWare.update(401, "{\"f_title\":\"Pump P-01\"}");

        // Child 402 still has status 1, so the ware is not ready.
        LockedWare.saveChildren(401, "[{\"f_code\":402,\"fc_inventory_status\":1},{\"f_code\":403,\"fc_inventory_status\":2}]");
        assertFalse(LockedWare.isReadyForPutCensus(401));

        // The second list replaces the first. With 402 now at status 2, every child is at 2 and
        // the census is ready.
        LockedWare.saveChildren(401, "[{\"f_code\":402,\"fc_inventory_status\":2},{\"f_code\":403,\"fc_inventory_status\":2}]");
        assertTrue(LockedWare.isReadyForPutCensus(401));
        // Saving children adds no LockedWare rows, so the count stays 1.
        assertEquals(Integer.valueOf(1), LockedWare.count());

        // A code with no lock is not ready.
        assertFalse(LockedWare.isReadyForPutCensus(999));
    }

    @Test
    public void storedJsonAndTableRowsAreReplacedByTheirKey() throws Exception {
        // Both helpers write under the type key PHASES, so the second replaces the first and one
        // row remains.
        Utils.storeOfflineJSON("{\"v\":1}", "PHASES");
        SerializationUtils.storeOfflineJSON("{\"v\":2}", "PHASES");
        Realm realm = Realm.getDefaultInstance();
        assertEquals("{\"v\":2}", OfflineJSON.getByType(realm, "PHASES").getJson());
        assertEquals(1, realm.where(OfflineJSON.class).count());
        realm.close();

        // These are per-table maps from f_title to field1, keyed by the lowercase table name and
        // type id 7. The rows below rely on them to put the title into field1.
        ApplicationController.getPreferences().edit()
                .putString("table_selectors_7_custom_fields_map", "{\"f_title\":\"field1\"}")
                .putString("table_systems_7_custom_fields_map", "{\"f_title\":\"field1\"}").commit();
        // The same f_code 12 saved twice under SELECTORS keeps one row with the later title, and
        // SYSTEMS gets its own row, so there are two rows in all.
        SerializationUtils.serializeTableItem(row(12, "Valve"), "SELECTORS", "7");
        SerializationUtils.serializeTableItem(row(12, "Valve DN50"), "SELECTORS", "7");
        SerializationUtils.serializeTableItem(row(12, "Cooling"), "SYSTEMS", "7");

        realm = Realm.getDefaultInstance();
        assertEquals(2, realm.where(TableItem.class).count());
        // Rows are looked up by the lowercase type and by the code as a string.
        TableItem selector = realm.where(TableItem.class).equalTo("type", "selectors").equalTo("f_code", "12").findFirst();
        realm.close();
        assertEquals("Valve DN50", selector.getField1());
    }

    @Test
    public void signOutWipeEmptiesEveryTable() {
        APIQueue.save(queued(APIQueueType.START, 110, 100));
        LockedWorkorder.lock(workorder(110, "Pump P-01 leaking"));
        LockedWare.lock(ware(401));
        Utils.storeOfflineJSON("{}", "PHASES");

        ApplicationController.deleteAllRealmObjects();

        Realm realm = Realm.getDefaultInstance();
        assertTrue(APIQueue.all(realm).isEmpty());
        assertNull(OfflineJSON.getByType(realm, "PHASES"));
        realm.close();
        assertTrue(LockedWorkorder.all().isEmpty());
        assertEquals(Integer.valueOf(0), LockedWare.count());
        assertNull(APIQueue.storedWorkorderTimestamp(110));
    }

    /**
     * Builds an unsaved queue entry; nothing is stored until APIQueue.save is called.
     */
    private static APIQueue queued(APIQueueType type, int fCode, int timestamp) {
        APIQueue queue = new APIQueue();
        queue.setApiType(type.getValue());
        queue.setWorkorderFCode(fCode);
        queue.setTimestamp(timestamp);
        return queue;
    }

    private static List<Integer> timestamps(List<APIQueue> queue) {
        List<Integer> out = new ArrayList<>();
        for (APIQueue each : queue) {
            out.add(each.getTimestamp());
        }
        return out;
    }

    private static Workorder workorder(int fCode, String title) {
        Workorder workorder = new Workorder();
        workorder.setFCode(fCode);
        workorder.setFTitle(title);
        workorder.setFTypeId(16);
        return workorder;
    }

    private static Ware ware(int fCode) {
        Ware ware = new Ware();
        ware.setFCode(fCode);
        ware.setFTitle("Ware " + fCode);
        return ware;
    }

    /**
     * f_code is an Integer here, while f_type_id is the string 7, matching the type id argument
     * and the preference keys.
     */
    private static HashMap<String, Object> row(int fCode, String title) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("f_code", fCode);
        row.put("f_type_id", "7");
        row.put("f_title", title);
        return row;
    }
}
