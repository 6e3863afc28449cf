package ej.microui;

/**
 * Subclasses override only the overloads they need; the rest return param unchanged.
 */
public abstract class ImmortalArrayAction {
	/**
	 * @param imArray: the immortal array which holds the increment of the source array to process
	 * @param imLength: the length of the increment
	 * @param srcOffset: the offset of the source array after the actual increment
	 * @param srcLength: the number of elements left to use in the source array
	 * @param param: the value returned by the previous call, or the initial parameter
	 * @return: the param value by default to do nothing or a specific one to do something.
	 */
	public int action(byte[] imArray, int imLength, int srcOffset, int srcLength, int param) {		
		// Returning param unchanged lets the value pass straight through to the next chunk.
		return param;
	}
	/**
	 * @param imArray: the immortal array which holds the increment of the source array to process
	 * @param imLength: the length of the increment
	 * @param srcOffset: the offset of the source array after the actual increment
	 * @param srcLength: the number of elements left to use in the source array
	 * @param param: the value returned by the previous call, or the initial parameter
	 * @return: the param value by default to do nothing or a specific one to do something.
	 */
	public int action(char[] imArray, int imLength, int srcOffset, int srcLength, int param) {		
		// The char overload is the default pass-through, like the byte one.
		return param;
	}
	/**
	 * @param imArray: the immortal array which holds the increment of the source array to process
	 * @param imLength: the length of the increment
	 * @param srcOffset: the offset of the source array after the actual increment
	 * @param srcLength: the number of elements left to use in the source array
	 * @param param: the value returned by the previous call, or the initial parameter
	 * @return: the param value by default to do nothing or a specific one to do something.
	 */
	public int action(int[] imArray, int imLength, int srcOffset, int srcLength, int param) {		
		// The int overload is the default pass-through, like the byte one.
		return param;
	}
}
