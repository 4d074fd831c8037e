/*
 * Obtains one high-accuracy device fix from an Rx location stream and reports it to an
 * RxLocationView. The latest accepted fix and its time are cached in static fields that every
 * instance shares. getRxLocation with accurate set always subscribes. Without it, getRxLocation
 * and getFreshLocation reuse the cached fix while it is under a minute old. Fixes flagged as mock,
 * or on older APIs any fix while the mock-location setting is not "0", are dropped with no
 * callback. A static target coordinate, when set, takes the place of the device fix in
 * getFreshLocation and getLastValidLocation.
 */
package com.velmenia.mobile.dataproviders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.dataproviders.interfaces.RxLocationView;
import com.velmenia.mobile.utils.Logger;

import io.reactivex.disposables.CompositeDisposable;

public class RxLocationProvider {
    private RxLocationView rxLocationView;
    private LocationRequest locationRequestHighPower,locationRequestLowPower;
    /**
     * Shared by every instance and null until the first accepted fix.
     */
    public static Location lastLocation;
    public static LatLng target;
    /**
     * Starts at 0, so the first age check gives a huge difference and forces a real request.
     */
    private static long lastUpdate;
    private CompositeDisposable compositeDisposable;
    /**
     * 1000 * 60 = 60000 ms, so a cached fix younger than one minute is reused.
     */
    private static long MAX_VALID_TIME_MILLIS = 1000 * 60;

