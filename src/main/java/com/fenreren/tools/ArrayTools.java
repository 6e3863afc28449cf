package com.fenreren.tools;

import java.util.Arrays;

/**
 * Operations on arrays. The arrays returned keep the component type of the given ones, so that
 * callers can cast them back to their own type.
 */
public class ArrayTools {

	private ArrayTools() {
	}

	/**
	 * Adds an element at the end of an array.
	 *
	 * @param array
	 *            the array.
	 * @param element
	 *            the element to add.
	 * @return a new array, one longer, ending with the element.
	 */
	public static Object[] add(Object[] array, Object element) {
		return add(array, element, array.length);
	}

	/**
	 * Puts an element at the given index of an array, growing the array when the index is not in
	 * it. Used to fill an array whose last used index is kept by the caller, which cuts the array
	 * with {@link #copy(Object[], int)} at the end.
	 *
	 * @param array
	 *            the array.
	 * @param element
	 *            the element to put.
	 * @param index
	 *            the index of the element.
	 * @return the given array, or a longer copy of it, holding the element at the index.
	 */
	public static Object[] add(Object[] array, Object element, int index) {
		if (index >= array.length) {
			// Grows to at least twice the length. For example, index 5 in 4 slots gives 8 slots,
			// index 20 gives 21, and index 0 in an empty array gives 1. Arrays.copyOf keeps the
			// component type.
			array = Arrays.copyOf(array, Math.max(index + 1, array.length << 1));
		}
		// When the index already fits, the given array itself is changed and returned.
		array[index] = element;
		return array;
	}

	/**
	 * Removes the first occurrence (by identity) of an element from an array.
	 *
	 * @param array
	 *            the array.
	 * @param element
	 *            the element to remove.
	 * @return a new array without the element, or the given array when it does not hold it.
	 */
	public static Object[] remove(Object[] array, Object element) {
		int length = array.length;
		for (int i = 0; i < length; i++) {
			// Compares by identity: an equal but distinct object is not removed. A null element
			// removes the first null.
			if (array[i] == element) {
				// Example: removing b from [a, b, c]. copyOf gives [a, b], then c is shifted down
				// to give [a, c].
				Object[] result = Arrays.copyOf(array, length - 1);
				System.arraycopy(array, i + 1, result, i, length - 1 - i);
				return result;
			}
		}
		// The same instance is returned, not a copy.
		return array;
	}

	/**
	 * Copies an array.
	 *
	 * @param array
	 *            the array.
	 * @return a copy of the array.
	 */
	public static Object[] copy(Object[] array) {
		// clone() keeps the component type and copies references only.
		return array.clone();
	}

	/**
	 * Copies the first elements of an array.
	 *
	 * @param array
	 *            the array.
	 * @param lastIndex
	 *            the index of the last element to copy; -1 gives an empty array.
	 * @return a new array of <code>lastIndex + 1</code> elements.
	 */
	public static Object[] copy(Object[] array, int lastIndex) {
		// A lastIndex past the end pads with nulls; a lastIndex below -1 makes copyOf throw
		// NegativeArraySizeException.
		return Arrays.copyOf(array, lastIndex + 1);
	}

	/**
	 * Checks that <code>count</code> elements from <code>offset</code> lie within
	 * <code>length</code> elements.
	 *
	 * @param length
	 *            the number of elements.
	 * @param offset
	 *            the index of the first element.
	 * @param count
	 *            the number of elements used.
	 * @throws IndexOutOfBoundsException
	 *             if they do not.
	 */
	public static void checkBounds(int length, int offset, int count) {
		if (outOfBounds(length, offset, count)) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Checks that <code>count</code> elements from <code>offset</code> lie within an array of
	 * <code>length</code> elements.
	 *
	 * @param length
	 *            the length of the array.
	 * @param offset
	 *            the index of the first element.
	 * @param count
	 *            the number of elements used.
	 * @throws ArrayIndexOutOfBoundsException
	 *             if they do not.
	 */
	public static void checkArrayBounds(int length, int offset, int count) {
		if (outOfBounds(length, offset, count)) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	private static boolean outOfBounds(int length, int offset, int count) {
		// Written as length - count, not offset + count, so a large count cannot overflow. For
		// example, offset 1 with count Integer.MAX_VALUE overflows as a sum. A count of 0 at
		// offset == length is in bounds.
		return offset < 0 || count < 0 || offset > length - count;
	}
}
