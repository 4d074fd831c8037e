/*
 * Covers the screen reached by scanning a ware's code from the workorders list, and new records
 * tied to wares. When the scanned ware has a single workorder, a question offers Start, Stop or
 * Open. When it has none, the screen offers to create one of a chosen type. When it has several, a
 * template matching its selectors can create another. A ware can also be created from the assets
 * screen. Every outcome is checked in the server store: the work timer, locks, and new records
 * with their type id and linked ware codes.
 */
package com.velmenia.mobile.wares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.activities.main.WorkordersByWareActivity;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import stubserver.Json;

/**
 * A ware's workorders (reached by scanning the ware's code on the workorders screen) and new
 * records for wares: a workorder for the scanned ware, a ware from the assets screen.
 */
public class WorkordersByWareTest extends ListTest {

    /**
     * Returns alice's account code, used to check who the timer or lock belongs to.
     */
    private int alice() {
        return server.store().accountByName("alice").code;
    }

    /** From the workorders list, scans a ware's code with the camera scanner. */
    private void scanWare(String code) {
        // Scans through the camera menu and scanner screen, then waits up to 10 s for the ware's
        // workorders screen.
        phone.menu("icCamera");
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        devices.scan(code);
        phone.waitForActivity(WorkordersByWareActivity.class, 10000);
    }

    /**
     * Returns the first record in that server table whose f_title equals the title, or null when
     * none matches.
     */
    private JsonObject created(String table, String title) {
        for (JsonObject item : server.store().items(table).all()) {
            if (title.equals(Json.str(item, "f_title"))) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void theOnlyWorkorderOfAWareIsStartedAndStoppedFromTheQuestion() {
        signIn("alice", "alice123");
        // The workorders list must be loaded first, because the scan starts from its menu.
        waitForList("rvAll", 10, null);

        scanWare("QR-204");
        // The ware with QR-204 has one workorder, so the screen asks at once and offers Start.
        waitForView("Start");
        assertTrue(titles("rvDetail").contains("Boiler yearly service"));
        phone.tap("Start");
        // A non-null working-since value shows the server started alice's time on workorder 113.
        assertTrue(phone.waitFor(() -> server.store().workorders().workingSince(113, alice()) != null, 10000));

        phone.back();
        phone.waitForActivity(MainActivity.class, 5000);
        // Scanning again after the start makes the question offer Stop instead of Start.
        scanWare("QR-204");
        waitForView("Stop");
        phone.tap("Stop");
        assertTrue(phone.waitFor(() -> server.store().workorders().workingSince(113, alice()) == null, 10000));
    }

    @Test
    public void theOnlyWorkorderOfAWareIsLockedAndOpenedFromTheQuestion() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        scanWare("QR-204");
        waitForView("Open");
        phone.tap("Open");
        phone.waitForActivity(WorkorderForm.class, 10000);
        // Open locks workorder 113 for alice on the server before the form appears.
        assertEquals(alice(), server.store().workorders().lockOf(113).user);
    }

    @Test
    public void aWareWithoutWorkordersOffersToCreateOneOfAType() {
        // Ware 299 is a copy of 213 with a new code, and no workorder refers to it, so the scan
        // leads to the offer to create one.
        JsonObject ware = server.store().wares().get(213).deepCopy();
        ware.addProperty("f_code", 299);
        ware.addProperty("f_title", "Pump P-09");
        ware.addProperty("f_qr_code", "QR-299");
        server.store().wares().put(ware);
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        scanWare("QR-299");
        waitForView("YES");
        phone.tap("YES");
        waitForView("Preventive");
        // Choosing Preventive gives the new workorder f_type_id 17, and it is linked only to ware
        // 299.
        phone.tap("Preventive");
        phone.waitForActivity(WorkorderForm.class, 10000);
        phone.type("simpleEditTextCell", "Pump P-09 first service");
        phone.menu("form_save");
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject workorder = created("WORKORDERS", "Pump P-09 first service");
        assertNotNull(workorder);
        assertEquals(17, (int) Json.intVal(workorder, "f_type_id"));
        assertEquals("[299]", workorder.get("_wares").toString());
    }

    @Test
    public void aWorkorderForAWareIsCreatedFromATemplateItsSelectorsMatch() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        scanWare("QR-201");
        // Ware 201 has 3 workorders, so no question appears and the list is shown with a new-item
        // action.
        waitForList("rvDetail", 3, null);
        phone.tap("newItem");
        waitForView("Standard check - pump");
        phone.tap("Standard check - pump");
        phone.waitForActivity(WorkorderForm.class, 10000);
        waitForView("Checklist for a pump inspection");
        phone.menu("form_save");
        phone.waitForActivity(MainActivity.class, 10000);

        // The template copies its title, and workorder 101 already has that title, so the loop
        // skips 101 and keeps the last other match.
        JsonObject workorder = null;
        for (JsonObject item : server.store().workorders().all()) {
            if ("Standard check - pump".equals(Json.str(item, "f_title")) && Json.intVal(item, "f_code") != 101) {
                workorder = item;
            }
        }
        assertNotNull(workorder);
        // The template yields type 16 and links the new workorder to the scanned ware 201.
        assertEquals(16, (int) Json.intVal(workorder, "f_type_id"));
        assertEquals("[201]", workorder.get("_wares").toString());
    }

    @Test
    public void aWareIsCreatedFromTheAssetsScreen() {
        signIn("alice", "alice123");
        phone.menu("Assets");
        waitForList("rvAll", 9, null);

        // On the assets screen this button creates a ware; the Component type is saved as
        // f_type_id 21.
        phone.tap("newWorkorder");
        waitForView("Component");
        phone.tap("Component");
        phone.waitForActivity(WareForm.class, 10000);
        phone.type("simpleEditTextCell", "Valve V-12");
        phone.menu("form_save");
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject ware = created("WARES", "Valve V-12");
        assertNotNull(ware);
        assertEquals(21, (int) Json.intVal(ware, "f_type_id"));
    }
}
