/*
 * Stand-in for Realm's io.realm.RealmObject (the native library can't load on a JVM): base class
 * of the models. An object is managed once it is the stored copy in the in-memory store (see
 * Realm); objects built with "new" stay unmanaged. Deleting needs a write transaction open on the
 * calling thread's instance of the object's Realm; a deleted object is no longer valid.
 */
package io.realm;

public abstract class RealmObject {

    /** The store holding this object, or null while it is unmanaged. */
    transient RealmStore realm$store;
    /** True once the stored object has been deleted. */
    transient volatile boolean realm$removed;

    public RealmObject() {
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public boolean isManaged() {
        return isManaged(this);
    }

    public static <E extends RealmObject> void deleteFromRealm(E object) {
        if (object == null || object.realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (object.realm$removed) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        Realm realm = object.realm$store.currentInstance();
        if (realm == null) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        realm.remove(object);
    }

    /** Unmanaged objects are always valid; stored ones until they are deleted. */
    public static <E extends RealmObject> boolean isValid(E object) {
        return object != null && !(object.realm$store != null && object.realm$removed);
    }

    public static <E extends RealmObject> boolean isManaged(E object) {
        return object != null && object.realm$store != null;
    }
}
