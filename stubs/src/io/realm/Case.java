/*
 * Stand-in for Realm's io.realm.Case (the native library can't load on a JVM): whether string
 * conditions of a query compare letter case.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
