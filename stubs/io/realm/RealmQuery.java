/*
 * Stand-in for Realm's io.realm.RealmQuery (Realm's library runs only on a device): filters the in-memory Realm
 * stand-in's objects of one class by field equality.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Results are a one-time snapshot, unlike Realm, whose RealmResults are live and follow later
 * changes.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new String[]{fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E object : realm.all(clazz)) {
            boolean matches = true;
            for (String[] condition : conditions) {
                matches &= Objects.equals(condition[1], Realm.fieldValue(object, condition[0]));
            }
            if (matches) {
                results.add(object);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
