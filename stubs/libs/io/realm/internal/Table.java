/*
 * Stand-in for Realm's io.realm.internal.Table (Realm for Android is not served by any registry):
 * an in-memory table of rows, one value per column. A removed row keeps its index, so row indexes
 * stored in link lists stay valid.
 */
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Table {

    private final String name;
    private final ImplicitTransaction group;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Table> linkTargets = new ArrayList<Table>();
    final List<Object[]> rows = new CopyOnWriteArrayList<Object[]>();

    Table(String name, ImplicitTransaction group) {
        this.name = name;
        this.group = group;
    }

    void checkWrite() {
        if (!group.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public String getName() {
        return name;
    }

    public long addColumn(ColumnType type, String columnName) {
        return addColumnLink(type, columnName, null);
    }

    public long addColumnLink(ColumnType type, String columnName, Table target) {
        columnNames.add(columnName);
        columnTypes.add(type);
        linkTargets.add(target);
        return columnNames.size() - 1;
    }

    /**
     * Empty in this stub: no column becomes a primary key and duplicate values are accepted,
     * unlike Realm, where a primary key column must hold unique values.
     */
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    /**
     * Adds a row with empty values: null strings, 0, false and empty link lists.
     */
    public synchronized long addEmptyRow() {
        checkWrite();
        Object[] values = new Object[columnNames.size()];
        for (int i = 0; i < values.length; i++) {
            switch (columnTypes.get(i)) {
                case INTEGER:
                    values[i] = 0L;
                    break;
                case BOOLEAN:
                    values[i] = false;
                    break;
                case LINK_LIST:
                    values[i] = new LinkView(linkTargets.get(i));
                    break;
                default:
                    values[i] = null;
            }
        }
        rows.add(values);
        return rows.size() - 1;
    }

    public long size() {
        return rows.size();
    }

    public boolean isRowAttached(long rowIndex) {
        return rows.get((int) rowIndex) != null;
    }

    public Row getRow(long rowIndex) {
        return new Row(this, rowIndex);
    }

    public void removeRow(long rowIndex) {
        checkWrite();
        rows.set((int) rowIndex, null);
    }

    Object get(long columnIndex, long rowIndex) {
        return rows.get((int) rowIndex)[(int) columnIndex];
    }

    void set(long columnIndex, long rowIndex, Object value) {
        checkWrite();
        rows.get((int) rowIndex)[(int) columnIndex] = value;
    }
}
