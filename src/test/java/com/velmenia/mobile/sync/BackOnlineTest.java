package com.velmenia.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.velmenia.mobile.AppTest;
import com.velmenia.mobile.models.enums.APIQueueType;
import com.velmenia.mobile.models.realm.APIQueue;

import org.junit.Test;

import java.util.List;

import io.realm.Realm;

/**
 * Back online: the connectivity broadcast replays the start/stop calls queued offline.
 * The start queued from the list and the workorder created offline, each end to end through the
 * screens, are in workorders.StartStopTest and WorkorderLockTest.
 */
public class BackOnlineTest extends AppTest {

    @Test
    public void callsQueuedOfflineAreSentOldestFirstWhenTheConnectionIsBack() {
        signIn("alice", "alice123");
        devices.network(false);
        int now = (int) server.store().now();
        APIQueue.save(queued(APIQueueType.STOP, 110, now - 60));
        APIQueue.save(queued(APIQueueType.START, 110, now - 600));
        APIQueue.save(queued(APIQueueType.START, 999, now - 900)); // refused (404): kept for the next time

        devices.network(true);
        assertTrue(phone.waitFor(() -> queue().size() == 1, 10000));
        assertEquals(Integer.valueOf(999), queue().get(0).getWorkorderFCode());
        List<JsonObject> log = server.store().timeLog();
        assertEquals(1, log.size());
        assertEquals(now - 600, log.get(0).get("start").getAsInt());
        assertEquals(now - 60, log.get(0).get("stop").getAsInt());
    }

    private static APIQueue queued(APIQueueType type, int fCode, int timestamp) {
        // as ApiWorkorder.startWorkorder / stopWorkorder queue a call while offline
        APIQueue queue = new APIQueue();
        queue.setApiType(type.getValue());
        queue.setWorkorderFCode(fCode);
        queue.setTimestamp(timestamp);
        return queue;
    }

    private static List<APIQueue> queue() {
        Realm realm = Realm.getDefaultInstance();
        List<APIQueue> all = APIQueue.all(realm);
        realm.close();
        return all;
    }
}
