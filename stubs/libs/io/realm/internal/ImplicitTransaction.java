/*
 * Stand-in for Realm's io.realm.internal.ImplicitTransaction (Realm for Android is not served by
 * any registry): the in-memory group of tables that every Realm instance of the process shares.
 */
package io.realm.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ImplicitTransaction {

    private final Map<String, Table> tables = new ConcurrentHashMap<String, Table>();

    /**
     * Held by the thread inside a write transaction; one writer at a time.
     */
    public final ReentrantLock writeLock = new ReentrantLock();

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the table, creating an empty one the first time.
     */
    public synchronized Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name, this);
            tables.put(name, table);
        }
        return table;
    }
}
