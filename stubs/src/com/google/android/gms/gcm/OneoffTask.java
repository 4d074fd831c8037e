/*
 * Stand-in for Google Play services GCM Network Manager (com.google.android.gms:play-services-gcm,
 * not served by the registry): a task run once, inside an execution window given in seconds from
 * the time it is scheduled.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    private final long windowStart;
    private final long windowEnd;

    private OneoffTask(Builder b) {
        super(b.serviceName, b.tag, b.requiredNetwork, b.persisted, b.extras);
        // A builder whose setExecutionWindow was never called gets through this check with a 0..0
        // window. Play services instead throws for a one-off task that has no execution window.
        if (b.windowStart < 0 || b.windowEnd < b.windowStart) {
            throw new IllegalArgumentException("Bad execution window " + b.windowStart + ".." + b.windowEnd);
        }
        this.windowStart = b.windowStart;
        this.windowEnd = b.windowEnd;
    }

    public long getWindowStart() {
        return windowStart;
    }

    public long getWindowEnd() {
        return windowEnd;
    }

    public static class Builder {
        private String serviceName;
        private String tag;
        private int requiredNetwork = NETWORK_STATE_CONNECTED;
        private boolean persisted;
        private Bundle extras;
        private long windowStart;
        private long windowEnd;

        public Builder() {
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setExecutionWindow(long windowStartDelaySeconds, long windowEndDelaySeconds) {
            this.windowStart = windowStartDelaySeconds;
            this.windowEnd = windowEndDelaySeconds;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
