/*
 * Reacts to connectivity broadcasts by reading the active network once per broadcast. When
 * connected, signed in (non-empty token) and no unlock is already running, it sets the shared
 * Session.isUnlocking flag and asks ApiWorkorder to unlock everything; every callback clears the
 * flag. Independently, unless its own worker is marked running, it starts a thread that logs the
 * network state and, when connected with a token, uploads the pending start/stop queue through
 * ApiQueue.
 */
package com.velmenia.mobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.network.calls.ApiQueue;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.Session;

public class ConnectionReceiver extends BroadcastReceiver {
  /**
   * Per-instance flag. It is set and cleared inside the worker thread and checked before a new
   * thread starts.
   */
  private boolean isRunning = false;
  @Override
  public void onReceive(final Context context, final Intent intent) {
    intent.getAction();

    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

    // Session.isUnlocking is shared across the app. Because it is set here and cleared in all five
    // callbacks, a second broadcast skips the unlock while one batch is in flight.
    if (activeNetwork != null && activeNetwork.isConnected() && !Session.getAccessToken().isEmpty() && !Session.isUnlocking) {
      Session.isUnlocking = true;
      ApiWorkorder.unlockAll(new UnlockContract() {
        @Override
        public void onSuccessUnlockWorkorder(Integer f_code) {
          Session.isUnlocking = false;
        }

        @Override
        public void onFailureUnlockWorkorder(FailureResult failureResult) {
          Session.isUnlocking = false;
        }

        @Override
        public void onSuccessUnlockWare(Integer f_code) {
          Session.isUnlocking = false;
        }

        @Override
        public void onFailureUnlockWare(FailureResult failureResult) {
          Session.isUnlocking = false;
        }

        @Override
        public void onError(Throwable e) {
          Session.isUnlocking = false;
        }
      });
    }

    if(!isRunning) {
      Thread t = new Thread(() -> {
        this.isRunning = true;
        // activeNetwork was captured in onReceive, so the thread acts on the state at broadcast
        // time, not at run time.
        if (activeNetwork != null && activeNetwork.isConnected()) {
          // connected to the internet
          Log.i("NETWORK", "Network Status changed -> CONNECTED");
          if (!Session.getAccessToken().isEmpty()) {
            // The queue upload needs a session token, so it is skipped while signed out, even when
            // online.
            ApiQueue.uploadPendingStartStopQueue();
          }
        } else {
          // not connected to the internet
          Log.i("NETWORK", "Network Status changed -> NOT CONNECTED");
        }
        this.isRunning = false;
      });
      t.start();
    }
  }
}
