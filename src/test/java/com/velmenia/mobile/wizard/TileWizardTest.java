/*
 * Drives the ticket wizard through the phone as a user would, then checks what the stub server
 * stores: tiles are tapped level by level, a ware or workorder is picked, the title is typed and
 * the ticket is saved. Each test signs alice in and opens the "Tickets" menu. After a save, the
 * new workorder is found on the server by its title, and its fields are compared with what the
 * chosen tiles preset. Other tests cover leaving a level with back, search within a level, a
 * refused tile request, a missing title and the blank-form button.
 */
package com.velmenia.mobile.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.activities.wizard.NewWizardTicket;
import com.velmenia.mobile.views.activities.wizard.WizardActivity;
import com.velmenia.mobile.views.activities.wizard.WizardSelectWaresActivity;
import com.velmenia.mobile.views.activities.wizard.WizardSelectWorkordersActivity;

import org.junit.Test;

/** The tile wizard ("Tickets"): browse the tiles, pick a ware or a workorder, send the ticket. */
public class TileWizardTest extends WizardAppTest {

    /** The one workorder on the server with that title (null when none; two fail the test). */
    private JsonObject workorderTitled(String title) {
        // A workorder without "f_title" compares its title as null, and title.equals(null) is
        // false, so it never matches. A second match fails the assertion at once, so a duplicate
        // ticket from a repeated save is caught here.
        JsonObject found = null;
        for (JsonObject w : server.store().workorders().all()) {
            if (title.equals(w.has("f_title") ? w.get("f_title").getAsString() : null)) {
                assertTrue("one ticket only: " + title, found == null);
                found = w;
            }
        }
        return found;
    }

    /** Down to the ware picker of "Pump fault", then "Pump P-02" and its "Select" tile: the form. */
    private void pickPumpP02() {
        // Each level is awaited before the next tap. tapTile waits for the tile itself, while
        // waitForActivity makes sure the next screen has opened rather than the old one still
        // showing a tile with that title.
        signIn("alice", "alice123");
        phone.menu("Tickets");
        tapTile("Mechanical fault");
        phone.waitForActivity(WizardActivity.class, 5000);
        tapTile("Pump fault");
        phone.waitForActivity(WizardSelectWaresActivity.class, 5000);
        tapTile("Pump P-02");
        tapTile("Select Pump P-02");
        phone.waitForActivity(NewWizardTicket.class, 5000);
        // The form counts as ready only once its title cell exists, since the form opens before
        // its fields are built.
        assertTrue(phone.waitFor(() -> phone.has("simpleEditTextCell"), 5000));
    }

    @Test
    public void twoLevelsAndAWareMakeATicketThatShowsInTheWorkorders() {
        pickPumpP02();
        // The breadcrumb joins every tile taken so far with " » ", ware included.
        assertEquals("Mechanical fault » Pump fault » Pump P-02", breadcrumb());

        phone.type("simpleEditTextCell", "Pump P-02 leaks oil");
        // Saving sends the ticket and returns to the main screen; the test waits up to 10 s for
        // that before it reads the server.
        phone.menu("wizardTicketSave");
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject ticket = workorderTitled("Pump P-02 leaks oil");
        assertTrue("ticket on the server", ticket != null);
        // "_wares" is compared as its JSON text: an array holding only the code the test expects
        // for "Pump P-02".
        assertEquals("[202]", ticket.get("_wares").toString());
        // values the tiles set on the way: the category of "Mechanical fault", the priority of "Pump fault"
        assertEquals("mechanical", ticket.get("f_category").getAsString());
        assertEquals(1, ticket.get("f_priority").getAsInt());
        // The form preset comes from the "Mechanical fault" tile, the first level, not from the
        // ware.
        assertEquals("ticket_mechanical", ticket.get("fc_wizard_form").getAsString());

        phone.menu("Work orders");
        // The new ticket must also show in the app's work order list, not only on the server.
        assertTrue(phone.screen(), phone.waitFor(() -> phone.has("Pump P-02 leaks oil"), 10000));
    }

    @Test
    public void aWareTakenBackIsNotOnTheTicket() {
        pickPumpP02();
        // The first back returns from the form to the ware picker. The second leaves P-02's own
        // level, so the other wares show as tiles again.
        phone.back();
        phone.waitForActivity(WizardSelectWaresActivity.class, 5000);
        phone.back();
        tapTile("Pump P-04");
        tapTile("Select Pump P-04");
        phone.waitForActivity(NewWizardTicket.class, 5000);
        assertTrue(phone.waitFor(() -> phone.has("simpleEditTextCell"), 5000));
        assertEquals("Mechanical fault » Pump fault » Pump P-04", breadcrumb());

        phone.type("simpleEditTextCell", "Drainage pump noise");
        phone.menu("wizardTicketSave");
        phone.waitForActivity(MainActivity.class, 10000);
        // Only P-04's code is on the ticket, so a ware given up with back is not carried over.
        assertEquals("[213]", workorderTitled("Drainage pump noise").get("_wares").toString());
    }

    @Test
    public void aRefusedTileRequestShowsTheMessageAndKeepsTheScreen() {
        signIn("alice", "alice123");
        // The wizard root is changed on the server before the Tickets screen asks for its tiles,
        // so that request is refused.
        server.store().wizard().addProperty("root", 999);
        phone.menu("Tickets");

        // Besides the toast, the screen must still show its button, so a failed load does not
        // close or blank the screen.
        assertTrue(phone.waitFor(() -> "No request tiles are set up".equals(phone.lastToast()), 5000));
        assertTrue(phone.screen(), phone.has("wizardFab"));
    }

