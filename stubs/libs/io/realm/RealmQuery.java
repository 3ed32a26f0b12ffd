/*
 * Stand-in for Realm's io.realm.RealmQuery (Realm for Android is not served by any registry):
 * equality conditions on fields, all of which must hold; groups hold conditions that are joined
 * with AND as well.
 */
package io.realm;

import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        fields.add(fieldName);
        values.add((long) value);
        return this;
    }

    /**
     * Both group calls do nothing in this stub, unlike Realm, where they bracket conditions that
     * or() can join.
     */
    public RealmQuery<E> beginGroup() {
        return this;
    }

    public RealmQuery<E> endGroup() {
        return this;
    }

    public RealmResults<E> findAll() {
        Table table = realm.getTable(clazz);
        List<Long> matches = new ArrayList<Long>();
        for (long row = 0; row < table.size(); row++) {
            if (table.isRowAttached(row) && matches(table, row)) {
                matches.add(row);
            }
        }
        return new RealmResults<E>(realm, clazz, matches);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.first();
    }

    private boolean matches(Table table, long row) {
        for (int i = 0; i < fields.size(); i++) {
            long column = table.getColumnIndex(fields.get(i));
            if (column < 0) {
                throw new IllegalArgumentException("Field '" + fields.get(i) + "' does not exist.");
            }
            Object value = values.get(i);
            Object stored = value instanceof Long ? (Object) table.getRow(row).getLong(column) : table.getRow(row).getString(column);
            if (value == null ? stored != null : !value.equals(stored)) {
                return false;
            }
        }
        return true;
    }
}
