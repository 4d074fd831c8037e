/*
 * Replays work recorded while offline: queued start and stop actions stored in Realm, plus locally
 * edited workorders and wares. Each item is handed to the matching offline method of ApiWorkorder
 * or ApiWare. getLastStartOrStop reads the same queue to report which kind of action comes first
 * in its descending listing.
 */
package com.velmenia.mobile.network.calls;

import com.velmenia.mobile.models.enums.APIQueueType;
import com.velmenia.mobile.models.realm.APIQueue;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.models.realm.LockedWorkorder;

import io.realm.Realm;

import java.util.List;

public class ApiQueue {
    public static void uploadPendingStartStopQueue() {
        Realm realm = Realm.getDefaultInstance();

        List<APIQueue> queued = APIQueue.all(realm);
        for (final APIQueue apiQueue : queued) {
            // Any entry whose type is not START is sent as a stop.
            if (apiQueue.getApiType().equals(APIQueueType.START.getValue())) {
                ApiWorkorder.startWorkorderOffline(apiQueue);
            } else {
                ApiWorkorder.stopWorkorderOffline(apiQueue);
            }
        }
        realm.close();
    }

    public static String getLastStartOrStop() {
        String lastStartOrStop = null;
        Realm realm = Realm.getDefaultInstance();
        // Only the first entry is examined, because the loop breaks after one pass. An empty queue
        // therefore leaves the result null.
        List<APIQueue> apiQueueList = APIQueue.allDescending(realm);
        for (APIQueue apiQueue : apiQueueList) {
            if (apiQueue.getApiType().equals(APIQueueType.START.getValue())) {
                lastStartOrStop = APIQueueType.START.getValue();
            } else {
                lastStartOrStop = APIQueueType.STOP.getValue();
            }
            break;
        }
        realm.close();

        return lastStartOrStop;
    }

    public static void uploadPendingWorkorders() {
        // Updating workorder queue
        List<LockedWorkorder> workordersStored = LockedWorkorder.all();
        for (final LockedWorkorder lw : workordersStored) {
            // Only entries flagged as updated are sent; the others are left as they are.
            if (lw.isUpdated()) {
                ApiWorkorder.updateWorkorderOffline(lw);
            }
        }
    }

    public static void uploadPendingWares() {
        // Updating wares queue
        List<LockedWare> waresToUpdate = LockedWare.all();
        for (final LockedWare lw : waresToUpdate) {
            if (lw.isUpdated()) {
                ApiWare.updateWareOffline(lw);
            }
        }
    }
}
