package com.fenreren.tools;

/**
 * Checks of geometry arguments.
 */
public class GeometryTools {

	private GeometryTools() {
	}

	/**
	 * Checks that a region of <code>width</code> by <code>height</code> pixels, stored in an array
	 * from <code>offset</code> with <code>scanlength</code> elements between the starts of two rows,
	 * lies within an array of <code>length</code> elements.
	 *
	 * @param length
	 *            the length of the array.
	 * @param offset
	 *            the index of the first pixel.
	 * @param scanlength
	 *            the number of elements from a row to the next one (may be negative).
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 * @throws IllegalArgumentException
	 *             if a size is negative or the rows overlap (<code>|scanlength| &lt; width</code>).
	 * @throws ArrayIndexOutOfBoundsException
	 *             if a pixel of the region lies outside the array.
	 */
	public static void checkScanBounds(int length, int offset, int scanlength, int width, int height) {
		// Uses a long because Math.abs(Integer.MIN_VALUE) stays negative as an int.
		if (width < 0 || height < 0 || Math.abs((long) scanlength) < width) {
			throw new IllegalArgumentException();
		}
		// An empty region reads no pixel, so its offset is not checked.
		if (width == 0 || height == 0) {
			return;
		}
		// Uses a long so the product cannot overflow. A negative scanlength puts the last row
		// before the first. For example, offset 100, scanlength -10, height 3, width 5 gives
		// lastRow 80, and needs 105 <= length.
		long lastRow = offset + (long) (height - 1) * scanlength;
		if (offset < 0 || lastRow < 0 || Math.max(offset, lastRow) + width > length) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}
}
