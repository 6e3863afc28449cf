package com.fenreren.debug;

/**
 * Checks of conditions that must hold.
 */
public class Assert {

	private Assert() {
	}

	/**
	 * Checks a condition.
	 *
	 * @param message
	 *            the message of the error.
	 * @param condition
	 *            the condition that must hold.
	 * @throws AssertionError
	 *             if the condition does not hold.
	 */
	public static void check(String message, boolean condition) {
		if (!condition) {
			// AssertionError is an Error, so a catch block for Exception does not stop it.
			throw new AssertionError(message);
		}
	}
}
