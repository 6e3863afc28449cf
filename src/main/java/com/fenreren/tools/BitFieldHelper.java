package com.fenreren.tools;

/**
 * Boolean properties kept as bits of an integer.
 */
public class BitFieldHelper {

	private BitFieldHelper() {
	}

	/**
	 * Gets a boolean property.
	 *
	 * @param field
	 *            the bit field.
	 * @param mask
	 *            the bits of the property.
	 * @return true if one of the bits is set.
	 */
	public static boolean getBooleanProperty(int field, int mask) {
		// With a mask of several bits, any one of them being set is enough. For example, field
		// 0b0100 with mask 0b0110 gives true.
		return (field & mask) != 0;
	}

	/**
	 * Sets a boolean property.
	 *
	 * @param field
	 *            the bit field.
	 * @param value
	 *            the value of the property.
	 * @param mask
	 *            the bits of the property.
	 * @return the bit field with the bits set when the value is true, cleared otherwise.
	 */
	public static int setBooleanProperty(int field, boolean value, int mask) {
		// Only the bits of the mask change; the other bits of the field are kept.
		return value ? (field | mask) : (field & ~mask);
	}
}