    public RxLocationProvider(RxLocationView rxLocationView) {
        this.rxLocationView = rxLocationView;
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * Returns false only for a user-resolvable error, after showing the platform dialog with
     * request code 1. Any other non-success result is just logged and still returns true, so the
     * request goes ahead.
     */
    private boolean checkPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 1).show();
                return false;
            }
            Logger.debug("velmenia", "g services avaible");
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public void getRxLocation(Activity activity) {
        getRxLocation(activity, false);
    }

    @SuppressLint("MissingPermission")
    public void getRxLocation(Activity activity, boolean accurate) {
        // The accurate path skips the cache and always subscribes for a new fix.
        if (accurate) {

            if (checkPlayServicesAvailable(activity)) {

                // Built once and reused by all three request paths: one update, high-accuracy
                // priority, 5000 ms interval.
                if (locationRequestHighPower == null)
                    locationRequestHighPower = LocationRequest.create()
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            .setNumUpdates(1)
                            .setInterval(5000);
                // Adding to a disposed CompositeDisposable disposes the new subscription at once,
                // so a fresh container is made after dispose().
                checkCompositeDisposableStatus();
                compositeDisposable.add(ApplicationController.getRxLocation().location().updates(locationRequestHighPower).subscribe(
                        location -> {

                            // From API 18, each fix reports its mock status directly.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                if (!location.isFromMockProvider()) {
                                    lastLocation = location;
                                    lastUpdate = System.currentTimeMillis();
                                    // Fixes from getRxLocation arrive through onNewLocation, while
                                    // getFreshLocation uses onRequestedFreshLocation.
                                    rxLocationView.onNewLocation(location);
                                }
                            } else {

                                String mockLocation = Settings.Secure.getString(ApplicationController.getInstance().getApplicationContext().getContentResolver(),
                                        Settings.Secure.ALLOW_MOCK_LOCATION);
                                if (mockLocation.equals("0")) {
                                    lastLocation = location;
                                    lastUpdate = System.currentTimeMillis();
                                    rxLocationView.onNewLocation(location);
                                }
                            }

                        }
                ));

            }

        } else {
            // Example: with lastUpdate 30000 ms ago, 30000 < 60000, so the cached fix goes to
            // onRequestedFreshLocation and no subscription starts. At 61000 ms the cache is
            // skipped.
            if (System.currentTimeMillis() - lastUpdate < MAX_VALID_TIME_MILLIS) {
                rxLocationView.onRequestedFreshLocation(lastLocation);
            } else {

                if (checkPlayServicesAvailable(activity)) {
                    if (locationRequestHighPower == null)
                        locationRequestHighPower = LocationRequest.create()
                                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                .setNumUpdates(1)
                                .setInterval(5000);
                    checkCompositeDisposableStatus();
                    // Same request and filtering as the accurate path; only the cache check in
                    // front differs.
                    compositeDisposable.add(ApplicationController.getRxLocation().location().updates(locationRequestHighPower).subscribe(
                            location -> {

                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                                    if (!location.isFromMockProvider()) {
                                        lastLocation = location;
                                        lastUpdate = System.currentTimeMillis();
                                        rxLocationView.onNewLocation(location);
                                    }

                                } else {

                                    String mockLocation = Settings.Secure.getString(ApplicationController.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                                    if (mockLocation.equals("0")) {
                                        lastLocation = location;
                                        lastUpdate = System.currentTimeMillis();
                                        rxLocationView.onNewLocation(location);
                                    }


                                }

                            }
                    ));

                }

            }
        }
    }

    /**
     * Restores a usable container after dispose() so that later requests still run.
     */
    private void checkCompositeDisposableStatus() {

        if (compositeDisposable.isDisposed())
            compositeDisposable = new CompositeDisposable();

    }

    @SuppressLint("MissingPermission")
    public void getFreshLocation(Activity activity) {
        // A set target answers at once, without touching the device, the cache or lastUpdate.
        if (target != null) {
            Location location = getLocationForTarget();
            rxLocationView.onRequestedFreshLocation(location);
            return;
        }
        // Same one-minute reuse rule as getRxLocation, with the same callback for cached fixes.
        if ((System.currentTimeMillis() - lastUpdate) < MAX_VALID_TIME_MILLIS) {
            rxLocationView.onRequestedFreshLocation(lastLocation);
        } else {
            if (checkPlayServicesAvailable(activity)) {
                if (locationRequestHighPower == null)
                    locationRequestHighPower = LocationRequest.create()
                            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            .setNumUpdates(1)
                            .setInterval(5000);
                checkCompositeDisposableStatus();
                compositeDisposable.add(ApplicationController.getRxLocation().location().updates(locationRequestHighPower).subscribe(
                        location -> {

                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                                if (!location.isFromMockProvider()) {
                                    lastLocation = location;
                                    lastUpdate = System.currentTimeMillis();
                                    // Both the cached and the new fix reach the view through this
                                    // one callback.
                                    rxLocationView.onRequestedFreshLocation(location);
                                }

                            } else {

                                String mockLocation = Settings.Secure.getString(ApplicationController.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                                if (mockLocation.equals("0")) {
                                    lastLocation = location;
                                    lastUpdate = System.currentTimeMillis();
                                    rxLocationView.onRequestedFreshLocation(location);
                                }


                            }

                        }
                ));

            }
        }
    }


    /**
     * Ends any pending subscriptions; the next request replaces the disposed container.
     */
    public void dispose() {

        compositeDisposable.dispose();

    }

    /**
     * Requires target to be non-null. The returned Location has provider "target" and only
     * latitude and longitude set, with no time or accuracy.
     */
    public Location getLocationForTarget() {
        Location location = new Location("target");
        location.setLatitude(target.latitude);
        location.setLongitude(target.longitude);
        return location;
    }

    /**
     * Static copy of getLocationForTarget, usable without an instance.
     */
    public static Location getStaticLocationForTarget() {
        Location location = new Location("target");
        location.setLatitude(target.latitude);
        location.setLongitude(target.longitude);
        return location;
    }

    /**
     * Prefers target; otherwise returns lastLocation with no age check, so the result may be old
     * or null.
     */
    public static Location getLastValidLocation()
    {
        if (target != null)
            return getStaticLocationForTarget();

        return lastLocation;
    }
}
