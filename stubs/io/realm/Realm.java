/*
 * Stand-in for Realm's io.realm.Realm (Realm's library runs only on a device): one in-memory store per process,
 * objects kept by their @PrimaryKey field, with only the members the code calls. Managed objects are the stored
 * instances; copyFromRealm hands out detached copies (fields marked @Ignore are left at their defaults).
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance serves every thread, and init, refresh and close do nothing, unlike Realm,
 * whose instances are per thread and reference-counted.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Realm DEFAULT = new Realm();

    /** class -> primary key -> stored object, in insertion order */
    private final Map<Class<?>, Map<Object, RealmObject>> tables = new LinkedHashMap<>();

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public void refresh() {
    }

    @Override
    public void close() {
    }

    /**
     * Runs the block with no write transaction and no rollback, unlike Realm, which cancels the
     * changes if the block throws.
     */
    public synchronized void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * No check for an open write transaction, unlike Realm, which throws IllegalStateException
     * outside one.
     */
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E managed = copy(object);
        managed.realm = this;
        tables.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(primaryKey(object), managed);
        return managed;
    }

    /**
     * Copies any object given, managed or not, unlike Realm, which accepts only valid managed
     * objects.
     */
    public synchronized <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public synchronized <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public synchronized void deleteAll() {
        tables.clear();
    }

    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        List<E> objects = new ArrayList<>();
        if (table != null) {
            for (RealmObject object : table.values()) {
                objects.add(clazz.cast(object));
            }
        }
        return objects;
    }

    synchronized void delete(RealmObject object) {
        Map<Object, RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.values().remove(object);
        }
        object.realm = null;
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != RealmObject.class && c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass());
    }

    private static Object primaryKey(RealmObject object) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return fieldValue(object, field.getName());
                }
            }
        }
        throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey");
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
