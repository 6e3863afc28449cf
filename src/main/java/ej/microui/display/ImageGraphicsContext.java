package ej.microui.display;

/**
 * Graphics context returned by a mutable image.
 */
public class ImageGraphicsContext extends GraphicsContext {
	/**
	 * Reference to the image, so it is not GCed while this graphics context is in use.
	 */
	public final Image image;
	
	/**
	 * Creates a graphics context from an image.
	 * @param image Related image.
	 * @param d the display.
	 * @param sd native identifier of the image.
	 * @param width the width.
	 * @param height the height.
	 */
	public ImageGraphicsContext(Image image, Display d, int sd, int width, int height) {
		// The native identifier of the image is used as the drawing target.
		super(d, sd, width, height);
		// Holding the image keeps it reachable while the context is alive.
		this.image = image;
	}
}
