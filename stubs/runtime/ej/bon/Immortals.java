/*
 * Stand-in for the device runtime's ej.bon.Immortals: on this JVM an immortal object is one that is
 * kept referenced for the life of the process.
 */
package ej.bon;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Immortal objects: objects that are never collected and never moved.
 */
public class Immortals {

	private static final Set<Object> IMMORTALS = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

	private Immortals() {
	}

	/**
	 * Makes the given object immortal.
	 *
	 * @param object
	 *            the object.
	 * @return the given object, now immortal.
	 */
	public static Object setImmortal(Object object) {
		IMMORTALS.add(object);
		return object;
	}

	/**
	 * Tells whether the given object (by identity) is immortal.
	 *
	 * @param object
	 *            the object.
	 * @return true if it is immortal.
	 */
	public static boolean isImmortal(Object object) {
		return IMMORTALS.contains(object);
	}
}
