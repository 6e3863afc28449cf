/*
 * Stand-in for the device runtime's ej.bon.XMath.
 */
package ej.bon;

/**
 * Extra math functions.
 */
public class XMath {

	private XMath() {
	}

	/**
	 * Bounds a value.
	 *
	 * @param value
	 *            the value.
	 * @param min
	 *            the lowest result.
	 * @param max
	 *            the highest result.
	 * @return the value, or the nearest bound when it is outside [min, max].
	 */
	public static int limit(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