    @Test
    public void theTitleIsRequiredBeforeTheTicketIsSent() {
        pickPumpP02();
        // The number of server workorders before the save attempt is the baseline that must not
        // grow.
        int before = server.store().workorders().all().size();

        phone.menu("wizardTicketSave");
        // A fixed wait gives a save that should not happen the time to reach the server before the
        // count is checked.
        phone.waitMs(1500);

        assertTrue(phone.top() instanceof NewWizardTicket);
        assertEquals(before, server.store().workorders().all().size());
    }

    @Test
    public void aFollowUpTicketCarriesThePickedWorkorder() {
        signIn("alice", "alice123");
        phone.menu("Tickets");
        tapTile("Follow-up");
        // "Follow-up" leads to the workorder picker instead of further tiles.
        phone.waitForActivity(WizardSelectWorkordersActivity.class, 5000);
        tapTile("Chiller alarm");
        // The first tap on the workorder only opens its level and extends the breadcrumb; the
        // second tap on the same title picks it.
        assertTrue(phone.waitFor(() -> breadcrumb().equals("Follow-up » Chiller alarm"), 5000));
        // the workorder itself is the one tile of its level: tapping it picks it
        tapTile("Chiller alarm");
        phone.waitForActivity(NewWizardTicket.class, 5000);
        assertTrue(phone.waitFor(() -> phone.has("simpleEditTextCell"), 5000));

        phone.type("simpleEditTextCell", "Chiller alarm again");
        phone.menu("wizardTicketSave");
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject ticket = workorderTitled("Chiller alarm again");
        assertTrue("ticket on the server", ticket != null);
        // The picked workorder's code lands in "_workorders", not in "_wares".
        assertEquals("[112]", ticket.get("_workorders").toString());
    }

    @Test
    public void backStepsUpOneLevelAtATime() {
        signIn("alice", "alice123");
        phone.menu("Tickets");
        tapTile("Mechanical fault");
        phone.waitForActivity(WizardActivity.class, 5000);
        tapTile("Pump fault");
        phone.waitForActivity(WizardSelectWaresActivity.class, 5000);
        assertEquals("Mechanical fault » Pump fault", breadcrumb());

        phone.back();
        // Back from the ware picker reopens the parent level with its sibling tiles.
        phone.waitForActivity(WizardActivity.class, 5000);
        assertTrue(phone.has("Noise or vibration"));
        assertEquals("Mechanical fault", breadcrumb());

        phone.back();
        phone.waitForActivity(MainActivity.class, 5000);
        // At the top, the main screen shows the root tiles again, and no tile of the level just
        // left remains.
        assertTrue(phone.has("Electrical fault"));
        assertFalse(phone.has("Noise or vibration"));
    }

    @Test
    public void aBranchLeftWithBackSetsNothingOnTheTicket() {
        signIn("alice", "alice123");
        phone.menu("Tickets");
        tapTile("Mechanical fault");
        phone.waitForActivity(WizardActivity.class, 5000);
        tapTile("Pump fault");
        phone.waitForActivity(WizardSelectWaresActivity.class, 5000);
        phone.back();
        phone.waitForActivity(WizardActivity.class, 5000);

        // a tile with a form only: its own preset fills the title
        tapTile("Noise or vibration");
        phone.waitForActivity(NewWizardTicket.class, 5000);
        assertTrue(phone.waitFor(() -> phone.has("Noise or vibration"), 5000));
        assertEquals("Mechanical fault » Noise or vibration", breadcrumb());
        phone.menu("wizardTicketSave");
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject ticket = workorderTitled("Noise or vibration");
        assertTrue("ticket on the server", ticket != null);
        // the form's own priority, not the one "Pump fault" sets
        assertEquals("2", ticket.get("f_priority").getAsString());
        // The stored path uses " - " between levels, unlike the " » " of the breadcrumb on screen.
        assertEquals("Mechanical fault - Noise or vibration", ticket.get("fc_wizard_path").getAsString());
    }

    @Test
    public void aSecondRunStartsWithAFreshBreadcrumb() {
        pickPumpP02();
        phone.type("simpleEditTextCell", "First");
        phone.menu("wizardTicketSave");
        phone.waitForActivity(MainActivity.class, 10000);

        // After the save the main screen shows the root tiles again. A breadcrumb still holding
        // the first run would read longer than the one tile taken.
        tapTile("Electrical fault");
        phone.waitForActivity(WizardActivity.class, 5000);
        assertEquals("Electrical fault", breadcrumb());
    }

    @Test
    public void aSearchOnALevelKeepsTheMatchingTiles() {
        signIn("alice", "alice123");
        phone.menu("Tickets");
        tapTile("Mechanical fault");
        phone.waitForActivity(WizardActivity.class, 5000);
        // The level's tiles must be loaded before searching; otherwise the "Pump fault" tile would
        // be missing for lack of data, not because of the filter.
        assertTrue(phone.waitFor(() -> tile("Pump fault") != null, 5000));

        phone.menu("icSearch");
        phone.type("search_src_text", "noise");
        // The search runs on the keyboard's search action, not on each typed letter, so the filter
        // applies only after this call.
        phone.imeAction("search_src_text", android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(phone.waitFor(() -> tile("Pump fault") == null, 3000));
        assertTrue(tile("Noise or vibration") != null);
    }

    @Test
    public void theFabOpensABlankWorkorderForm() {
        signIn("alice", "alice123");
        phone.menu("Tickets");
        assertTrue(phone.waitFor(() -> phone.has("Mechanical fault"), 10000));

        phone.tap("wizardFab");
        WorkorderForm form = phone.waitForActivity(WorkorderForm.class, 5000);
        // The plus button opens the workorder form with "overrideForm" set to true; the false
        // default makes a missing extra fail.
        assertTrue(form.getIntent().getBooleanExtra("overrideForm", false));
    }
}
