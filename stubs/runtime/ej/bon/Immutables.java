/*
 * Stand-in for the device runtime's ej.bon.Immutables. On the device, immutables are objects
 * defined when the application is built; here they are defined with the stand-in-only
 * define(String, Object).
 */
package ej.bon;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Immutable objects, looked up by name.
 */
public class Immutables {

	private static final Map<String, Object> IMMUTABLES = new ConcurrentHashMap<>();

	private Immutables() {
	}

	/**
	 * Gets an immutable object.
	 *
	 * @param name
	 *            the name of the immutable.
	 * @return the immutable object.
	 * @throws NoSuchElementException
	 *             if no immutable has this name.
	 */
	public static Object get(String name) {
		Object value = IMMUTABLES.get(name);
		if (value == null) {
			throw new NoSuchElementException(name);
		}
		return value;
	}

	/**
	 * Stand-in only: defines an immutable, as the application's build would.
	 *
	 * @param name
	 *            the name of the immutable.
	 * @param value
	 *            the immutable object.
	 */
	public static void define(String name, Object value) {
		IMMUTABLES.put(name, value);
	}
}
