/*
 * Drives the new ticket wizard through its tiles, using tapTile, tile and breadcrumb inherited
 * from WizardAppTest. Wares added at any level go into a cart, whose size is read from the badge.
 * The cart's form then saves one ticket, which the test checks in the server store: the ware codes
 * in the order they were added, and the level's properties. Attachment, image and link tiles are
 * checked through the downloaded file, or through the last intent the phone recorded in
 * phone.external. Scanning inside a level with a hook adds only matching wares, and back climbs
 * one level at a time.
 */
package com.velmenia.mobile.wizard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.activities.wizard.CartListItemsActivity;
import com.velmenia.mobile.views.activities.wizard.WizardNewActivity;
import com.velmenia.mobile.views.activities.wizard.WizardNewTicket;
import com.velmenia.mobile.views.activities.wizard.WizardPdfActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Documents;

/** The new (datagrid) wizard ("New ticket"): levels, cart, attachments, links, scan, ticket. */
public class NewWizardTest extends WizardAppTest {

    private void openNewWizard() {
        signIn("alice", "alice123");
        phone.menu("New ticket");
    }

    /** Opens the level of that tile, then adds the ware of the level to the cart and comes back. */
    private void addToCart(String ware) {
        // Waits until the level's breadcrumb ends with the ware's name, so "Add to the cart" is
        // tapped on that ware's level and not on the parent level.
        tapTile(ware);
        assertTrue(phone.waitFor(() -> phone.top() instanceof WizardNewActivity && breadcrumb().endsWith(ware), 5000));
        String before = cartBadge();
        tapTile("Add to the cart");
        // Waits for any change of the badge instead of a fixed count, then goes back to the parent
        // level for the next ware.
        assertTrue(phone.waitFor(() -> !cartBadge().equals(before), 5000));
        phone.back();
    }

    private String cartBadge() {
        // Returns "" when the badge view is absent, as it is for an empty cart; the refused-scan
        // test relies on this.
        return phone.has("cart_badge") ? String.valueOf(((TextView) phone.find("cart_badge_text")).getText()) : "";
    }

    @Test
    public void twoWaresInTheCartMakeOneTicket() {
        openNewWizard();
        tapTile("Plant room");
        phone.waitForActivity(WizardNewActivity.class, 5000);
        addToCart("Pump P-02");
        addToCart("Boiler B-01");
        // The two adds give a badge count of 2.
        assertTrue(phone.waitFor(() -> "2".equals(cartBadge()), 3000));

        phone.tap("wizardFabCart");
        phone.waitForActivity(CartListItemsActivity.class, 5000);
        assertTrue(phone.has("Pump P-02"));
        assertTrue(phone.has("Boiler B-01"));

        phone.menu("icFillInForm");
        phone.waitForActivity(WizardNewTicket.class, 5000);
        assertTrue(phone.waitFor(() -> phone.has("simpleEditTextCell"), 5000));
        phone.type("simpleEditTextCell", "Two pumps in the plant room");
        phone.menu("wizardTicketSave");
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject ticket = null;
        for (JsonObject w : server.store().workorders().all()) {
            if ("Two pumps in the plant room".equals(w.get("f_title").getAsString())) {
                // The loop fails on a second match, so the two cart wares must have produced
                // exactly one ticket.
                assertTrue("one ticket only", ticket == null);
                ticket = w;
            }
        }
        assertTrue("ticket on the server", ticket != null);
        List<Integer> wares = new ArrayList<>();
        for (JsonElement e : ticket.getAsJsonArray("_wares")) {
            wares.add(e.getAsInt());
        }
        // The ware codes keep the order they were added: Pump P-02 (202), then Boiler B-01 (204).
        assertEquals(List.of(202, 204), wares);
        // the properties of "Plant room" and the root's ticket form
        assertEquals("mechanical", ticket.get("f_category").getAsString());
        assertEquals("ticket_standard", ticket.get("fc_wizard_form").getAsString());
        assertEquals("Plant room", ticket.get("fc_wizard_path").getAsString());
    }

    @Test
    public void aWareSwipedOutOfTheCartLeavesIt() {
        openNewWizard();
        tapTile("Plant room");
        phone.waitForActivity(WizardNewActivity.class, 5000);
        addToCart("Pump P-02");
        addToCart("Boiler B-01");
        phone.tap("wizardFabCart");
        phone.waitForActivity(CartListItemsActivity.class, 5000);

        phone.swipeAction("Pump P-02", "delete");
        assertTrue(phone.waitFor(() -> !phone.has("Pump P-02"), 3000));
        assertTrue(phone.has("Boiler B-01"));

        phone.back();
        phone.waitForActivity(WizardNewActivity.class, 5000);
        assertTrue(phone.waitFor(() -> "1".equals(cartBadge()), 3000));
    }

