/*
 * Stand-in for Realm's io.realm.RealmQuery (the native library can't load on a JVM): builds a
 * condition over the rows of one model class of the in-memory store. Fields are named by their
 * declared Java names (superclass fields included); an unknown field or a value of the wrong type
 * throws IllegalArgumentException, as Realm does. Conditions in a row are joined by AND, or()
 * starts an alternative (AND binds tighter), beginGroup()/endGroup() parenthesise, and not()
 * negates the next condition or group. A null field matches no string condition except
 * equalTo(null); contains("") matches every non-null string.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final RealmStore.Model model;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Realm realm, RealmStore.Model model) {
        this.realm = realm;
        this.model = model;
        groups.push(new Group(false));
    }

    // ------------------------------------------------------------------ conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        final Field f = model.field(fieldName, RealmStore.Model.Kind.STRING);
        final boolean sensitive = casing != Case.INSENSITIVE;
        return add(row -> sameString(value(f, row), value, sensitive));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        final Field f = model.field(fieldName, RealmStore.Model.Kind.INTEGER);
        return add(row -> sameNumber(value(f, row), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        final Field f = model.field(fieldName, RealmStore.Model.Kind.STRING);
        final boolean sensitive = casing != Case.INSENSITIVE;
        return add(row -> !sameString(value(f, row), value, sensitive));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        final Field f = model.field(fieldName, RealmStore.Model.Kind.INTEGER);
        return add(row -> !sameNumber(value(f, row), value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        final Field f = model.field(fieldName, RealmStore.Model.Kind.STRING);
        final boolean sensitive = casing != Case.INSENSITIVE;
        // A null values array is treated here as empty, so it matches no row; Realm's in() throws
        // IllegalArgumentException when values is null or empty.
        final String[] copy = values == null ? new String[0] : values.clone();
        return add(row -> {
            Object v = value(f, row);
            for (String candidate : copy) {
                if (sameString(v, candidate, sensitive)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, (field, part) -> field.contains(part));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, (field, part) -> field.startsWith(part));
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return endsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, (field, part) -> field.endsWith(part));
    }

    private interface TextTest {
        boolean test(String field, String part);
    }

    private RealmQuery<E> text(String fieldName, final String part, Case casing, final TextTest test) {
        final Field f = model.field(fieldName, RealmStore.Model.Kind.STRING);
        final boolean sensitive = casing != Case.INSENSITIVE;
        final String needle = part == null || sensitive ? part : part.toLowerCase(Locale.ROOT);
        return add(row -> {
            Object v = value(f, row);
            if (v == null || needle == null) return false;
            String s = sensitive ? (String) v : ((String) v).toLowerCase(Locale.ROOT);
            return test.test(s, needle);
        });
    }

    // ------------------------------------------------------------------ grouping

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without a matching beginGroup().");
        Group group = groups.pop();
        Predicate<Object> p = group.build();
        groups.peek().current().add(group.negated ? p.negate() : p);
        return this;
    }

    public RealmQuery<E> or() {
        Group group = groups.peek();
        if (group.current().isEmpty()) throw new IllegalStateException("Missing left-hand side of OR.");
        group.branches.add(new ArrayList<Predicate<Object>>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    // ------------------------------------------------------------------ sorting and results

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort order) {
        model.field(fieldName);
        sortField = fieldName;
        sortOrder = order;
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        Predicate<Object> condition = condition();
        // The rows are evaluated once, here, and stored in the results. Unlike Realm's
        // auto-updating results, they change only when the results are re-run for their change
        // listeners.
        return new RealmResults<>(realm, model, condition, sortField, sortOrder,
                realm.<E>evaluate(model, condition, sortField, sortOrder));
    }

    /** Results that are empty until the query has run on the looper; then listeners are called. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        final RealmResults<E> results = new RealmResults<>(realm, model, condition(), sortField, sortOrder, null);
        realm.track(results);
        realm.handler().post(results::load);
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> found = realm.evaluate(model, condition(), sortField, sortOrder);
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        realm.checkOpen();
        return realm.evaluate(model, condition(), null, null).size();
    }

    /** The smallest value of a numeric field (Long for integer fields), or null with no rows. */
    public Number min(String fieldName) {
        realm.checkOpen();
        Field f = model.field(fieldName);
        RealmStore.Model.Kind kind = RealmStore.Model.kindOf(f.getType());
        if (kind != RealmStore.Model.Kind.INTEGER && kind != RealmStore.Model.Kind.FLOAT
                && kind != RealmStore.Model.Kind.DOUBLE) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
        }
        Number min = null;
        for (Object row : realm.evaluate(model, condition(), null, null)) {
            Number v = (Number) value(f, row);
            if (v != null && (min == null || Realm.compareValues(v, min) < 0)) min = v;
        }
        if (min == null) return null;
        return kind == RealmStore.Model.Kind.INTEGER ? (Number) min.longValue() : min;
    }

    // ------------------------------------------------------------------ internals

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.peek().current().add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    private Predicate<Object> condition() {
        if (groups.size() > 1) throw new IllegalStateException("Missing endGroup().");
        return groups.peek().build();
    }

    private static Object value(Field f, Object row) {
        return RealmStore.Model.get(f, row);
    }

    private static boolean sameString(Object fieldValue, String value, boolean sensitive) {
        if (fieldValue == null || value == null) return fieldValue == value;
        return sensitive ? fieldValue.equals(value) : ((String) fieldValue).equalsIgnoreCase(value);
    }

    private static boolean sameNumber(Object fieldValue, Integer value) {
        if (fieldValue == null || value == null) return fieldValue == value;
        return ((Number) fieldValue).longValue() == value.longValue();
    }

    /** Alternatives (OR) of conditions joined by AND. */
    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> branches = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            branches.add(new ArrayList<Predicate<Object>>());
        }

        List<Predicate<Object>> current() {
            return branches.get(branches.size() - 1);
        }

        Predicate<Object> build() {
            if (branches.size() > 1 && current().isEmpty()) {
                throw new IllegalStateException("Missing right-hand side of OR.");
            }
            Predicate<Object> any = null;
            for (List<Predicate<Object>> branch : branches) {
                Predicate<Object> all = row -> true;
                for (Predicate<Object> p : new ArrayList<>(branch)) all = all.and(p);
                any = any == null ? all : any.or(all);
            }
            return any;
        }
    }
}
