package com.velmenia.mobile.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velmenia.mobile.R;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import stubserver.Json;

/**
 * Codes read into the app: the QR and RFID fields of a form, through the camera
 * scanner, an NFC tag or the Alien H450 handheld's readers, and the list search by the handheld's
 * scanner. "Motor M-01 overheating" (123) is a corrective workorder whose form has a "Tag code" QR
 * field and an "RFID tag" field.
 */
public class ScanFieldsTest extends ListTest {

    private void openMotorWorkorder() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        phone.tap("Motor M-01 overheating");
        phone.waitForActivity(WorkorderForm.class, 10000);
    }

    /** Saves the form; answers the workorder's field as the server then keeps it. */
    private String saved(String bind) {
        phone.menu("form_save");
        waitForToast("Work order saved");
        return Json.str(server.store().workorders().get(123), bind);
    }

    /** The card's label shows a field changed on the phone in orange. */
    private boolean shownModified(String label) {
        return ((TextView) phone.find(label)).getCurrentTextColor() == ContextCompat.getColor(phone.app(), R.color.orange);
    }

    @Test
    public void scannedCodeFillsTheQrFieldAndATagReplacesIt() {
        openMotorWorkorder();
        phone.tap("Tag code");
        devices.permissions(true);
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        devices.scan("SN-4711");
        phone.waitForActivity(WorkorderForm.class, 5000);
        assertTrue(shownModified("Tag code"));

        // a filled field offers to scan again: an NFC tag held to the scanner gives its id
        phone.tap("Tag code");
        phone.tap("scan_qr");
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        devices.nfc("04A1B2C3", null);
        phone.waitForActivity(WorkorderForm.class, 5000);
        assertEquals("04A1B2C3", saved("fc_wo_tag"));
    }

    @Test
    public void rfidReadOnTheHandheldFillsTheRfidField() {
        devices.model("ALR-H450");
        openMotorWorkorder();
        phone.tap("RFID tag");
        waitForView("RFID reader on: bring a tag close");
        // a tag farther than the field's reach (-40 dBm) is not taken
        devices.rfid("E200001111:-45");
        phone.waitMs(300);
        assertTrue(phone.has("RFID reader on: bring a tag close"));
        devices.rfid("E200002222:-35");
        assertTrue(phone.waitFor(() -> !phone.has("RFID reader on: bring a tag close"), 5000));
        assertTrue(shownModified("RFID tag"));
        assertEquals("E200002222", saved("fc_wo_rfid"));
        assertNull(Json.str(server.store().workorders().get(123), "fc_wo_tag"));
    }

    @Test
    public void handheldScannerSearchesTheList() {
        devices.model("ALR-H450");
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        phone.menu("icCamera");
        devices.scan("WO-127");
        waitForList("rvAll", 1, "Generator fuel leak");
        assertTrue(phone.has("Work orders"));
    }
}
