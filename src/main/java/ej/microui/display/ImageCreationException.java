package ej.microui.display;

/**
 * Thrown if something related to the creation of an image has failed.
 */
public class ImageCreationException extends RuntimeException {

	/**
	 * Fixed so that serialized forms stay compatible.
	 */
	private static final long serialVersionUID = -6786967399358365561L;

	/**
	 * Default constructor.
	 */
	public ImageCreationException() {

	}

	/**
	 * Constructor with message.
	 * @param message the message.
	 */
	public ImageCreationException(String message) {
		// The message carries the native code or an error text from MicroUIErrorMessages.
		super(message);
	}

}
