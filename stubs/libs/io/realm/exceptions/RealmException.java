/*
 * Stand-in for Realm's io.realm.exceptions.RealmException (Realm for Android is not served by any
 * registry).
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
