package ej.microui.display;

/**
 * This class encapsulates a mutable image, i.e. an image whose pixels can be changed
 * by drawing onto it.
 */
public class MutableImage extends Image {

	/**
	 * Reference to Display where the image was created.
	 */
	public Display display;

	/**
	 * Create a mutable image.
	 * 
	 * @param d the display.
	 * @param sd the native identifier.
	 * @param format the image format.
	 */
	public MutableImage(Display d, int sd, int format) {
		// The superclass registers this image in the pool before display is set.
		super(sd, format);
		this.display = d;
	}

}
