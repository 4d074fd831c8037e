/*
 * Drives the workorders list on the main screen through user steps and checks the rows against the
 * test server's data: paging on scroll, pull-to-refresh, server-side text search, the filter
 * screen, barcode scans and the children of a workorder. Every test signs in and waits for the
 * first page of ten rows before it acts. Some tests edit the server's store, either before sign-in
 * or between two loads, so the app's next request sees the change.
 */
package com.velmenia.mobile.workorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.ItemDetail;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.activities.main.WorkordersByWareActivity;

import org.junit.Test;

/** The workorders module's list: pages, refresh, search, filter, scan, children. */
public class WorkordersListTest extends ListTest {

    @Test
    public void listLoadsTheNextPageOnScrollAndRefreshesFromTheFirst() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");

        phone.scroll("rvAll");
        // The first page holds ten rows, and scrolling to the end fetches a second page, so the
        // count grows to twenty.
        waitForList("rvAll", 20, null);

        // Record 131's title changes on the server only after it was loaded, so the new title can
        // appear only if the refresh asks the server again. The count falling back to ten shows
        // that the refresh restarts from the first page instead of keeping all twenty rows.
        server.store().workorders().get(131).addProperty("f_title", "Pump P-04 clogged again");
        phone.pull("swipeRefreshLayout");
        waitForList("rvAll", 10, "Pump P-04 clogged again");
    }

    @Test
    public void textSearchFiltersTheListOnTheServer() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        phone.menu("icTextSearch");
        phone.type("search_src_text", "chiller");
        // Submits through the keyboard's search action. Two rows, with both chiller titles, show
        // that the list now holds the server's filtered answer.
        phone.imeAction("search_src_text", android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitForList("rvAll", 2, "Chiller alarm");
        assertTrue(titles("rvAll").contains("Chiller oil check"));
    }

    @Test
    public void filterNarrowsTheListAndClearingItShowsAllAgain() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        phone.menu("icSearch");
        phone.waitForActivity(com.velmenia.mobile.views.activities.form.FilterActivity.class, 5000);
        phone.type("simpleEditTextCell", "pump");
        phone.tap("applyFilters");
        phone.waitForActivity(MainActivity.class, 5000);
        // Six rows match "pump", and the delete-filters menu item is checked to be offered once a
        // filter is set.
        waitForList("rvAll", 6, "Booster pump pressure low");
        assertTrue(phone.has("icDeleteFilters"));

        phone.menu("icDeleteFilters");
        // Clearing the filter brings back the unfiltered first page of ten, including a title
        // without "pump" in it.
        waitForList("rvAll", 10, "Seal kit replacement");
        // the filter screen opens empty again
        phone.menu("icSearch");
        phone.waitForActivity(com.velmenia.mobile.views.activities.form.FilterActivity.class, 5000);
        assertEquals("", ((android.widget.EditText) phone.find("simpleEditTextCell")).getText().toString());
    }

    @Test
    public void filterFieldTheServerHidesIsLeftOutAndTheOthersShow() {
        // The filter form's first field gets f_v false in the server data before sign-in, so the
        // app never sees it visible. The field the test expects to vanish is Title.
        server.store().listModule("WORKORDERS").getAsJsonObject("filters").getAsJsonArray("item_form")
                .get(0).getAsJsonObject().addProperty("f_v", false);
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        phone.menu("icSearch");
        phone.waitForActivity(com.velmenia.mobile.views.activities.form.FilterActivity.class, 5000);
        waitForView("Phase");
        assertTrue(phone.has("Priority"));
        // Waits for Title to go rather than checking once, with phone.screen() as the failure
        // message.
        assertTrue(phone.screen(), phone.waitFor(() -> !phone.has("Title"), 5000));
    }

    @Test
    public void scannedWorkorderCodeFiltersTheList() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        phone.menu("icCamera");
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        // The scanned code is a workorder code, so the app returns to the main list filtered to
        // its single match, with the toolbar titled "QR search".
        devices.scan("WO-127");
        phone.waitForActivity(MainActivity.class, 5000);
        waitForList("rvAll", 1, "Generator fuel leak");
        assertEquals("QR search", ((MainActivity) phone.top()).getToolbar().getTitle().toString());
    }

    @Test
    public void codeReadByTheHandheldsScannerFiltersTheList() {
        // The model is set before signIn, so it is in place when the app starts. With this model
        // the test scans right after the camera menu, without tapping scan_barcode or waiting for
        // BarcodeScanner.
        org.robolectric.shadows.ShadowBuild.setModel("ALR-H450");
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        phone.menu("icCamera");
        devices.scan("WO-125");
        waitForList("rvAll", 1, "Controller C-03 fault");
    }

    @Test
    public void scannedWareCodeOpensTheWaresWorkorders() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        phone.menu("icCamera");
        phone.tap("scan_barcode");
        phone.waitForActivity(BarcodeScanner.class, 5000);
        devices.scan("QR-201");
        // A ware code, unlike a workorder code, opens a separate screen with that ware's
        // workorders in rvDetail. The wait here is 10 s instead of 5.
        phone.waitForActivity(WorkordersByWareActivity.class, 10000);
        waitForList("rvDetail", 3, "Pump P-01 leaking");
        assertTrue(titles("rvDetail").contains("Check alignment"));
    }

    @Test
    public void childrenOfAWorkorderOpenInTheDetail() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        phone.scroll("rvAll");
        waitForList("rvAll", 20, null);
        phone.scroll("rvAll");
        // The count goes 10, 20, 22, so the list ends on a partial third page of two rows.
        waitForList("rvAll", 22, null);
        phone.scroll("rvAll");

        // The swipe on the row exposes the show_children action, which opens the workorder's two
        // children in the detail screen.
        phone.swipeAction("Quarterly maintenance P-01", "show_children");
        phone.waitForActivity(ItemDetail.class, 5000);
        waitForList("rvDetail", 2, "Check motor bearings");
        assertTrue(titles("rvDetail").contains("Check alignment"));
    }
}
