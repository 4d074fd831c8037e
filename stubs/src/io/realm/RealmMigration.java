/*
 * Stand-in for Realm's io.realm.RealmMigration (the native library can't load on a JVM): the
 * hook a configuration carries to upgrade an on-disk schema. The in-memory store starts empty in
 * each process, so nothing is ever old enough to migrate and the stand-in never calls it;
 * DynamicRealm.getInstance(configuration) lets it run against the in-memory schema.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
