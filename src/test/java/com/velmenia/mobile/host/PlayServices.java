/*
 * Shadows for Google Play services let the app's location flow run under Robolectric. The
 * availability check passes, and the Builder shadow collects the app's connection listeners.
 * build() hands them to a Client whose connect() reports success later on the main looper.
 * FusedLocation turns requestLocationUpdates into a LocationManager GPS registration and forwards
 * each fix to the app's listener. Its static map, keyed by the app's listener, is shared by
 * request, remove and the per-fix callback, and is cleared between tests by the resetter.
 */
package com.velmenia.mobile.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for Google Play services (the Play services app, which this phone lacks) as far as the
 * app's location fix needs it: the availability check finds it (SUCCESS), a GoogleApiClient
 * connects (onConnected on the main looper), and the fused location provider
 * (LocationServices.FusedLocationApi) hands a request's listener the fixes that Android's
 * LocationManager reports from its GPS provider ({@link Devices#gps}), on the request's looper,
 * until the request's maximum number of updates, and stops on removeLocationUpdates. Members the
 * app doesn't reach throw. Its shadows are registered in robolectric.properties.
 */
public final class PlayServices {

    private PlayServices() {
    }

    /** GoogleApiAvailability: Play services is on the phone. */
    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        /**
         * Returns SUCCESS for any context, so the app's availability check passes and it goes on
         * to build a client.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }

        /**
         * The overload with a minimum version returns SUCCESS whatever minApkVersion is.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** GoogleApiClient.Builder: keeps the callbacks and builds a {@link Client}. */
    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {
        /**
         * Each add method returns this Builder, so the app's chained calls keep working on the
         * real builder.
         */
        @RealObject
        private GoogleApiClient.Builder builder;
        /**
         * The listeners stay here after build(), so a second build() hands the same listeners to a
         * second, separate Client.
         */
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<GoogleApiClient.OnConnectionFailedListener> failed = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return builder;
        }

        @Implementation
        protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
            failed.add(listener);
            return builder;
        }

        /**
         * Creates a fresh Client and registers every gathered listener on it, in the order the
         * listeners were added.
         */
        @Implementation
        protected GoogleApiClient build() {
            Client client = new Client();
            callbacks.forEach(client::registerConnectionCallbacks);
            failed.forEach(client::registerConnectionFailedListener);
            return client;
        }
    }

    /** A client of the Play services on the phone: connecting always succeeds. */
    static final class Client extends GoogleApiClient {
        /**
         * Because connect() posts to the main looper, onConnected runs on the main thread after
         * connect() has returned, never inside it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failed = new ArrayList<>();
        /**
         * connecting is true from connect() until the posted task runs or disconnect() clears it;
         * connected is set only by that task.
         */
        private boolean connecting;
        private boolean connected;

        @Override
        public void connect() {
            // A second connect() while one is pending or done posts nothing, so the callbacks fire
            // once per connection.
            if (connected || connecting) {
                return;
            }
            connecting = true;
            handler.post(() -> {
                // A disconnect() between connect() and this task cancels the connection: the task
                // finds connecting false and leaves connected false.
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                // Iterates over a copy, so a callback may unregister itself or others during
                // onConnected without breaking the loop.
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected((Bundle) null);
                }
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public void reconnect() {
            // disconnect() clears both flags so that connect() posts again. Example: reconnect()
            // while a connect is pending leaves two tasks queued. The first connects and fires the
            // callbacks; the second finds connecting false and returns, so the callbacks still run
            // once.
            disconnect();
            connect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
            return callbacks.contains(listener);
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.remove(listener);
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
            failed.add(listener);
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return failed.contains(listener);
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
            failed.remove(listener);
        }

        @Override
        public ConnectionResult blockingConnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasConnectedApi(Api<?> api) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The fused location provider: LocationServices.FusedLocationApi is an instance of this class
     * of play-services-location 21.3.0.
     */
    @Implements(className = "com.google.android.gms.internal.location.zzbb")
    public static class FusedLocation {
        /** Each request's listener and the LocationManager listener that serves it. */
        private static final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

        /**
         * Robolectric calls this between tests, so a registration left by one test cannot receive
         * fixes in the next.
         */
        @Resetter
        public static void reset() {
            requests.clear();
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                               LocationListener listener, Looper looper) {
            // Drops any earlier registration for this listener first, so each app listener is
            // served by at most one LocationManager listener.
            removeLocationUpdates(client, listener);
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener fixes = new android.location.LocationListener() {
                // Counts the fixes this registration has handed on, for comparison with the
                // request's maximum number of updates.
                private int delivered;

                @Override
                public void onLocationChanged(Location location) {
                    // A fix already queued for a registration that has since been removed or
                    // replaced is dropped, because the map no longer points at this object.
                    if (requests.get(listener) != this) {
                        return;
                    }
                    // Example: with maxUpdates 1, the first fix makes delivered 1, and since 1 >=
                    // 1 the registration is removed before the listener hears of the fix. Removing
                    // first also means that a request or remove the listener makes inside
                    // onLocationChanged is not undone afterwards.
                    if (++delivered >= request.getMaxUpdates()) {
                        requests.remove(listener);
                        manager.removeUpdates(this);
                    }
                    listener.onLocationChanged(location);
                }
            };
            // Stored before registering, so the identity check above already holds for the first
            // fix.
            requests.put(listener, fixes);
            // With zero minimum time and distance, every fix the GPS provider reports reaches the
            // callback. A null looper falls back to the calling thread's looper.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes,
                    looper != null ? looper : Looper.myLooper());
            // Completes at once with success; the app gets no later status.
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            // Removing a listener that was never registered changes nothing and still reports
            // success.
            android.location.LocationListener fixes = requests.remove(listener);
            if (fixes != null) {
                LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                manager.removeUpdates(fixes);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }
}
