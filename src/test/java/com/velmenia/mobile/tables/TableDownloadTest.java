package com.velmenia.mobile.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.realm.OthTableItem;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.fonts.fontawesome.FontAwesomeIcons;
import com.velmenia.mobile.views.activities.main.TablesActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import stubserver.Reply;
import stubserver.Router;
import stubserver.StubServer;
import stubserver.TableRoutes;

/**
 * Reference tables downloaded for offline use: at sign-in, again from the tables screen
 * (only what changed since the newest row held), and a running download cancelled there.
 */
public class TableDownloadTest extends AppTest {

    /** The titles of the rows held for that table and type id. */
    private static List<String> held(String table, String typeId) {
        List<String> titles = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (TableItem item : realm.where(TableItem.class).equalTo("type", table).equalTo("f_type_id", typeId).findAll()) {
                titles.add(item.getField1());
            }
        }
        return titles;
    }

    private static long othRows() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(OthTableItem.class).count();
        }
    }

    /**
     * Signs in and waits until the four relation tables of the list modules and the rows of the
     * selector tables named by the sign-in reply are held.
     */
    private void signInAndDownload() {
        signIn("alice", "alice123");
        assertTrue(phone.waitFor(() -> held("wares", "20").size() == 9 && held("wares", "21").size() == 5
                && held("selectors", "40").size() == 2 && held("selectors", "41").size() == 3 && othRows() == 9, 20000));
    }

    /** The server's own table endpoints, for a test's route that answers after watching a request. */
    private Router realTables() {
        Router router = new Router(server.store(), StubServer.BASE_PATH);
        new TableRoutes().register(router, server.store());
        return router;
    }

    private void openTablesScreen() {
        phone.menu("nav_tables");
        phone.waitForActivity(TablesActivity.class, 5000);
    }

    /** The row of the tables screen that shows that title (the table "WARES.20" is "Pumps"). */
    private View row(String name) {
        View view = phone.find(name);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private String text(String name, int id) {
        return ((TextView) row(name).findViewById(id)).getText().toString();
    }

    @Test
    public void signInDownloadsTheTablesPageByPageAndTheTablesScreenShowsThemComplete() {
        // small pages: WARES 20 comes in pages of 4, 4 and 1 rows, the selector tables in pages of 2
        server.store().settings().addProperty("tablePerPage", 4);
        server.store().settings().addProperty("othTablePerPage", 2);
        signInAndDownload();
        assertTrue(held("wares", "20").contains("Pump P-01"));
        assertTrue(held("selectors", "41").contains("HVAC"));
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(2, realm.where(OthTableItem.class).equalTo("f_type", "t_selector_ware").equalTo("f_id", "203").count());
            assertEquals("405", realm.where(OthTableItem.class).equalTo("f_type", "t_selector_wo").equalTo("f_id", "102").findFirst().getF_selector_id());
        }
        assertTrue(ApplicationController.getPreferences().getBoolean("table_WARES_20_has_reached_100", false));

        openTablesScreen();
        assertEquals("9 (100%)", text("Pumps", R.id.table_size));
        assertEquals("3 (100%)", text("Disciplines", R.id.table_size));
        assertTrue(text("Pumps", R.id.table_sync).startsWith("Last sync: "));
        assertFalse(text("Pumps", R.id.table_sync).endsWith("never"));
        assertEquals(String.valueOf(FontAwesomeIcons.fa_check.character()), text("Pumps", R.id.icon).trim());
    }

    @Test
    public void downloadAgainFetchesWhatChangedSinceTheNewestRowAndDropsWhatWasRemoved() {
        signInAndDownload();
        JsonObject pump = server.store().wares().get(201);
        pump.addProperty("f_title", "Pump P-01 rebuilt");
        pump.addProperty("f_timestamp", server.store().now());
        server.store().wares().remove(208, server.store().now());
        List<Long> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        Router tables = realTables();
        server.router().post("/mobile/sessions/table/WARES/{page}", q -> {
            asked.add(q.jsonObject().get("f_timestamp").getAsLong());
            return tables.dispatch(q);
        });

        openTablesScreen();
        phone.swipeAction("Pumps", "reload");
        // the download's rows are written as it goes: wait for the changed row and the removed one
        assertTrue(phone.screen(), phone.waitFor(() -> held("wares", "20").contains("Pump P-01 rebuilt")
                && !held("wares", "20").contains("Pump P-03"), 10000));
        assertEquals(8, held("wares", "20").size());
        // the newest row held was Pump P-04's
        assertEquals(List.of(1700000213L), asked);
        assertTrue(phone.waitFor(() -> text("Pumps", R.id.table_size).equals("8 (100%)"), 5000));
    }

    @Test
    public void cancelStopsARunningDownloadAndTheRowDownloadsAgainOnATap() throws Exception {
        signInAndDownload();
        openTablesScreen();
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        Router tables = realTables();
        // the server answers the next WARES page only once the user has cancelled
        server.router().post("/mobile/sessions/table/WARES/{page}", q -> {
            if (asked.incrementAndGet() > 1) {
                return tables.dispatch(q);
            }
            release.await(20, TimeUnit.SECONDS);
            return Reply.error(503, "late");
        });

        phone.swipeAction("Pumps", "reload");
        assertTrue(phone.waitFor(() -> asked.get() == 1, 5000));
        assertTrue(phone.waitFor(() -> row("Pumps").findViewById(R.id.progress).isShown(), 5000));
        assertEquals(String.valueOf(FontAwesomeIcons.fa_exchange.character()), text("Pumps", R.id.icon).trim());

        phone.swipeAction("Pumps", "delete");
        phone.tap("OK");
        assertTrue(phone.waitFor(() -> Utils.RUNNING_JOBS == 0, 5000));
        release.countDown();
        phone.waitMs(1000);
        assertEquals(1, asked.get());
        assertEquals(0, held("wares", "20").size());
        assertEquals(5, held("wares", "21").size());
        assertEquals("Last sync: never", text("Pumps", R.id.table_sync));
        assertEquals("0 (0%)", text("Pumps", R.id.table_size));
        assertTrue(row("Pumps").findViewById(R.id.reload).isShown());
        assertEquals(String.valueOf(FontAwesomeIcons.fa_exclamation_triangle.character()), text("Pumps", R.id.icon).trim());

        // the failed row retries when its sync text is tapped: the whole table again
        phone.tap("Last sync: never");
        assertTrue(phone.waitFor(() -> held("wares", "20").size() == 9, 10000));
        assertTrue(phone.waitFor(() -> text("Pumps", R.id.table_size).equals("9 (100%)"), 5000));
    }
}
