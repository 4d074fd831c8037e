package com.velmenia.mobile.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.views.activities.form.OCRScan;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import stubserver.Json;

/**
 * Text read from a picture into a form's text field: the "Serial number" field of
 * "Motor M-01 overheating" (123) has the camera button; the picture goes to the server, whose OCR
 * (tesseract) answers the text.
 */
public class OcrTest extends ListTest {

    /**
     * A picture as the camera sees a plate held upright: white, with the text big and black across
     * the middle, where the screen's frame is.
     */
    private File plate(String text) throws Exception {
        BufferedImage image = new BufferedImage(640, 940, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 940);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(text, (640 - g.getFontMetrics().stringWidth(text)) / 2, 492);
        g.dispose();
        File file = File.createTempFile("plate", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    private void openOcrOfTheSerialNumber() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        phone.tap("Motor M-01 overheating");
        phone.waitForActivity(WorkorderForm.class, 10000);
        phone.tap("visionImageButton");
        phone.waitForActivity(OCRScan.class, 5000);
        devices.permissions(true);
    }

    @Test
    public void textOnThePictureFillsTheField() throws Exception {
        openOcrOfTheSerialNumber();
        devices.camera(plate("SN 4711"));
        phone.tap("scanTextButton");
        phone.waitForActivity(WorkorderForm.class, 30000);
        assertTrue(phone.screen(), phone.has("SN 4711"));

        phone.menu("form_save");
        waitForToast("Work order saved");
        assertEquals("SN 4711", Json.str(server.store().workorders().get(123), "fc_wo_serial"));
        assertEquals("Motor M-01 overheating", Json.str(server.store().workorders().get(123), "f_title"));
    }

    @Test
    public void pictureWithoutTextIsReportedAndAnotherCanBeTaken() throws Exception {
        openOcrOfTheSerialNumber();
        devices.camera(plate(""));
        phone.tap("scanTextButton");
        waitForToast("Non è stato trovato alcun risultato");
        assertTrue(phone.top() instanceof OCRScan);
        assertTrue(phone.find("scanTextButton").isEnabled());

        devices.camera(plate("AB 1234"));
        phone.tap("scanTextButton");
        phone.waitForActivity(WorkorderForm.class, 30000);
        assertTrue(phone.screen(), phone.has("AB 1234"));
    }
}
