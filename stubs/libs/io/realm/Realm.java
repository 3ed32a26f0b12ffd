/*
 * Stand-in for Realm's io.realm.Realm (Realm for Android is not served by any registry): an
 * in-memory database shared by the whole process. createObject makes the committed
 * io.realm.<Model>RealmProxy, whose initTable builds its table; the table's columns fill
 * columnIndices, which the proxies read. getInstance returns the same open instance on the same
 * thread, counting references until close.
 */
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Realm {

    /**
     * Column index of each field, by model class name and field name.
     */
    public static final Map<String, Map<String, Long>> columnIndices = new ConcurrentHashMap<String, Map<String, Long>>();

    private static final ImplicitTransaction transaction = new ImplicitTransaction();
    private static final ThreadLocal<Realm> threadInstance = new ThreadLocal<Realm>();

    private final String path;
    private int references;

    private Realm(String path) {
        this.path = path;
    }

    public static Realm getInstance(Context context) {
        Realm realm = threadInstance.get();
        if (realm == null) {
            realm = new Realm(new File(context.getFilesDir(), "default.realm").getAbsolutePath());
            threadInstance.set(realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Closes the instance once every getInstance on this thread has been matched by a close.
     */
    public void close() {
        if (--references == 0) {
            threadInstance.remove();
        }
    }

    boolean isClosed() {
        return references <= 0;
    }

    public void checkIfValid() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * The data is shared in memory, so every instance already sees the last commit.
     */
    public void refresh() {
        checkIfValid();
    }

    public void beginTransaction() {
        checkIfValid();
        transaction.writeLock.lock();
    }

    public void commitTransaction() {
        transaction.writeLock.unlock();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        return get(clazz, getTable(clazz).addEmptyRow());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * The table of the model, made by its proxy's initTable the first time.
     */
    Table getTable(Class<? extends RealmObject> clazz) {
        String name = clazz.getSimpleName();
        try {
            Table table = (Table) proxyClass(clazz).getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
            if (!columnIndices.containsKey(name)) {
                Map<String, Long> indices = new ConcurrentHashMap<String, Long>();
                for (long i = 0; i < table.getColumnCount(); i++) {
                    indices.put(table.getColumnName(i), i);
                }
                columnIndices.put(name, indices);
            }
            return table;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not find the generated proxy class for " + name);
        }
    }

    /**
     * The managed object of the given row.
     */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = getTable(clazz).getRow(rowIndex);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not find the generated proxy class for " + clazz.getName());
        }
    }

    private static Class<?> proxyClass(Class<? extends RealmObject> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }
}
