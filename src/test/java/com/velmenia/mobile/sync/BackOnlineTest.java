package com.velmenia.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.APIQueueType;
import com.velmenia.mobile.models.realm.APIQueue;
import com.velmenia.mobile.models.realm.LockedWorkorder;

import org.junit.Test;

import java.util.List;

import io.realm.Realm;

/**
 * Back online: the connectivity broadcast replays the start/stop calls queued offline and posts
 * the workorders created offline (issue 17).
 */
public class BackOnlineTest extends AppTest {

    @Test
    public void aStartQueuedOfflineIsSentWhenTheConnectionIsBack() {
        signIn("alice", "alice123");
        devices.network(false);
        int startedAt = (int) server.store().now() - 600;
        APIQueue.save(queued(APIQueueType.START, 110, startedAt, "1"));
        phone.waitMs(500);
        assertTrue(server.store().timeLog().isEmpty());

        devices.network(true);
        int alice = server.store().accountByName("alice").code;
        assertTrue(phone.waitFor(() -> server.store().workorders().workingSince(110, alice) != null, 10000));
        assertEquals(Long.valueOf(startedAt), server.store().workorders().workingSince(110, alice));
        assertEquals("1", server.store().timeLog().get(0).get("activity").getAsString());
        assertTrue(phone.waitFor(() -> queue().isEmpty(), 5000));
    }

    @Test
    public void theQueueIsReplayedOldestFirstAndARefusedCallStaysQueued() {
        signIn("alice", "alice123");
        devices.network(false);
        int now = (int) server.store().now();
        APIQueue.save(queued(APIQueueType.STOP, 110, now - 60, null));
        APIQueue.save(queued(APIQueueType.START, 110, now - 600, null));
        APIQueue.save(queued(APIQueueType.START, 999, now - 900, null)); // unknown to the server: 404

        devices.network(true);
        assertTrue(phone.waitFor(() -> queue().size() == 1, 10000));
        assertEquals(Integer.valueOf(999), queue().get(0).getWorkorderFCode());
        List<JsonObject> log = server.store().timeLog();
        assertEquals(1, log.size());
        assertEquals(now - 600, log.get(0).get("start").getAsInt());
        assertEquals(now - 60, log.get(0).get("stop").getAsInt());
    }

    @Test
    public void aWorkorderCreatedOfflineIsPostedWhenTheConnectionIsBack() {
        signIn("alice", "alice123");
        devices.network(false);
        // stored as the new-workorder form stores it offline: a local negative code, the typed values
        int localCode = -(int) server.store().now();
        Workorder workorder = new Workorder();
        workorder.setFCode(localCode);
        workorder.setFTypeId(16);
        workorder.setFTitle("Valve V-07 dripping");
        LockedWorkorder created = new LockedWorkorder(localCode, new Gson().toJson(workorder),
                "{\"f_code\":" + localCode + ",\"f_type_id\":16,\"f_title\":\"Valve V-07 dripping\"}", null);
        created.setHasBeenCreatedOffline(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(created);
        realm.commitTransaction();
        realm.close();

        devices.network(true);
        assertTrue(phone.waitFor(() -> server.store().workorders().all().stream()
                .anyMatch(w -> "Valve V-07 dripping".equals(w.get("f_title").getAsString())), 10000));
        assertTrue(phone.waitFor(() -> LockedWorkorder.get(localCode) == null, 5000));
        assertEquals(1, server.store().workorders().all().stream()
                .filter(w -> "Valve V-07 dripping".equals(w.get("f_title").getAsString())).count());
    }

    private static APIQueue queued(APIQueueType type, int fCode, int timestamp, String activity) {
        // as ApiWorkorder.startWorkorder / stopWorkorder queue a call while offline
        APIQueue queue = new APIQueue();
        queue.setApiType(type.getValue());
        queue.setWorkorderFCode(fCode);
        queue.setTimestamp(timestamp);
        queue.setFc_rsc_activity(activity);
        return queue;
    }

    private static List<APIQueue> queue() {
        Realm realm = Realm.getDefaultInstance();
        List<APIQueue> all = APIQueue.all(realm);
        realm.close();
        return all;
    }
}
