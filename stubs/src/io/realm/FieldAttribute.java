/*
 * Stand-in for Realm's io.realm.FieldAttribute (the native library can't load on a JVM):
 * attributes a migration gives a schema field; the in-memory schema ignores them.
 */
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
