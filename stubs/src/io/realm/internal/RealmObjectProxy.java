/*
 * Stand-in for Realm's io.realm.internal.RealmObjectProxy (the native library can't load on a
 * JVM): the interface of the proxy classes Realm's annotation processor generates. The stand-in
 * generates no proxies, so models' "this instanceof RealmObjectProxy" checks are always false.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
