/*
 * Stand-in for Realm's io.realm.internal.LinkView (Realm for Android is not served by any
 * registry): the list of target row indexes held in a link-list column.
 */
package io.realm.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkView {

    private final Table targetTable;
    private final List<Long> targetRows = new CopyOnWriteArrayList<Long>();

    LinkView(Table targetTable) {
        this.targetTable = targetTable;
    }

    public Table getTargetTable() {
        return targetTable;
    }

    public void add(long rowIndex) {
        targetTable.checkWrite();
        targetRows.add(rowIndex);
    }

    public long size() {
        return targetRows.size();
    }

    public long getTargetRowIndex(long pos) {
        return targetRows.get((int) pos);
    }

    public void remove(long pos) {
        targetTable.checkWrite();
        targetRows.remove((int) pos);
    }

    public void clear() {
        targetTable.checkWrite();
        targetRows.clear();
    }
}
