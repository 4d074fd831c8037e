package com.velmenia.mobile.workorders;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.AppTest;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests of the workorder and ware lists share: the titles the list on the screen shows,
 * and waits on them.
 */
public abstract class ListTest extends AppTest {

    /** The titles (tvTitle) of the rows the list with that id shows, top first. */
    protected List<String> titles(String listId) {
        List<String> titles = new ArrayList<>();
        if (!phone.has(listId)) {
            return titles;
        }
        RecyclerView list = (RecyclerView) phone.find(listId);
        collect(list, titles);
        return titles;
    }

    private void collect(View view, List<String> titles) {
        if (view instanceof TextView && view.getId() == com.velmenia.mobile.R.id.tvTitle && view.isShown()) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** How many rows the list's adapter holds (shown or below the fold). */
    protected int rows(String listId) {
        if (!phone.has(listId)) {
            return -1;
        }
        RecyclerView list = (RecyclerView) phone.find(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Waits until the list holds that many rows and shows the title. */
    protected void waitForList(String listId, int count, String title) {
        boolean ok = phone.waitFor(() -> rows(listId) == count && (title == null || titles(listId).contains(title)), 15000);
        assertTrue("expected " + count + " rows with '" + title + "', found " + rows(listId) + " " + titles(listId)
                + "\n" + phone.screen(), ok);
    }

    /** Waits until a toast containing that text was shown. */
    protected void waitForToast(String text) {
        boolean ok = phone.waitFor(() -> phone.toasts().stream().anyMatch(t -> t != null && t.contains(text)), 10000);
        assertTrue("no toast '" + text + "' in " + phone.toasts(), ok);
    }

    /** Waits until no progress spinner is shown (the answer the screen waited for has come). */
    protected void waitForSpinner() {
        assertTrue("the spinner stays\n" + phone.screen(), phone.waitFor(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof com.velmenia.mobile.views.widgets.CustomProgressDialog && d.isShowing()), 10000));
    }

    /** Waits until a view with that id or text is shown. */
    protected void waitForView(String idOrText) {
        assertTrue("no '" + idOrText + "'\n" + phone.screen(), phone.waitFor(() -> phone.has(idOrText), 10000));
    }
}
