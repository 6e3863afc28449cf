package ej.microui.display;

import java.util.HashMap;

/**
 * Implementation of the {@link ImageWeakReference} class with required information
 * to retrieve the {@link Image} from path if GCed.
 */
public class ImageFromPathWeakReference extends ImageWeakReference {
	/**
	 * Cache of the {@link Image}s created from path, keyed by their {@link ImagePathIdentifier}.
	 */
	static final HashMap<ImagePathIdentifier, OffscreenWeakReference> PathToWeakOffscreen = newPathToWeakOffscreen();

	/**
	 * Creates the empty cache.
	 * @return the newly created map.
	 */
	private static HashMap<ImagePathIdentifier,OffscreenWeakReference> newPathToWeakOffscreen() {
		// Not synchronized itself. Callers lock this map, and the pool also edits it while holding
		// its own lock.
		return new HashMap<ImagePathIdentifier,OffscreenWeakReference>();
	}

	/**
	 * Identifier used to retrieve the {@link Image} from path.
	 */
	public ImagePathIdentifier identifier;

	/**
	 * Creates the {@link ImageWeakReference} and stores the
	 * {@link ImagePathIdentifier} in the {@link #identifier} field.
	 * @param ref the weak reference to the {@link Image}.
	 * @param sd the native identifier.
	 * @param identifier the identifier for the {@link Image} creation.
	 */
	public ImageFromPathWeakReference(Object ref, int sd, ImagePathIdentifier identifier) {
		// Registers with the resource manager through the superclass.
		super(ref, sd);
		this.identifier = identifier;
	}

	/**
	 * Adds this reference to the {@link #PathToWeakOffscreen}.
	 */
	@Override
	public void initialize() {
		super.initialize();
		// Called from the pool's addOffscreen, which holds the pool lock; an existing entry with
		// an equal key is replaced.
		PathToWeakOffscreen.put(identifier, this);
	}

	/**
	 * Removes this reference from the {@link #PathToWeakOffscreen}.
	 */
	@Override
	public OffscreenWeakReference remove() {
		// Unlinks from the pool list first, then drops the cache entry.
		OffscreenWeakReference ret = super.remove();
		// Removes the entry only while it is this one, not an equal-keyed entry that replaced it.
		PathToWeakOffscreen.remove(identifier, this);
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();

		// name
		buf.append("Image from identifier:\t");

		// nativeID
		if(nativeIDToString(buf))
			buf.append("\t");

		// size as text
		if(sizeToString(buf))
			buf.append("\t");

		// format
		buf.append("format = ");
		// The identifier stays readable even after the image is collected, unlike the size.
		buf.append(identifier.format);
		buf.append("\t");

		// path
		buf.append(identifier.path);

		return buf.toString();
	}
}
