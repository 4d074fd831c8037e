/*
 * Stand-in for Realm's io.realm.annotations.PrimaryKey (the native library can't load on a JVM):
 * marks a model's primary key field; the in-memory store reads it at run time.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
