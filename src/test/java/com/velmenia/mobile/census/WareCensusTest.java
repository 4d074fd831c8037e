package com.velmenia.mobile.census;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velmenia.mobile.views.activities.form.CensusFormActivity;
import com.velmenia.mobile.views.activities.form.PickTableItemActivity;
import com.velmenia.mobile.views.activities.form.WareCensusActivity;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import stubserver.Json;

/**
 * The census of a ware's children: "Pump P-01" (201) has 205 Motor M-01, 206 Impeller
 * I-01 and 207 Seal kit S-01 to check; they are found by the camera scanner, an NFC tag or the
 * handheld's readers, or marked by hand, and the saved census goes to the server.
 */
public class WareCensusTest extends ListTest {

    /** Signs alice in and opens the census of "Pump P-01" from its row. */
    private void openCensus() {
        signIn("alice", "alice123");
        phone.menu("Assets");
        waitForList("rvAll", 9, "Pump P-01");
        phone.swipeAction("Pump P-01", "census");
        phone.waitForActivity(WareCensusActivity.class, 10000);
        waitForView("In progress (3)");
        // scanning is offered once the wares table is on the phone
        assertTrue(phone.waitFor(() -> phone.find("qrSearch").isEnabled(), 20000));
    }

    /** Marks the row's child missing by hand (its second swipe action). */
    private void markMissing(String title) {
        phone.swipeAction(title, "action_2");
    }

    /** Closes the scanner and saves the census: the screen closes once the server took it. */
    private void save() {
        phone.menu("close");
        phone.menu("Save");
        phone.waitForActivity(MainActivity.class, 10000);
    }

    private JsonObject ware(int code) {
        return server.store().wares().get(code);
    }

    private int status(int code) {
        return Json.intVal(ware(code), "fc_inventory_status");
    }

    private JsonObject wareTitled(String title) {
        for (JsonObject item : server.store().wares().all()) {
            if (title.equals(Json.str(item, "f_title"))) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void scannedChildrenAreFoundAndTheSavedCensusComesBack() {
        openCensus();
        phone.menu("qrSearch");
        devices.permissions(true);
        waitForView("zxing_barcode_surface");
        devices.scan("QR-205");
        waitForView("Checked (1)");
        waitForToast("Item found by its code");
        devices.nfc("04A1B2C3", null);
        waitForToast("This tag is not in a valid format.");
        devices.nfc("04A1B2C3", "NFC-206");
        waitForView("Checked (2)");
        markMissing("Seal kit S-01");
        waitForView("Checked (3)");

        save();
        assertEquals(2, status(205));
        assertEquals(2, status(206));
        assertEquals(3, status(207));
        assertNull(server.store().wares().lockOf(201));

        // a new census of the ware starts from what the server keeps
        phone.swipeAction("Pump P-01", "census");
        phone.waitForActivity(WareCensusActivity.class, 10000);
        waitForView("In progress (0)");
        phone.tap("Checked (3)");
        waitForView("Missing");
        assertTrue(phone.has("Found"));
    }

    @Test
    public void unknownTagIsListedAsUnknownAndKeptWhenDescribed() {
        openCensus();
        devices.nfc("04A1B2C3", "NFC-777");
        waitForView("In progress (4)");
        assertTrue(phone.has("Unknown"));

        phone.swipeAction("Unknown", "action_1");
        phone.waitForActivity(WareForm.class, 10000);
        phone.type("simpleEditTextCell", "Valve V-9");
        phone.menu("form_save");
        phone.waitForActivity(WareCensusActivity.class, 10000);
        waitForView("Checked (1)");
        markMissing("Motor M-01");
        markMissing("Impeller I-01");
        markMissing("Seal kit S-01");
        waitForView("Checked (4)");
        phone.menu("Save");
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject valve = wareTitled("Valve V-9");
        assertNotNull(valve);
        assertEquals("NFC-777", Json.str(valve, "f_nfc_code"));
        assertEquals(201, (int) Json.intVal(valve, "fc_parent_code"));
        assertEquals(6, (int) Json.intVal(valve, "fc_inventory_status"));
    }

    @Test
    public void handheldReadersAndAPickedComponentMakeTheCensus() {
        devices.model("ALR-H450");
        openCensus();
        phone.menu("Scan RFID");
        // the census reads every tag, however weak
        devices.rfid("E20000000205:-70");
        waitForView("Checked (1)");
        waitForToast("Item found by its tag");
        phone.menu("close");
        phone.menu("qrSearch");
        devices.scan("QR-206");
        waitForView("Checked (2)");

        // a component found here that belongs elsewhere (Filter F-10 of AHU-01) is added by pick
        phone.tap("fab");
        phone.waitForActivity(CensusFormActivity.class, 5000);
        phone.tap("Pick the component found here");
        phone.waitForActivity(PickTableItemActivity.class, 5000);
        phone.tap("Filter F-10");
        phone.waitForActivity(WareCensusActivity.class, 10000);
        waitForView("Checked (3)");
        markMissing("Seal kit S-01");
        waitForView("Checked (4)");
        phone.menu("Save");
        phone.waitForActivity(MainActivity.class, 10000);

        assertEquals(2, status(205));
        assertEquals(2, status(206));
        assertEquals(3, status(207));
        assertEquals(6, status(214));
        assertEquals(201, (int) Json.intVal(ware(214), "fc_parent_code"));
    }
}
