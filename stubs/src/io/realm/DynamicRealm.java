/*
 * Stand-in for Realm's io.realm.DynamicRealm (the native library can't load on a JVM): gives a
 * migration the schema of a configuration's in-memory store (RealmSchema), and nothing more.
 */
package io.realm;

import java.io.Closeable;

public class DynamicRealm implements Closeable {

    private final RealmStore store;
    private boolean closed;

    private DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        return new DynamicRealm(RealmStore.forConfiguration(configuration));
    }

    public RealmSchema getSchema() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return store.schema;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
