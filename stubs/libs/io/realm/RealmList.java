/*
 * Stand-in for Realm's io.realm.RealmList (Realm for Android is not served by any registry): a
 * list of model objects. A standalone list holds plain objects; a managed one is a link-list
 * column (LinkView) of a row and holds managed objects.
 */
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final LinkView view;
    private final Realm realm;
    private final List<E> standalone;

    public RealmList() {
        this.clazz = null;
        this.view = null;
        this.realm = null;
        this.standalone = new ArrayList<E>();
    }

    RealmList(Class<E> clazz, LinkView view, Realm realm) {
        this.clazz = clazz;
        this.view = view;
        this.realm = realm;
        this.standalone = null;
    }

    private boolean isManaged() {
        return view != null;
    }

    @Override
    public E get(int location) {
        if (!isManaged()) {
            return standalone.get(location);
        }
        realm.checkIfValid();
        return realm.get(clazz, view.getTargetRowIndex(location));
    }

    @Override
    public int size() {
        return isManaged() ? (int) view.size() : standalone.size();
    }

    /**
     * A managed list takes managed objects only: it stores their row.
     */
    @Override
    public void add(int location, E object) {
        if (!isManaged()) {
            standalone.add(location, object);
        } else if (location == size() && object.row != null) {
            view.add(object.row.getIndex());
        } else {
            throw new IllegalArgumentException("Only managed objects can be added at the end of a managed RealmList.");
        }
    }

    @Override
    public E remove(int location) {
        E removed = get(location);
        if (isManaged()) {
            view.remove(location);
        } else {
            standalone.remove(location);
        }
        return removed;
    }

    @Override
    public void clear() {
        if (isManaged()) {
            view.clear();
        } else {
            standalone.clear();
        }
    }
}
