package ej.microui.display;

/**
 * Implementation of the {@link OffscreenWeakReference} class for an {@link Image}.
 */
public class ImageWeakReference extends OffscreenWeakReference{

	/**
	 * Creates the {@link ImageWeakReference}.
	 */
	public ImageWeakReference(Object ref, int sd) {
		// Registers with the resource manager through the superclass.
		super(ref, sd);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();

		// name
		buf.append("Image:\t");

		// nativeID
		if(nativeIDToString(buf))
			buf.append("\t");

		// size as text
		sizeToString(buf);

		return buf.toString();
	}
	
	

	/**
	 * Writes the referenced image size.
	 * @param buf
	 * @return {@code true} if the image is still referenced and its size was written
	 */
	protected boolean sizeToString(StringBuilder buf) {
		// The referent may already be collected, so the size is written only when it is still
		// reachable.
		Image image = (Image)get();
		if(image != null) {
			buf.append(image.getWidth());
			buf.append("*");
			buf.append(image.getHeight());
			return true;
		}
		
		return false;
	}
}
