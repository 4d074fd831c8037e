/*
 * Part of the stand-in for Realm (io.realm), whose native library can't load on a JVM: the
 * in-memory store behind one RealmConfiguration (looked up by its file name). It lives for the
 * life of the process and every Realm instance of that configuration shares it. Rows are the
 * model objects themselves, kept per model class; committed tables are never changed in place,
 * a write transaction works on copies of the tables it touches and publishes them on commit.
 */
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    static RealmStore forConfiguration(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new RealmStore(configuration.getRealmFileName());
                STORES.put(store.name, store);
            }
            return store;
        }
    }

    final String name;
    /** One writer at a time, like Realm's write lock; a permit, so any thread may release it. */
    final Semaphore writePermit = new Semaphore(1);
    final RealmSchema schema = new RealmSchema();
    /** The open instance of each thread (Realm hands out one counted instance per thread). */
    final ThreadLocal<Realm> threadInstance = new ThreadLocal<>();
    final Set<Realm> openInstances = ConcurrentHashMap.newKeySet();
    private volatile Map<Class<?>, Table> committed = Collections.emptyMap();

    private RealmStore(String name) {
        this.name = name;
    }

    Map<Class<?>, Table> committed() {
        return committed;
    }

    void publish(Map<Class<?>, Table> tables) {
        committed = tables;
    }

    /** The calling thread's open instance of this store, or null. */
    Realm currentInstance() {
        Realm realm = threadInstance.get();
        return realm == null || realm.isClosed() ? null : realm;
    }

    void committedBy(Transaction transaction) {
        for (Realm realm : openInstances) {
            realm.postChanges(transaction.touched, transaction.modified);
        }
    }

    // ------------------------------------------------------------------------------------------

    /** One write transaction: the tables as the writer sees them, and what it changed. */
    static final class Transaction {
        final Thread thread = Thread.currentThread();
        final Map<Class<?>, Table> tables;
        final Set<Class<?>> touched = new HashSet<>();
        final Set<RealmObject> modified = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        final List<RealmObject> inserted = new ArrayList<>();
        final List<RealmObject> removed = new ArrayList<>();

        Transaction(Map<Class<?>, Table> committed) {
            tables = new HashMap<>(committed);
        }

        Table writable(Model model) {
            if (touched.add(model.type)) {
                Table table = tables.get(model.type);
                tables.put(model.type, table == null ? new Table(model) : new Table(table));
            }
            return tables.get(model.type);
        }
    }

    /** The rows of one model class, with an index on its primary key when it has one. */
    static final class Table {
        final Model model;
        final ArrayList<RealmObject> rows;
        final HashMap<Object, RealmObject> byKey;

        Table(Model model) {
            this.model = model;
            this.rows = new ArrayList<>();
            this.byKey = model.primaryKey == null ? null : new HashMap<Object, RealmObject>();
        }

        Table(Table other) {
            this.model = other.model;
            this.rows = new ArrayList<>(other.rows);
            this.byKey = other.byKey == null ? null : new HashMap<>(other.byKey);
        }

        void add(RealmObject row) {
            rows.add(row);
            if (byKey != null) byKey.put(model.keyOf(row), row);
        }

        RealmObject find(Object key) {
            return byKey == null ? null : byKey.get(key);
        }

        boolean remove(RealmObject row) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == row) {
                    rows.remove(i);
                    if (byKey != null) {
                        Object key = model.keyOf(row);
                        if (byKey.get(key) == row) byKey.remove(key);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /** What the store knows of a model class: its persisted fields, found by their Java names. */
    static final class Model {
        private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

        enum Kind { STRING, INTEGER, BOOLEAN, FLOAT, DOUBLE, DATE, OTHER }

        static Model of(Class<?> type) {
            Model model = MODELS.get(type);
            if (model == null) {
                if (type == null || type == RealmObject.class || !RealmObject.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type + " is not part of the schema for this Realm.");
                }
                model = new Model(type);
                MODELS.put(type, model);
            }
            return model;
        }

        static Kind kindOf(Class<?> c) {
            if (c == String.class) return Kind.STRING;
            if (c == Integer.class || c == int.class || c == Long.class || c == long.class
                    || c == Short.class || c == short.class || c == Byte.class || c == byte.class) return Kind.INTEGER;
            if (c == Boolean.class || c == boolean.class) return Kind.BOOLEAN;
            if (c == Float.class || c == float.class) return Kind.FLOAT;
            if (c == Double.class || c == double.class) return Kind.DOUBLE;
            if (Date.class.isAssignableFrom(c)) return Kind.DATE;
            return Kind.OTHER;
        }

        final Class<?> type;
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Field primaryKey;

        private Model(Class<?> type) {
            this.type = type;
            Field key = null;
            for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                    if (fields.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                    if (key == null && f.isAnnotationPresent(PrimaryKey.class)) key = f;
                }
            }
            this.primaryKey = key;
        }

        String className() {
            return type.getSimpleName();
        }

        Field field(String name) {
            Field f = name == null ? null : fields.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + className() + "'.");
            }
            return f;
        }

        /** The field, checked to hold values of the kind the query passes. */
        Field field(String name, Kind given) {
            Field f = field(name);
            Kind kind = kindOf(f.getType());
            if (kind != given) {
                throw new IllegalArgumentException("Field '" + name + "': type mismatch. Was " + given + ", expected " + kind + ".");
            }
            return f;
        }

        static Object get(Field f, Object row) {
            try {
                return f.get(row);
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not read field '" + f.getName() + "'", e);
            }
        }

        Object keyOf(Object row) {
            return get(primaryKey, row);
        }

        RealmObject newInstance() {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create an instance of " + type.getName(), e);
            }
        }

        /** Copies every persisted field value from one object to another (dates are copied). */
        void copyValues(Object from, Object to) {
            try {
                for (Field f : fields.values()) {
                    Object value = f.get(from);
                    if (value instanceof Date) value = new Date(((Date) value).getTime());
                    f.set(to, value);
                }
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not copy " + type.getName(), e);
            }
        }
    }
}
