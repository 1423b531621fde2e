/*
 * Stand-in for Realm's io.realm.RealmObject (Realm's library runs only on a device): an object is managed while
 * the in-memory Realm stand-in holds it.
 */
package io.realm;

public abstract class RealmObject {

    transient Realm realm;

    public boolean isManaged() {
        return realm != null;
    }

    public Realm getRealm() {
        return realm;
    }

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        realm.delete(this);
    }
}
