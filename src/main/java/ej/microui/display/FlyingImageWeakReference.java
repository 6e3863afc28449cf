package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * Weak reference on a Flying image.<br>
 * When a flying image is GC its related native resources are freed.
 * 
 * @see OffscreenWeakRefPool
 */
public class FlyingImageWeakReference extends ImageWeakReference {

	/**
	 * Creates a weak reference on a flying image with its associated native
	 * representation.
	 * 
	 * @param ref
	 *            The flying image to be monitored.
	 * @param nativeID
	 *            Native identifier of the flying image.
	 */
	public FlyingImageWeakReference(Object ref, int nativeID) {
		super(ref, nativeID);
	}

	@Override
	public OffscreenWeakReference remove() {
		// The native flying image is closed before super.remove() runs, while this.sd still names
		// it.
		NSystemDisplay.closeFlyingImage(this.sd);
		return super.remove();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("FlyingImage:\t");
		// The tab separator is written only when nativeIDToString returns true.
		if (nativeIDToString(buf)) {
			buf.append('\t');
		}
		sizeToString(buf);
		return buf.toString();
	}
}
