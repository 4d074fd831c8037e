package com.velmenia.mobile.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import stubserver.Json;

public class ScanFieldsTest extends ListTest {

    /** Signs alice in and opens "Motor M-01 overheating" (123, a corrective with scan fields). */
    private void openMotorWorkorder() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        phone.tap("Motor M-01 overheating");
        phone.waitForActivity(WorkorderForm.class, 10000);
    }

    private String saved(String bind) {
        return Json.str(server.store().workorders().get(123), bind);
    }

    @Test
    public void scannedCodeFillsTheQrField() {
        openMotorWorkorder();
        phone.tap("Tag code");
        devices.permissions(true);
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        devices.scan("SN-4711");
        phone.waitForActivity(WorkorderForm.class, 5000);
        phone.menu("form_save");
        phone.waitMs(3000);
        System.out.println(phone.screen());
        System.out.println(phone.toasts());
        System.out.println(server.store().workorders().get(123));
    }

    @Test
    public void rfidOnTheHandheld() {
        devices.model("ALR-H450");
        openMotorWorkorder();
        phone.tap("RFID tag");
        phone.waitMs(300);
        System.out.println(phone.screen());
        devices.rfid("E200001111:-45");
        phone.waitMs(300);
        devices.rfid("E200002222:-35");
        phone.waitMs(300);
        System.out.println(phone.screen());
        phone.menu("form_save");
        phone.waitMs(3000);
        System.out.println(phone.toasts());
        System.out.println(server.store().workorders().get(123));
    }
}
