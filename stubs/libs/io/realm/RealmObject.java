/*
 * Stand-in for Realm's io.realm.RealmObject (Realm for Android is not served by any registry):
 * base of the models. A managed object is a generated proxy bound to a realm and a table row.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected Realm realm;
    protected Row row;

    /**
     * False for a standalone object, an object whose row was removed, or one of a closed realm.
     */
    public boolean isValid() {
        return realm != null && !realm.isClosed() && row.isAttached();
    }

    /**
     * Removes the object's row; must run inside a write transaction.
     */
    public void removeFromRealm() {
        realm.checkIfValid();
        row.getTable().removeRow(row.getIndex());
    }
}
