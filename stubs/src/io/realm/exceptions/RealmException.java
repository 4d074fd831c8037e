/*
 * Stand-in for Realm's io.realm.exceptions.RealmException (the native library can't load on a
 * JVM): the general Realm error; the stand-in throws it when it can't create or copy a model
 * object by reflection.
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
