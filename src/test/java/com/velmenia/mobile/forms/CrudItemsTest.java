/*
 * Drives the Tasks sub-list of one workorder through the phone helper, then checks both the
 * screens and the stub server's stored copy. openTasks and addRow each wait for the next activity
 * before they return, so every step starts on a settled screen. rowTitles reads the first column
 * of the list's attached children. One test adds, edits and deletes rows, rotates, saves the
 * workorder and expects a single task on the server, then reopens the workorder. The other shows
 * that a row saved without its title keeps its form open and adds nothing.
 */
package com.velmenia.mobile.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.velmenia.mobile.R;
import com.velmenia.mobile.views.activities.form.CrudFormActivity;
import com.velmenia.mobile.views.activities.form.CrudListItemsActivity;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Json;

/**
 * The CRUD sub-items of a form: the Tasks rows of a preventive workorder (type 17),
 * listed, added, edited and deleted through their own screens and saved with the workorder.
 */
public class CrudItemsTest extends ListTest {

    /** Locks "Pump P-02 greasing" (130, type 17) from its row and opens its Tasks rows. */
    private void openTasks() {
        phone.tap("Pump P-02 greasing");
        phone.waitForActivity(WorkorderForm.class, 10000);
        waitForView("General");
        phone.tap("Tasks");
        phone.waitForActivity(CrudListItemsActivity.class, 5000);
    }

    /** The first column of the rows the Tasks list shows. */
    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = (RecyclerView) phone.find("recyclerview");
        // Only children currently attached to the RecyclerView are read, so rows scrolled off
        // screen are not counted; views that are hidden or are not text are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View one = list.getChildAt(i).findViewById(R.id.one);
            if (one instanceof TextView && one.isShown()) {
                titles.add(((TextView) one).getText().toString());
            }
        }
        return titles;
    }

    /**
     * Adds one row through the add form and returns once the list is on top again; the field is
     * found by its label "Title *".
     */
    private void addRow(String title) {
        phone.tap("add");
        phone.waitForActivity(CrudFormActivity.class, 5000);
        phone.type("Title *", title);
        phone.menu("Save");
        phone.waitForActivity(CrudListItemsActivity.class, 5000);
    }

    @Test
    public void rowsAddedEditedAndDeletedAreSavedWithTheWorkorder() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-02 greasing");
        openTasks();
        // The workorder starts with no task rows, so the list shows its empty text.
        waitForView("No data");

        addRow("Check seals");
        addRow("Grease bearings");
        // The rows keep the order in which they were added.
        assertEquals(List.of("Check seals", "Grease bearings"), rowTitles());

        phone.tap("Check seals");
        phone.waitForActivity(CrudFormActivity.class, 5000);
        assertEquals("Check seals", ((EditText) phone.find("Title *")).getText().toString());
        phone.type("Title *", "Check and replace seals");
        phone.menu("Save");
        phone.waitForActivity(CrudListItemsActivity.class, 5000);
        // The row is swiped open and its delete action tapped; no other screen opens.
        phone.swipeAction("Grease bearings", "delete");
        assertEquals(List.of("Check and replace seals"), rowTitles());
        // turning the phone keeps the rows as they are now
        phone.rotate();
        assertEquals(List.of("Check and replace seals"), rowTitles());

        phone.back();
        phone.waitForActivity(WorkorderForm.class, 5000);
        phone.menu("form_save");
        phone.waitForActivity(MainActivity.class, 10000);
        // The save reaches the server asynchronously, so this polls for up to 10 s until workorder
        // 130 has exactly one task; has() is checked first, so the size is read only once the key
        // exists.
        assertTrue(phone.waitFor(() -> server.store().workorders().get(130).has("tasks")
                && Json.arrOf(server.store().workorders().get(130), "tasks").size() == 1, 10000));
        JsonArray tasks = Json.arrOf(server.store().workorders().get(130), "tasks");
        assertEquals("Check and replace seals", Json.str(tasks.get(0).getAsJsonObject(), "f_title"));
        // The stored row carries an f_code value of its own.
        assertNotNull(Json.intVal(tasks.get(0).getAsJsonObject(), "f_code"));

        // locked again, the workorder comes back from the server with its row
        openTasks();
        // phone.screen() is the failure message, so a failed poll shows what the phone displayed.
        assertTrue(phone.screen(), phone.waitFor(() -> rowTitles().equals(List.of("Check and replace seals")), 5000));
    }

    @Test
    public void aRowWithItsRequiredTitleEmptyIsRefused() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-02 greasing");
        openTasks();

        phone.tap("add");
        phone.waitForActivity(CrudFormActivity.class, 5000);
        phone.menu("Save");
        // Save with the required title empty leaves the row form on top, with an error set on the
        // field.
        assertTrue(phone.top() instanceof CrudFormActivity);
        assertNotNull(((EditText) phone.find("Title *")).getError());

        phone.back();
        phone.waitForActivity(CrudListItemsActivity.class, 5000);
        assertTrue(phone.has("No data"));
    }
}
