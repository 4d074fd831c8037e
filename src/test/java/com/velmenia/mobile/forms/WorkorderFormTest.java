/*
 * Exercises the workorder form end to end against the stub server, checking the phone's screens,
 * the server's stored JSON and the local LockedWorkorder copies. openForm taps a row and waits for
 * the form's General section, and save taps the form's save menu item. text reads a field, and
 * workorder finds a stored workorder by its f_title. The tests cover creating a Corrective
 * workorder and editing its description, the form in which each inline field kind is stored, and
 * offline saves that stay in the local copy until the network is back.
 */
package com.velmenia.mobile.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.views.activities.form.FullscreenTextAreaActivity;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import stubserver.Json;

/**
 * The workorder form: create one from the FAB's type, edit and save it online and
 * offline, and the field kinds the form edits inline, against the stub server.
 */
public class WorkorderFormTest extends ListTest {

    /** Taps the workorder's row (a lock when it has no local copy) and waits for its form. */
    private void openForm(String rowTitle) {
        phone.tap(rowTitle);
        phone.waitForActivity(WorkorderForm.class, 10000);
        waitForView("General");
    }

    private void save() {
        phone.menu("form_save");
    }

    private String text(String field) {
        return ((EditText) phone.find(field)).getText().toString();
    }

    /**
     * Exact match on f_title, first match wins; it gives null when no stored workorder has that
     * title, which the offline test uses to show that a title never reached the server.
     */
    private JsonObject workorder(String title) {
        for (JsonObject item : server.store().workorders().all()) {
            if (title.equals(Json.str(item, "f_title"))) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void createdFromTheFabThenEditedAndSavedComesBackFromTheServer() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);
        // The server's count before any save, used to show that the refused save created nothing.
        int before = server.store().workorders().all().size();

        phone.tap("newWorkorder");
        waitForView("Corrective");
        phone.tap("Corrective");
        phone.waitForActivity(WorkorderForm.class, 10000);
        waitForView("Title *");
        // the title is required: the form stays and marks it
        save();
        waitForToast("Check all fields");
        assertTrue(phone.top() instanceof WorkorderForm);
        assertNotNull(((EditText) phone.find("Title *")).getError());
        // The refused save sent nothing, so the server's count is unchanged.
        assertEquals(before, server.store().workorders().all().size());

        phone.type("Title *", "Pump P-07 vibrating");
        save();
        phone.waitForActivity(MainActivity.class, 10000);
        JsonObject created = workorder("Pump P-07 vibrating");
        assertNotNull(created);
        // 16 is the f_type_id that the Corrective choice produces here.
        assertEquals(16, (int) Json.intVal(created, "f_type_id"));
        int code = Json.intVal(created, "f_code");

        // the new row is locked and its form filled from the server's copy
        assertTrue(phone.screen(), phone.waitFor(() -> titles("rvAll").contains("Pump P-07 vibrating"), 15000));
        openForm("Pump P-07 vibrating");
        assertEquals("Pump P-07 vibrating", text("Title *"));
        assertNotNull(server.store().workorders().lockOf(code));

        // the description is written in the fullscreen editor
        phone.tap("Description");
        phone.waitForActivity(FullscreenTextAreaActivity.class, 5000);
        phone.type("fullscreenContent", "Bearing noise at 50 Hz");
        phone.back();
        phone.waitForActivity(WorkorderForm.class, 5000);
        assertEquals("Bearing noise at 50 Hz", text("Description"));
        save();
        phone.waitForActivity(MainActivity.class, 10000);
        // Saving online sends the description and then releases the workorder: the server's lock
        // and the local LockedWorkorder copy are both gone.
        assertTrue(phone.waitFor(() -> "Bearing noise at 50 Hz".equals(Json.str(server.store().workorders().get(code), "f_description")), 10000));
        assertNull(server.store().workorders().lockOf(code));
        assertNull(LockedWorkorder.get(code));

        openForm("Pump P-07 vibrating");
        assertEquals("Bearing noise at 50 Hz", text("Description"));
    }

    @Test
    public void fieldKindsAreCheckedAndSentAsTheServerKeepsThem() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");
        openForm("Pump P-04 clogged");

        // Hours is typed as plain "7" and later expected on the server as a number.
        phone.type("Hours worked", "7");
        // the reading has a check expression: a comma is refused
        phone.type("Meter reading", "12,5");
        save();
        waitForToast("Check all fields");
        // The error is shown on the enclosing TextInputLayout, two parents up from the EditText,
        // and its text begins with the field's label.
        TextInputLayout reading = (TextInputLayout) phone.find("Meter reading").getParent().getParent();
        assertTrue(String.valueOf(reading.getError()), String.valueOf(reading.getError()).startsWith("Meter reading"));
        phone.type("Meter reading", "12.5");

