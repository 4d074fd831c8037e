/*
 * Stand-in for Realm's io.realm.exceptions.RealmPrimaryKeyConstraintException (the native
 * library can't load on a JVM): thrown by insert and copyToRealm when a row with the same primary
 * key is already stored. Like Realm's, it is a RuntimeException, not a RealmException.
 */
package io.realm.exceptions;

public final class RealmPrimaryKeyConstraintException extends RuntimeException {

    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
