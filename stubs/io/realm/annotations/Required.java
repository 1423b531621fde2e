/*
 * Stand-in for Realm's @Required annotation (Realm's library runs only on a device): a marker the in-memory
 * io.realm.Realm stand-in reads where it matters.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
