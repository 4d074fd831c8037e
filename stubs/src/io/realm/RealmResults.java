/*
 * Stand-in for Realm's io.realm.RealmResults (the native library can't load on a JVM): a
 * read-only List of the stored objects a query found, taken when it ran. Its objects stay
 * usable after the Realm is closed. Results from findAllAsync are empty and not loaded until the
 * query runs on the looper, then their listeners are called. Results with change listeners are
 * run again after each commit that touches their class, and the listeners are called when the
 * rows or any of their objects changed.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final RealmStore.Model model;
    private final Predicate<Object> condition;
    private final String sortField;
    private final Sort sortOrder;
    private volatile List<E> rows;
    private volatile boolean loaded;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();

    RealmResults(Realm realm, RealmStore.Model model, Predicate<Object> condition, String sortField,
                 Sort sortOrder, List<E> rows) {
        this.realm = realm;
        this.model = model;
        this.condition = condition;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.loaded = rows != null;
        this.rows = rows != null ? rows : Collections.<E>emptyList();
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public E first() {
        List<E> current = rows;
        if (current.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return current.get(0);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort order) {
        RealmResults<E> sorted = new RealmResults<>(realm, model, condition, fieldName, order, null);
        List<E> copy = new ArrayList<>(rows);
        copy.sort(Realm.comparator(model, fieldName, order));
        sorted.rows = copy;
        sorted.loaded = loaded;
        return sorted;
    }

    /** Deletes every object of these results that is still stored; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        Realm current = realm.store.currentInstance();
        if (current == null) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        current.requireTransaction();
        boolean deleted = false;
        for (E object : rows) {
            RealmObject row = (RealmObject) object;
            if (!row.realm$removed) {
                current.remove(row);
                deleted = true;
            }
        }
        rows = Collections.emptyList();
        return deleted;
    }

    // ------------------------------------------------------------------ change listeners

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        realm.checkOpen();
        realm.handler();
        if (!listeners.contains(listener)) listeners.add(listener);
        realm.track(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        listeners.remove(listener);
        if (listeners.isEmpty() && loaded) realm.untrack(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        if (loaded) realm.untrack(this);
    }

    /** Runs the query of async results (on the looper) and calls the listeners. */
    void load() {
        if (loaded || realm.isClosed()) return;
        rows = realm.evaluate(model, condition, sortField, sortOrder);
        loaded = true;
        if (listeners.isEmpty()) realm.untrack(this);
        notifyListeners();
    }

    /** After a commit: runs the query again and calls the listeners when something changed. */
    void refresh(Set<Class<?>> touched, Set<RealmObject> modified) {
        if (!loaded) {
            load();
            return;
        }
        if (!touched.contains(model.type)) return;
        List<E> fresh = realm.evaluate(model, condition, sortField, sortOrder);
        List<E> old = rows;
        boolean changed = fresh.size() != old.size();
        for (int i = 0; !changed && i < fresh.size(); i++) {
            E object = fresh.get(i);
            changed = object != old.get(i) || modified.contains(object);
        }
        rows = fresh;
        if (changed) notifyListeners();
    }

    private void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this);
    }
}
