/*
 * Stand-in for Google Play services GCM Network Manager (com.google.android.gms:play-services-gcm,
 * not served by the registry): a unit of work GcmNetworkManager runs in a GcmTaskService, with the
 * network it needs.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_UNMETERED = 1;
    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final int requiredNetwork;
    private final boolean persisted;
    private final Bundle extras;

    Task(String serviceName, String tag, int requiredNetwork, boolean persisted, Bundle extras) {
        if (serviceName == null) throw new IllegalArgumentException("Must provide a GcmTaskService class");
        if (tag == null) throw new IllegalArgumentException("Must provide a tag");
        this.serviceName = serviceName;
        this.tag = tag;
        this.requiredNetwork = requiredNetwork;
        this.persisted = persisted;
        this.extras = extras;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public Bundle getExtras() {
        return extras;
    }

    /** Seconds from scheduling before the task may run. */
    abstract long getWindowStart();
}
