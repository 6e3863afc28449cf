/*
 * Stand-in for the device runtime's ej.bon.Util.
 */
package ej.bon;

/**
 * Platform utilities.
 */
public class Util {

	private Util() {
	}

	/**
	 * Returns the platform time in milliseconds: a monotonic time that does not follow changes of
	 * the wall clock.
	 *
	 * @return the platform time.
	 */
	public static long platformTimeMillis() {
		return System.nanoTime() / 1000000;
	}
}
