/*
 * Stand-in for Realm's io.realm.RealmChangeListener (the native library can't load on a JVM):
 * called on the looper with the Realm or results that changed or finished loading.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
