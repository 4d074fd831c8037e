package com.velmenia.mobile.dataproviders.interfaces;

import android.location.Location;

public interface RxLocationView {

    void onNewLocation(Location location);
    /**
     * Receives cached and target locations as well as new fixes.
     */
    void onRequestedFreshLocation(Location location);
}
