/*
 * Exercises the assets list screen against the stub server's wares. Paging, pull-to-refresh, text
 * search, the filter screen and the barcode scanner each end back on the list, and the test checks
 * row counts and titles there. The tab header shows the server's total count, which can exceed the
 * rows loaded so far. A workorder code scanned here is refused with a toast and leaves the list
 * unchanged.
 */
package com.velmenia.mobile.wares;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velmenia.mobile.views.activities.form.FilterActivity;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.ItemDetail;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

/** The assets module's list: pages, refresh, search, filter, scan, children. */
public class WaresListTest extends ListTest {

    /** Signs alice in and opens the assets module from the drawer. */
    private void openAssets() {
        signIn("alice", "alice123");
        phone.menu("Assets");
        waitForList("rvAll", 9, "Pump P-01");
    }

    @Test
    public void listShowsTheServersTotalPagesOnScrollAndRefreshes() {
        // Adds copies of ware 213 with codes 291 to 293, so the server holds 9 + 3 = 12 wares.
        for (int i = 1; i <= 3; i++) {
            JsonObject ware = server.store().wares().get(213).deepCopy();
            ware.addProperty("f_code", 290 + i);
            ware.addProperty("f_title", "Valve V-" + i);
            ware.addProperty("f_qr_code", "QR-29" + i);
            server.store().wares().put(ware);
        }
        signIn("alice", "alice123");
        phone.menu("Assets");
        // The first page shows 10 rows, while the tab header already reports the server's total of
        // 12.
        waitForList("rvAll", 10, "Pump P-01");
        waitForView("ALL (12)");

        // Scrolling loads the next page, which holds the remaining 2 rows.
        phone.scroll("rvAll");
        waitForList("rvAll", 12, null);

        // After the title changes in the server store, a pull refresh reloads from the first page,
        // so the list is back to 10 rows with the new title.
        server.store().wares().get(201).addProperty("f_title", "Pump P-01 (main)");
        phone.pull("swipeRefreshLayout");
        waitForList("rvAll", 10, "Pump P-01 (main)");
    }

    @Test
    public void textSearchFiltersTheListOnTheServer() {
        openAssets();

        phone.menu("icTextSearch");
        // The search runs only on the IME search action, and just one ware matches "boiler".
        phone.type("search_src_text", "boiler");
        phone.imeAction("search_src_text", android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitForList("rvAll", 1, "Boiler B-01");
        waitForView("ALL (1)");
    }

    @Test
    public void filterNarrowsTheListAndClearingItShowsAllAgain() {
        openAssets();

        phone.menu("icSearch");
        phone.waitForActivity(FilterActivity.class, 5000);
        // "hvac" typed into the filter form's text cell narrows the list to 3 rows, and the
        // clear-filters icon appears.
        phone.type("simpleEditTextCell", "hvac");
        phone.tap("applyFilters");
        phone.waitForActivity(MainActivity.class, 5000);
        waitForList("rvAll", 3, "Chiller CH-01");
        assertTrue(phone.has("icDeleteFilters"));

        // Clearing the filters restores all 9 rows.
        phone.menu("icDeleteFilters");
        waitForList("rvAll", 9, "Pump P-01");
    }

    @Test
    public void scannedWareCodeFiltersTheList() {
        openAssets();

        phone.menu("icCamera");
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        // The scanned asset code filters the list to the single ware that carries it.
        devices.scan("QR-206");
        phone.waitForActivity(MainActivity.class, 5000);
        waitForList("rvAll", 1, "Impeller I-01");
    }

    @Test
    public void scannedWorkorderCodeIsNoAsset() {
        openAssets();

        phone.menu("icCamera");
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        devices.scan("WO-127");
        phone.waitForActivity(MainActivity.class, 5000);
        // A workorder's code gives a toast and leaves the unfiltered list of 9 rows.
        waitForToast("This code is not an asset");
        waitForList("rvAll", 9, "Pump P-01");
    }

    @Test
    public void childrenOfAWareOpenInTheDetail() {
        openAssets();

        // The children of Pump P-01 open in the detail screen, which lists 3 rows.
        phone.swipeAction("Pump P-01", "show_children");
        phone.waitForActivity(ItemDetail.class, 5000);
        waitForList("rvDetail", 3, "Motor M-01");
    }
}
