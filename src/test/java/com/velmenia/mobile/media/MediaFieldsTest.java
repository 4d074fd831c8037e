package com.velmenia.mobile.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;

import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.views.activities.form.SignatureViewActivity;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.FileStore;
import stubserver.Json;

/**
 * Form fields with media: a signature drawn on the pad, a photo from the camera and a
 * file from the system picker go up to the server and their ids land in the form's values; a
 * stored file opens in a viewer. The phone's GPS fix, through Play services' fused location
 *, lands in the Position field. The fields are in the Report group of a corrective
 * workorder.
 */
public class MediaFieldsTest extends ListTest {

    /** Signs alice in, locks "Pump P-04 clogged" (131, corrective) from its row and opens its form. */
    private void openLockedWorkorder() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");
        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        assertTrue(phone.screen(), phone.waitFor(() -> LockedWorkorder.get(131) != null && phone.has("LOCKED (1)"), 10000));
        phone.tap("Pump P-04 clogged");
        phone.waitForActivity(WorkorderForm.class, 10000);
    }

    /** The latest file uploaded for that field, or null. */
    private FileStore.StoredFile uploaded(String bind) {
        FileStore.StoredFile found = null;
        for (FileStore.StoredFile file : server.store().files().all()) {
            if (bind.equals(file.fBind)) {
                found = file;
            }
        }
        return found;
    }

    /** Waits until a file for that field is on the server and its id is the field's value. */
    private FileStore.StoredFile waitForUpload(String bind) {
        assertTrue(phone.screen() + phone.toasts(), phone.waitFor(() -> uploaded(bind) != null
                && String.valueOf(uploaded(bind).id).equals(String.valueOf(Session.getCurrentFormValues().get(bind))), 10000));
        return uploaded(bind);
    }

    @Test
    public void signatureDrawnOnThePadIsUploadedAndSavedWithTheWorkorder() {
        openLockedWorkorder();
        phone.tap("Customer signature");
        devices.permissions(true);
        phone.tap("upload");
        phone.waitForActivity(SignatureViewActivity.class, 5000);
        phone.draw("signaturePad");
        phone.menu("Signing completed");
        phone.waitForActivity(WorkorderForm.class, 5000);

        FileStore.StoredFile signature = waitForUpload("fc_wo_signature");
        assertEquals("image/png", signature.contentType);
        assertEquals("signature", signature.fType);

        phone.menu("form_save");
        assertTrue(phone.waitFor(() -> Integer.valueOf(signature.id).equals(
                Json.intVal(server.store().workorders().get(131), "fc_wo_signature")), 10000));
    }

    @Test
    public void blankPadIsNotSavedAsASignature() {
        openLockedWorkorder();
        phone.tap("Customer signature");
        devices.permissions(true);
        phone.tap("upload");
        SignatureViewActivity pad = phone.waitForActivity(SignatureViewActivity.class, 5000);

        // nothing drawn yet
        phone.menu("Signing completed");
        phone.waitMs(1500);
        assertSame(pad, phone.top());

        // drawn, then wiped off
        phone.draw("signaturePad");
        phone.menu("Remove");
        phone.menu("Signing completed");
        phone.waitMs(1500);
        assertSame(pad, phone.top());
        assertTrue(server.store().files().all().isEmpty());
    }

    @Test
    public void photoTakenWithTheCameraIsUploaded() throws Exception {
        File picture = new File(phone.app().getCacheDir(), "pump.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        openLockedWorkorder();
        phone.tap("Photo");
        devices.permissions(true);
        phone.tap("photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.external.get(phone.external.size() - 1).getAction());
        devices.pick(picture);

        FileStore.StoredFile photo = waitForUpload("fc_wo_photo");
        assertEquals("image/jpeg", photo.contentType);
        assertEquals("image", photo.fType);
    }

    @Test
    public void fileFromThePickerIsUploadedAndOpensInAViewer() throws Exception {
        byte[] content = "%PDF-1.4 service report of pump P-04".getBytes(StandardCharsets.US_ASCII);
        File report = new File(phone.app().getCacheDir(), "report.pdf");
        Files.write(report.toPath(), content);
        openLockedWorkorder();
        phone.tap("Document");
        devices.permissions(true);
        phone.tap("upload");
        devices.pick(report);

        FileStore.StoredFile stored = waitForUpload("fc_wo_document");
        assertArrayEquals(content, stored.bytes);
        assertEquals("application/pdf", stored.contentType);

        // "open" downloads it and hands it to a viewer
        phone.tap("Document");
        phone.tap("open");
        assertTrue(phone.screen(), phone.waitFor(() -> Intent.ACTION_VIEW.equals(phone.external.get(phone.external.size() - 1).getAction()), 10000));
        Intent view = phone.external.get(phone.external.size() - 1);
        assertEquals("application/pdf", view.getType());
        try (InputStream in = phone.app().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    public void gpsFixFillsThePositionAndIsSavedWithTheWorkorder() {
        openLockedWorkorder();
        phone.tap("Position");
        devices.permissions(true);
        devices.gps(43.7696, 11.2558);

        assertTrue(phone.screen(), phone.waitFor(() -> "43.7696".equals(Session.getCurrentFormValues().get("fc_latitude"))
                && "11.2558".equals(Session.getCurrentFormValues().get("fc_longitude")), 10000));
        waitForSpinner();

        phone.menu("form_save");
        assertTrue(phone.waitFor(() -> "43.7696".equals(Json.str(server.store().workorders().get(131), "fc_latitude"))
                && "11.2558".equals(Json.str(server.store().workorders().get(131), "fc_longitude")), 10000));
    }
}