        // First the date dialog, then the time dialog. The picker's month is zero-based, so 2 is
        // March, shown as 3.
        phone.tap("Done at");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 15);
        phone.tap("OK");
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        phone.tap("OK");
        assertEquals("15/3/2024  -  09:30", text("Done at"));

        // Downtime opens hour and minute wheels, and tv_ok confirms them: 1 hour and 15 minutes.
        phone.tap("Downtime");
        ((NumberPicker) phone.find("wp_hours")).setValue(1);
        ((NumberPicker) phone.find("wp_minutes")).setValue(15);
        phone.tap("tv_ok");
        assertEquals("1h 15m", text("Downtime"));

        // Ticking the checkbox is stored as "1" in fc_wo_safe.
        phone.tap("checkbox");

        // "Not fixed" makes the reason shown and required (the select's f_onchange rule)
        assertFalse(phone.has("Reason not fixed *"));
        phone.tap("Outcome");
        phone.tap("Not fixed");
        phone.find("Reason not fixed *");
        save();
        // Two "Check all fields" toasts are counted: the earlier refusal of the comma reading and
        // this save with the reason still empty.
        assertEquals(2, phone.toasts().stream().filter("Check all fields"::equals).count());
        phone.type("Reason not fixed *", "No spare part");
        save();
        phone.waitForActivity(MainActivity.class, 10000);

        JsonObject saved = server.store().workorders().get(131);
        // toString() of a Gson string primitive keeps its quotes, so a bare "7" shows that the
        // hours were sent as a JSON number.
        assertEquals("7", saved.get("fc_wo_hours").toString());
        assertEquals("12.5", Json.str(saved, "fc_wo_reading"));
        // The stored time is in epoch seconds, in the JVM's default zone: 15 March 2024 09:30 in
        // milliseconds, divided by 1000.
        assertEquals(String.valueOf(new GregorianCalendar(2024, 2, 15, 9, 30).getTimeInMillis() / 1000),
                Json.str(saved, "fc_wo_done_at"));
        // 1h 15m is 75 minutes, so 75 × 60 = 4500 seconds, again sent as a number.
        assertEquals("4500", saved.get("fc_wo_duration").toString());
        assertEquals("1", Json.str(saved, "fc_wo_safe"));
        // The select stores its option's value, 2 for Not fixed, and not its label.
        assertEquals("2", Json.str(saved, "fc_wo_outcome"));
        assertEquals("No spare part", Json.str(saved, "fc_wo_reason"));

        // reopened, the form shows them again, with the rule of the chosen outcome applied
        openForm("Pump P-04 clogged");
        // Reloaded from the server, the date reads zero-padded with single spaces around the dash,
        // unlike the text the pickers wrote.
        assertEquals("15/03/2024 - 09:30", text("Done at"));
        assertEquals("1h 15m", text("Downtime"));
        assertTrue(((CheckBox) phone.find("checkbox")).isChecked());
        assertEquals("Not fixed", text("Outcome"));
        assertEquals("No spare part", text("Reason not fixed *"));
    }

    @Test
    public void offlineEditGoesIntoTheLocalCopyAndIsSentWhenTheWorkorderIsReleased() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");
        openForm("Pump P-04 clogged");
        // Backing out keeps the lock taken by the first open, and the Locked tab counts one.
        phone.back();
        waitForView("LOCKED (1)");

        // With no connectivity, the next save stays in the local copy, with a toast.
        devices.network(false);
        openForm("Pump P-04 clogged");
        phone.type("Title *", "Pump P-04 cleared");
        save();
        waitForToast("Saved offline");
        phone.waitForActivity(MainActivity.class, 5000);
        // The local copy is flagged as updated, while the server still holds the old title.
        assertTrue(LockedWorkorder.get(131).isUpdated());
        assertEquals("Pump P-04 clogged", Json.str(server.store().workorders().get(131), "f_title"));

        // the local copy is what the form shows
        openForm("Pump P-04 clogged");
        assertEquals("Pump P-04 cleared", text("Title *"));
        phone.back();

        devices.network(true);
        // Releasing the lock once online ends with no server lock, no local copy, and the offline
        // title on the server.
        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        assertTrue(phone.screen(), phone.waitFor(() -> server.store().workorders().lockOf(131) == null
                && LockedWorkorder.get(131) == null, 10000));
        assertEquals("Pump P-04 cleared", Json.str(server.store().workorders().get(131), "f_title"));
    }

    @Test
    public void workorderCreatedOfflineIsReopenedAndEditedBeforeItIsSent() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, null);

        devices.network(false);
        phone.tap("newWorkorder");
        waitForView("Corrective");
        phone.tap("Corrective");
        phone.waitForActivity(WorkorderForm.class, 10000);
        phone.type("Title *", "Valve V-3 leaking");
        save();
        phone.waitForActivity(MainActivity.class, 5000);
        // The workorder created offline exists only locally, listed under the Locked tab.
        phone.tap("LOCKED (1)");
        waitForList("rvLocked", 1, "Valve V-3 leaking");

        openForm("Valve V-3 leaking");
        assertEquals("Valve V-3 leaking", text("Title *"));
        phone.type("Title *", "Valve V-3 leaking badly");
        save();
        waitForToast("Saved offline");
        phone.waitForActivity(MainActivity.class, 5000);
        // Saving it again rewrites the same local copy; it does not add a second one.
        assertEquals(1, LockedWorkorder.all().size());

        devices.network(true);
        // The app sends it with no further tap once the network returns. The poll waits until the
        // server holds the edited title and no local copies remain.
        assertTrue(phone.screen(), phone.waitFor(() -> workorder("Valve V-3 leaking badly") != null
                && LockedWorkorder.all().isEmpty(), 10000));
        // Only the edited version reached the server; the first title was never stored there.
        assertNull(workorder("Valve V-3 leaking"));
        assertEquals(16, (int) Json.intVal(workorder("Valve V-3 leaking badly"), "f_type_id"));
    }
}
