package ej.microui;

/**
 * Constants defined by MicroUI
 */
public interface MicroUIConstants {
	
	/**
	 * Any color with a nonzero top byte has an alpha value.
	 */
	public static final int ALPHA_MASK = 0xFF000000;// used to check for the alpha byte
	
	/**
	 * Generic flag used to set a action of putting object into the immortal memory
	 */
	public static final boolean PUT_IN_IMMORTAL = true;

	/**
	 * Generic return value when nothing went wrong.
	 */
	public static final int NO_ERROR = 0;

	/**
	 * Generic error return code when calling a method with illegal type.
	 */
	public static final int INVALID_TYPE = -1;

	/**
	 * Generic error return code when running out of memory. 
	 */
	public static final int OUT_OF_MEMORY = -2;

	/**
	 * Generic error return code when file could not be opened. 
	 */
	public static final int INVALID_FILE = -3;

	/**
	 * Generic error return code when path given is invalid. 
	 */
	public static final int INVALID_PATH = -4;

	/**
	 * Generic error return code when too many files are open. 
	 */
	public static final int TOO_MANY_FILES = -5;

	/**
	 * Generic error return code when the left X coordinate of the bounds is
	 * less than the left X coordinate of the clip bounds, and therefore the
	 * coordinates are out of clip bounds.
	 */
	public static final int OUT_OF_CLIP_X_LEFT = -6;

	/**
	 * Generic error return code when the right X coordinate of the bounds is
	 * greater than the right X coordinate of the clip bounds, and therefore
	 * the coordinates are out of clip bounds.
	 */
	public static final int OUT_OF_CLIP_X_RIGHT = -7;

	/**
	 * Generic error return code when the Y coordinates of the bounds are out
	 * of clip bounds.
	 */
	public static final int OUT_OF_CLIP_Y = -8;

}
