/*
 * Stand-in for Realm's io.realm.RealmSchema (the native library can't load on a JVM): the class
 * names and fields a migration declares, kept by name. The in-memory store takes any model class
 * and reads rows by reflection, so this record does not shape storage; every class counts as
 * present, and get() of a class not declared yet gives an empty one.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    public synchronized RealmObjectSchema create(String className) {
        checkName(className);
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    public synchronized RealmObjectSchema get(String className) {
        checkName(className);
        RealmObjectSchema schema = classes.get(className);
        if (schema == null) {
            schema = new RealmObjectSchema(className);
            classes.put(className, schema);
        }
        return schema;
    }

    public synchronized void remove(String className) {
        checkName(className);
        classes.remove(className);
    }

    private static void checkName(String className) {
        if (className == null || className.isEmpty()) throw new IllegalArgumentException("Null or empty class names are not allowed");
    }
}
