/*
 * Stand-in for Realm's io.realm.RealmList (the native library can't load on a JVM): the app only
 * builds unmanaged lists and fills them, so a plain ArrayList does.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