    @Test
    public void aPdfTileOpensTheDownloadedManual() throws Exception {
        openNewWizard();
        tapTile("Pump safety manual");
        phone.waitForActivity(WizardNewActivity.class, 5000);
        tapTile("Open the PDF");
        // waitForActivity returns the viewer, whose intent carries the downloaded file's path.
        WizardPdfActivity viewer = phone.waitForActivity(WizardPdfActivity.class, 5000);

        File file = new File(viewer.getIntent().getStringExtra("filepath"));
        assertEquals("pump-safety-manual.pdf", file.getName());
        JsonObject manual = server.store().wizardNew().getAsJsonObject("attachments").getAsJsonObject("9001");
        List<String> lines = new ArrayList<>();
        manual.getAsJsonArray("lines").forEach(l -> lines.add(l.getAsString()));
        // The file's bytes must equal the PDF built from the title and lines of attachment 9001 in
        // the server's wizard data.
        assertArrayEquals(Documents.pdf(manual.get("title").getAsString(), lines), Files.readAllBytes(file.toPath()));

        // the viewer shows the document's page, not its "cannot be shown" text
        RecyclerView pages = (RecyclerView) phone.find("pdfPages");
        // Passes only when the viewer has rendered one page with an image, and the no-data view
        // stays hidden.
        assertTrue(phone.screen(), phone.waitFor(() -> pages.getChildCount() == 1
                && ((ImageView) pages.getChildAt(0)).getDrawable() != null, 3000));
        assertEquals(View.GONE, phone.find("pdfNoData").getVisibility());
    }

    @Test
    public void anImageTileShowsThePictureAndOpensItInAViewer() {
        openNewWizard();
        tapTile("Plant room plan");
        phone.waitForActivity(WizardNewActivity.class, 5000);
        // The image tile has an empty title, so it is looked up with ""; the test waits until its
        // picture has loaded.
        assertTrue(phone.waitFor(() -> tile("") != null && tile("").getImageView().getDrawable() != null, 5000));

        tapTile("");
        // The tap opens no screen of the app; the last external intent views the image through a
        // content URI.
        Intent view = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith("plant-room-plan.png"));
    }

    @Test
    public void aLinkTileOpensTheBrowser() {
        openNewWizard();
        tapTile("Help pages");

        // A link tile opens no level: it sends a view intent for the URL, and the main screen
        // stays on top.
        Intent browser = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example.com/requests", browser.getDataString());
        assertTrue(phone.top() instanceof MainActivity);
    }

    /** Opens the hooked "Pumps" level and scans that code through the QR item and the scanner screen. */
    private void scanInPumps(String code) {
        openNewWizard();
        tapTile("Pumps");
        phone.waitForActivity(WizardNewActivity.class, 5000);
        // Waits for the level's QR menu item to appear before using it.
        assertTrue(phone.waitFor(() -> phone.has("qrSearch"), 5000));
        phone.menu("qrSearch");
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        devices.scan(code);
        phone.waitForActivity(WizardNewActivity.class, 5000);
    }

    @Test
    public void aScannedPumpGoesIntoTheCart() {
        // QR-208 matches the hook of Pumps, so Pump P-03 goes into the cart and the badge reads 1.
        scanInPumps("QR-208");
        assertTrue(phone.waitFor(() -> "1".equals(cartBadge()), 5000));

        phone.tap("wizardFabCart");
        phone.waitForActivity(CartListItemsActivity.class, 5000);
        assertTrue(phone.has("Pump P-03"));
    }

    @Test
    public void aCodeOutsideTheHookIsRefused() {
        // QR-211 is outside the hook, so a toast refuses it and the cart stays empty, with no
        // badge.
        scanInPumps("QR-211");
        assertTrue(phone.waitFor(() -> "No item with this code".equals(phone.lastToast()), 5000));
        assertEquals("", cartBadge());
    }

    @Test
    public void backStepsUpALevel() {
        openNewWizard();
        tapTile("Plant room");
        phone.waitForActivity(WizardNewActivity.class, 5000);
        tapTile("Pump P-01");
        assertTrue(phone.waitFor(() -> phone.has("Motor M-01"), 5000));
        // The breadcrumb joins the level names with " » ".
        assertEquals("Plant room » Pump P-01", breadcrumb());

        // Each back removes one level: first back to Plant room, whose tiles return, then out of
        // the wizard to the main screen's root tiles.
        phone.back();
        assertTrue(phone.waitFor(() -> tile("Boiler B-01") != null, 5000));
        assertEquals("Plant room", breadcrumb());
        phone.back();
        phone.waitForActivity(MainActivity.class, 5000);
        assertTrue(phone.has("Help pages"));
    }
}
