/*
 * Drives the app's form pick screens through the base test's phone, devices and stub server, then
 * reads the saved result back from the server's store. Each workorder test starts in
 * newPreventiveWorkorder, which waits until the local Realm database holds the downloaded rows the
 * picks list, and then types a title. saved later uses that title to find the record the server
 * received. The census test goes from the asset list into a ware census instead, and checks the
 * new ware both on the server and in the local table.
 */
package com.velmenia.mobile.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.views.activities.form.CensusFormActivity;
import com.velmenia.mobile.views.activities.form.MultiPickTableItemActivity;
import com.velmenia.mobile.views.activities.form.PickTableItemActivity;
import com.velmenia.mobile.views.activities.form.StaticTableItemActivity;
import com.velmenia.mobile.views.activities.form.WareCensusActivity;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;

import io.realm.Realm;

import org.junit.Test;

import stubserver.Json;

/**
 * The pick fields of a form: one row of a downloaded table, several rows, or static
 * options, each returned into the form and saved with it. The "References" group of the
 * preventive workorder form holds one of each. Inside a ware census a pick can also add a new ware.
 */
public class PickTableItemTest extends AppTest {

    /**
     * Counts the local rows of one table type and type id. The Realm instance is opened and closed
     * on every call, so the method can run repeatedly inside a waitFor polling lambda.
     */
    private static long held(String table, String typeId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(TableItem.class).equalTo("type", table).equalTo("f_type_id", typeId).count();
        }
    }

    /** Signs in, waits for the tables the picks read, and opens a new preventive workorder. */
    private void newPreventiveWorkorder(String title) {
        signIn("alice", "alice123");
        // Waits until two selector rows and five ware rows are stored locally, so the pick screens
        // opened later have their full lists; 20 s leaves time for the download that follows
        // sign-in.
        assertTrue(phone.waitFor(() -> held("selectors", "40") == 2 && held("wares", "21") == 5, 20000));
        phone.tap("newWorkorder");
        assertTrue(phone.waitFor(() -> phone.has("Preventive"), 5000));
        phone.tap("Preventive");
        phone.waitForActivity(WorkorderForm.class, 10000);
        // The title typed here is the only key saved() uses to find this workorder among
        // everything the server stores.
        phone.type("simpleEditTextCell", title);
    }

    /**
     * Saves through the menu, waits for the main screen, then scans the server's workorders for
     * the first whose f_title equals the title. Returns null when none matches, which callers
     * catch with assertNotNull.
     */
    private JsonObject saved(String title) {
        phone.menu("form_save");
        phone.waitForActivity(MainActivity.class, 10000);
        for (JsonObject item : server.store().workorders().all()) {
            if (title.equals(Json.str(item, "f_title"))) {
                return item;
            }
        }
        return null;
    }

    /**
     * The fixed 300 ms pause gives the list time to refilter before the next assertion reads the
     * screen.
     */
    private void search(String text) {
        phone.type("search_src_text", text);
        phone.waitMs(300);
    }

    @Test
    public void aPickedRowAndStaticOptionsComeBackIntoTheFormAndAreSaved() {
        newPreventiveWorkorder("Check the boilers");

        phone.tap("Building");
        phone.waitForActivity(PickTableItemActivity.class, 5000);
        // a search length of 0 lists the whole table at once
        assertTrue(phone.waitFor(() -> phone.has("Building A") && phone.has("Building B"), 5000));
        phone.menu("icSearch");
        // The lowercase fragment keeps Building B and drops Building A, so the filter matches
        // inside the label and ignores case.
        search("ing b");
        assertFalse(phone.has("Building A"));
        phone.tap("Building B");
        phone.waitForActivity(WorkorderForm.class, 5000);
        assertTrue(phone.has("Building B"));

        phone.tap("Shift");
        phone.waitForActivity(StaticTableItemActivity.class, 5000);
        phone.tap("Night");
        phone.tap("Morning");
        phone.back();
        // Leaving the static picker asks whether to keep the choice; YES returns the picked
        // options to the form.
        phone.tap("YES");
        phone.waitForActivity(WorkorderForm.class, 5000);
        // Both options are shown joined by a slash in tap order, Night before Morning.
        assertTrue(phone.screen(), phone.has("Night/Morning"));

        JsonObject workorder = saved("Check the boilers");
        assertNotNull(workorder);
        // The field stores the picked row's id (402), and a _label twin stores its text; static
        // options are saved as their codes joined by a comma in pick order, so Night then Morning
        // gives N,M.
        assertEquals("402", Json.str(workorder, "fc_wo_building"));
        assertEquals("Building B", Json.str(workorder, "fc_wo_building_label"));
        assertEquals("N,M", Json.str(workorder, "fc_wo_shift"));
    }

    @Test
    public void aMultiPickSearchesKeepsItsLimitAndCanBeEmptiedAgain() {
        newPreventiveWorkorder("Replace the seals");

        phone.tap("Components");
        phone.waitForActivity(MultiPickTableItemActivity.class, 5000);
        // a search length of 1: nothing listed before the user types
        assertTrue(phone.has("Use search tools to show a list"));
        phone.menu("icSearch");
        search("motor");
        phone.tap("Motor M-01");
        search("seal");
        phone.tap("Seal kit S-01");
        search("filter");
        phone.tap("Filter F-10");
        // The third pick is refused with a toast that names the limit of 2; Results (1) counts the
        // one match of the current search, which stays listed but unpicked.
        assertTrue(phone.toasts().toString(), phone.toasts().contains("No more items can be picked (2)"));
        assertTrue(phone.has("Results (1)"));

        // no match: the empty view, the picked rows stay listed
        search("zzz");
        assertTrue(phone.has("noData"));
        assertFalse(phone.has("Filter F-10"));
        assertTrue(phone.has("Motor M-01") && phone.has("Seal kit S-01"));

        phone.back();
        phone.tap("YES");
        phone.waitForActivity(WorkorderForm.class, 5000);
        // The form shortens the joined labels to fit the card and ends them with an ellipsis.
        assertTrue(phone.screen(), phone.has("Motor M-01/Seal kit S-..."));

        // picked again and both removed: the field is empty
        phone.tap("Motor M-01/Seal kit S-...");
        // A filled field offers a choice; Pick reopens the multi picker holding the current rows,
        // which are then swiped away one by one.
        phone.tap("Pick");
        phone.waitForActivity(MultiPickTableItemActivity.class, 5000);
        phone.swipeAction("Motor M-01", "table_item_swipe_delete");
        phone.swipeAction("Seal kit S-01", "table_item_swipe_delete");
        phone.back();
        phone.tap("YES");
        phone.waitForActivity(WorkorderForm.class, 5000);
        // With nothing picked, the card shows only its label again.
        assertTrue(phone.screen(), phone.has("Components"));

        JsonObject workorder = saved("Replace the seals");
        assertNotNull(workorder);
        // An emptied multi pick is saved as an empty JSON array.
        assertEquals("[]", workorder.get("fc_wo_components").toString());
    }

    @Test
    public void inACensusAddNewCreatesAWareThatIsPickedAtOnce() {
        // the new-child form of the census is a pick of the component table (WARES 21)
        signIn("alice", "alice123");
        // Only the ware rows matter here, because the census's new-child form picks from that
        // table.
        assertTrue(phone.waitFor(() -> held("wares", "21") == 5, 20000));
        phone.menu("Assets");
        assertTrue(phone.waitFor(() -> phone.has("Pump P-01"), 10000));
        // The census swipe action on the pump opens its ware census, where the floating button
        // starts a new child.
        phone.swipeAction("Pump P-01", "census");
        phone.waitForActivity(WareCensusActivity.class, 10000);

        phone.tap("fab");
        phone.waitForActivity(CensusFormActivity.class, 5000);
        phone.tap("card_view");
        phone.waitForActivity(PickTableItemActivity.class, 5000);
        assertTrue(phone.waitFor(() -> phone.has("Filter F-10"), 5000));
        // The picker's add action opens a ware form instead of picking an existing row.
        phone.tap("add");
        phone.waitForActivity(WareForm.class, 10000);
        phone.type("simpleEditTextCell", "Valve V-77");
        phone.menu("form_save");
        // Saving the new ware returns straight to the census rather than to the picker, so the new
        // ware is taken as the pick.
        phone.waitForActivity(WareCensusActivity.class, 10000);

        JsonObject ware = null;
        // Looks up the ware by title on the server; with several matches the loop keeps the last
        // one.
        for (JsonObject item : server.store().wares().all()) {
            if ("Valve V-77".equals(Json.str(item, "f_title"))) {
                ware = item;
            }
        }
        assertNotNull(ware);
        assertEquals(21, (int) Json.intVal(ware, "f_type_id"));
        // The new ware carries type id 21 and is also written to the local table, raising the
        // count from 5 to 6.
        assertEquals(6, held("wares", "21"));
        phone.tap("Checked (1)");
        assertTrue(phone.screen(), phone.waitFor(() -> phone.has("Valve V-77") && phone.has("Added"), 5000));
        // The checked entry must show the code the server assigned to the new ware.
        assertTrue(phone.has(String.valueOf(Json.intVal(ware, "f_code"))));
    }
}
