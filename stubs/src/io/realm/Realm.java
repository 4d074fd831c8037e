/*
 * Stand-in for Realm's io.realm.Realm (the native library can't load on a JVM): a handle on the
 * in-memory store of its configuration (RealmStore), which lives for the life of the process and
 * is shared by every instance. As in Realm, each thread gets one counted instance per
 * configuration: getInstance/getDefaultInstance count up, close() counts down, and the instance
 * is closed when the count reaches zero (an open write transaction is then cancelled).
 * Objects and results read from it stay usable after it is closed.
 * Writes: one write transaction at a time per store (other writers wait); insert, insertOrUpdate,
 * copyToRealm and copyToRealmOrUpdate store copies of unmanaged objects and leave the passed
 * object unmanaged (the copy-methods return the stored object); an update by primary key writes
 * the new values into the stored object. Changes to stored objects made through their setters
 * are not rolled back by cancelTransaction (rows added and deleted are).
 * Change listeners run on the looper of the instance's thread (the main looper when it has none).
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

public class Realm implements Closeable {

    /** A block of writes run by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private final RealmConfiguration configuration;
    private volatile int references;
    private RealmStore.Transaction transaction;
    private Handler handler;
    private final List<RealmResults<?>> liveResults = new CopyOnWriteArrayList<>();
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    // ------------------------------------------------------------------ setup and instances

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        applicationContext = context;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        RealmStore store = RealmStore.forConfiguration(configuration);
        Realm realm = store.currentInstance();
        if (realm == null) {
            realm = new Realm(store, configuration);
            store.threadInstance.set(realm);
            store.openInstances.add(realm);
        }
        realm.references++;
        return realm;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public RealmSchema getSchema() {
        checkOpen();
        return store.schema;
    }

    @Override
    public void close() {
        if (references == 0) return;
        if (--references > 0) return;
        RealmStore.Transaction open = transaction;
        if (open != null) rollback(open);
        liveResults.clear();
        listeners.clear();
        store.openInstances.remove(this);
        if (store.threadInstance.get() == this) store.threadInstance.remove();
    }

    public boolean isClosed() {
        return references == 0;
    }

    void checkOpen() {
        // Only the reference count is checked here, whereas real Realm also throws
        // IllegalStateException when an instance is used from a thread other than the one that
        // opened it, so cross-thread use that fails on a device goes through in this stub.
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    // ------------------------------------------------------------------ transactions

    public void beginTransaction() {
        checkOpen();
        if (transaction != null) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.name + ".");
        }
        store.writePermit.acquireUninterruptibly();
        transaction = new RealmStore.Transaction(store.committed());
    }

    public void commitTransaction() {
        checkOpen();
        RealmStore.Transaction done = requireTransaction();
        transaction = null;
        store.publish(done.tables);
        store.writePermit.release();
        store.committedBy(done);
    }

    public void cancelTransaction() {
        checkOpen();
        rollback(requireTransaction());
    }

    public boolean isInTransaction() {
        return transaction != null;
    }

    public void executeTransaction(Transaction block) {
        if (block == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            block.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    private void rollback(RealmStore.Transaction open) {
        transaction = null;
        for (RealmObject o : open.removed) o.realm$removed = false;
        for (RealmObject o : open.inserted) o.realm$removed = true;
        store.writePermit.release();
    }

    RealmStore.Transaction requireTransaction() {
        RealmStore.Transaction open = transaction;
        if (open == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        return open;
    }

    // ------------------------------------------------------------------ writes

    public void insert(RealmObject object) {
        put(object, false, false);
    }

    public void insert(Collection<? extends RealmObject> objects) {
        for (RealmObject o : objects) put(o, false, false);
    }

    public void insertOrUpdate(RealmObject object) {
        put(object, true, false);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject o : objects) put(o, true, false);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return put(object, false, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E o : objects) stored.add(put(o, false, false));
        return stored;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return put(object, true, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E o : objects) stored.add(put(o, true, true));
        return stored;
    }

    /** Stores a copy of an unmanaged object, or updates the row with its primary key. */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E put(E object, boolean update, boolean needsKey) {
        checkOpen();
        RealmStore.Transaction tx = requireTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        RealmStore.Model model = RealmStore.Model.of(object.getClass());
        if (needsKey && model.primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + model.type);
        }
        if (object.realm$store == store) {
            if (object.realm$removed) throw new IllegalArgumentException("Only valid managed objects can be copied into Realm.");
            tx.writable(model);
            tx.modified.add(object);
            return object;
        }
        RealmStore.Table table = tx.writable(model);
        if (model.primaryKey != null) {
            Object key = model.keyOf(object);
            RealmObject existing = table.find(key);
            if (existing != null) {
                if (!update) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
                }
                model.copyValues(object, existing);
                tx.modified.add(existing);
                return (E) existing;
            }
        }
        RealmObject copy = model.newInstance();
        model.copyValues(object, copy);
        copy.realm$store = store;
        table.add(copy);
        tx.inserted.add(copy);
        return (E) copy;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        removeAll(requireTransaction(), RealmStore.Model.of(clazz));
    }

    public void deleteAll() {
        checkOpen();
        RealmStore.Transaction tx = requireTransaction();
        for (RealmStore.Table table : new ArrayList<>(tx.tables.values())) {
            removeAll(tx, table.model);
        }
    }

    private static void removeAll(RealmStore.Transaction tx, RealmStore.Model model) {
        RealmStore.Table table = tx.writable(model);
        for (RealmObject o : table.rows) {
            o.realm$removed = true;
            tx.removed.add(o);
        }
        table.rows.clear();
        if (table.byKey != null) table.byKey.clear();
    }

    /** Deletes one stored object; the caller's thread must be in a write transaction. */
    void remove(RealmObject object) {
        checkOpen();
        RealmStore.Transaction tx = requireTransaction();
        if (tx.writable(RealmStore.Model.of(object.getClass())).remove(object)) {
            object.realm$removed = true;
            tx.removed.add(object);
        }
    }

    // ------------------------------------------------------------------ reads

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, RealmStore.Model.of(clazz));
    }

    /** The tables as this thread sees them: its own transaction's, or the committed ones. */
    private Map<Class<?>, RealmStore.Table> view() {
        RealmStore.Transaction tx = transaction;
        return tx != null && tx.thread == Thread.currentThread() ? tx.tables : store.committed();
    }

    @SuppressWarnings("unchecked")
    <E> List<E> evaluate(RealmStore.Model model, Predicate<Object> condition, String sortField, Sort order) {
        ArrayList<E> found = new ArrayList<>();
        RealmStore.Table table = view().get(model.type);
        if (table != null) {
            for (RealmObject row : table.rows) {
                if (condition == null || condition.test(row)) found.add((E) row);
            }
        }
        if (sortField != null) found.sort(comparator(model, sortField, order));
        return found;
    }

    static Comparator<Object> comparator(RealmStore.Model model, String fieldName, Sort order) {
        final java.lang.reflect.Field field = model.field(fieldName);
        Comparator<Object> ascending = (a, b) -> compareValues(RealmStore.Model.get(field, a), RealmStore.Model.get(field, b));
        return order == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    /** Nulls first; numbers by value; strings, booleans and dates in their natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            if (isIntegral(x) && isIntegral(y)) return Long.compare(x.longValue(), y.longValue());
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    // ------------------------------------------------------------------ change listeners

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        checkOpen();
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        handler();
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /** Keeps results refreshed after commits (by identity: results compare as lists). */
    void track(RealmResults<?> results) {
        for (RealmResults<?> r : liveResults) {
            if (r == results) return;
        }
        liveResults.add(results);
    }

    void untrack(final RealmResults<?> results) {
        liveResults.removeIf(r -> r == results);
    }

    /** The handler that delivers this instance's notifications. */
    synchronized Handler handler() {
        if (handler == null) {
            Looper looper = Looper.myLooper();
            // On a thread without a Looper this stub falls back to the main looper, whereas real
            // Realm throws IllegalStateException when a change listener is added on a thread that
            // has no Looper.
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }
        return handler;
    }

    /** Called after any commit on the store: refreshes live results, then calls listeners. */
    void postChanges(final Set<Class<?>> touched, final Set<RealmObject> modified) {
        if (liveResults.isEmpty() && listeners.isEmpty()) return;
        handler().post(() -> {
            if (isClosed()) return;
            for (RealmResults<?> results : liveResults) results.refresh(touched, modified);
            for (RealmChangeListener<Realm> listener : listeners) listener.onChange(this);
        });
    }
}
