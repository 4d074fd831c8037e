package com.velmenia.mobile.scan;

import com.velmenia.mobile.views.activities.form.OCRScan;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

public class OcrTest extends ListTest {

    private File picture(String text) throws Exception {
        BufferedImage img = new BufferedImage(640, 940, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 940);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        int w = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (640 - w) / 2, 470 + 22);
        g.dispose();
        File file = File.createTempFile("plate", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(img, "png", file);
        return file;
    }

    @Test
    public void explore() throws Exception {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        phone.tap("Motor M-01 overheating");
        phone.waitForActivity(WorkorderForm.class, 10000);
        android.view.View b = phone.find("visionImageButton");
        android.view.View row = b;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (android.view.View) row.getParent();
        Object holder = ((androidx.recyclerview.widget.RecyclerView) row.getParent()).getChildViewHolder(row);
        System.out.println("button shown=" + b.isShown() + " holder " + holder.getClass().getSimpleName() + " fBind=" + org.robolectric.util.ReflectionHelpers.getField(holder, "fBind") + " hint=" + ((android.widget.EditText) row.findViewById(com.velmenia.mobile.R.id.simpleEditTextCell)).getHint());
        phone.tap("visionImageButton");
        phone.waitForActivity(OCRScan.class, 5000);
        phone.waitMs(300);
        System.out.println("OCR for " + phone.top().getIntent().getStringExtra("f_bind"));
        devices.permissions(true);
        devices.camera(picture("SN 4711"));
        System.out.println(phone.screen());
        phone.tap("scanTextButton");
        phone.waitFor(() -> phone.top() instanceof WorkorderForm, 20000);
        System.out.println(phone.screen());
        System.out.println(phone.toasts());
        System.out.println(com.velmenia.mobile.utils.Session.getCurrentFormValues());
        phone.menu("form_save");
        phone.waitMs(3000);
        System.out.println(server.store().workorders().get(123));
    }
}
