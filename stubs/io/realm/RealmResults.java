/*
 * Stand-in for Realm's io.realm.RealmResults (Realm's library runs only on a device): a plain list of the
 * managed objects a query found.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
