/*
 * Stand-in for Realm's io.realm.internal.ColumnType (Realm for Android is not served by any
 * registry): the column types the generated proxies create.
 */
package io.realm.internal;

public enum ColumnType {
    BOOLEAN, INTEGER, STRING, LINK_LIST
}
