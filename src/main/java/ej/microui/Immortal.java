package ej.microui;

import ej.bon.Immortals;

public class Immortal {
	public static final int INTS_LENGTH = 32;
	public static final int CHARS_LENGTH = 30;
	public static final int BYTES_LENGTH = 100;
	
	public static byte[] Bytes;
	public static char[] Chars;
	public static int[] Ints;
	
	// immortal buffers
	static{
		// Each buffer is made immortal before it is published, so code using the static fields
		// always gets an immortal array.
		byte[] bytes = new byte[BYTES_LENGTH];
		Immortals.setImmortal(bytes);
		Bytes = bytes;
		
		char[] chars = new char[CHARS_LENGTH];
		Immortals.setImmortal(chars);
		Chars = chars;	
		
		int[] ints = new int[INTS_LENGTH];
		Immortals.setImmortal(ints);
		Ints = ints;	
	}

	/**
	 * Copies the bytes of a path into the immortal bytes buffer.
	 * @param path
	 * @return the path length into the immortal memory, if oversized: -1 is returned
	 */
	public static int copyPath(String path) {
		// Checks the byte count, which is more than the char count for non-ASCII text.
		byte[] ch = path.getBytes();
		int length = ch.length;
		if (length <= BYTES_LENGTH){
			// The bytes are not null-terminated, so the caller must use the returned length.
			System.arraycopy(ch, 0, Bytes, 0, length);
		}else{
			// For example, a path of 101 bytes gives -1 and the buffer is left unchanged.
			length = -1;
		}	
		return length;
	}

	/**
	 * Returns the characters of the given string.
	 */
	public static char[] getStringChars(String string, int offset, int length) {
		// offset and length are not used; all the characters of the string are returned, so pair
		// it with getStringOffset.
		return string.toCharArray();
	}

	/**
	 * Returns the offset of the given string in the array given by getStringChars: always 0.
	 */
	public static int getStringOffset(String string) {
		return 0;
	}
	
	/**
	 * Processes src by increments copied into the immortal bytes buffer.
	 * For each increment the action is called with the immortal buffer, the length of the increment,
	 * the offset of src after the actual increment, the number of bytes left to use in src and the parameter.
	 * The value returned by the action is the parameter of the next call.
	 * @return the value returned by the last action call, or the given parameter if nothing was processed
	 */
	public static int useArray(byte[] src, int offset, int length, int parameter, ImmortalArrayAction action) {
		// The buffer is shared by everyone, so the lock is held across all chunks and all action
		// calls.
		synchronized(Immortal.Bytes){
			while(length > 0){			
				// For example, 250 bytes are handled as chunks of 100, 100 and 50; the last call
				// gets srcLength 0.
				int imLength = Math.min(BYTES_LENGTH, length);
				System.arraycopy(src, offset, Immortal.Bytes, 0, imLength);
				offset += imLength;
				length -= imLength;
				// The action must finish with the buffer before it returns, because the next chunk
				// overwrites it.
				parameter = action.action(Immortal.Bytes, imLength, offset, length, parameter);
			}
		}
		return parameter;
	}
	
	/**
	 * Processes src by increments copied into the immortal chars buffer.
	 * For each increment the action is called with the immortal buffer, the length of the increment,
	 * the offset of src after the actual increment, the number of chars left to use in src and the parameter.
	 * The value returned by the action is the parameter of the next call.
	 * @return the value returned by the last action call, or the given parameter if nothing was processed
	 */
	public static int useArray(char[] src, int offset, int length, int parameter, ImmortalArrayAction action) {
		synchronized(Immortal.Chars){
			while(length > 0){			
				// For example, 70 chars are handled as chunks of 30, 30 and 10.
				int imLength = Math.min(CHARS_LENGTH, length);
				System.arraycopy(src, offset, Immortal.Chars, 0, imLength);
				offset += imLength;
				length -= imLength;
				parameter = action.action(Immortal.Chars, imLength, offset, length, parameter);
			}
		}
		return parameter;
	}
	
	/**
	 * Processes src by increments copied into the immortal ints buffer.
	 * For each increment the action is called with the immortal buffer, the length of the increment,
	 * the offset of src after the actual increment, the number of ints left to use in src and the parameter.
	 * The value returned by the action is the parameter of the next call.
	 * @return the value returned by the last action call, or the given parameter if nothing was processed
	 */
	public static int useArray(int[] src, int offset, int length, int parameter, ImmortalArrayAction action) {
		synchronized(Immortal.Ints){
			while(length > 0){			
				// For example, 40 ints are handled as chunks of 32 and 8.
				int imLength = Math.min(INTS_LENGTH, length);
				System.arraycopy(src, offset, Immortal.Ints, 0, imLength);
				offset += imLength;
				length -= imLength;
				parameter = action.action(Immortal.Ints, imLength, offset, length, parameter);
			}
		}
		return parameter;
	}
}
