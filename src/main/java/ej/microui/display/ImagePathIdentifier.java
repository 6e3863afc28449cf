package ej.microui.display;

/**
 * Identifier of an {@link Image} from its path.
 * <p>
 * It is used to retrieve an {@link Image} cached in {@link ImageFromPathWeakReference#PathToWeakOffscreen}.
 */
public class ImagePathIdentifier
{
	final String path;
	final int format;
	/**
	 * Set only on stored entries, so that DEFAULT_FORMAT lookups can match them.
	 */
	boolean isDefaultFormat;

	/**
	 * Full constructor.
	 * @param path the path of the image.
	 * @param format the wanted pixel format.
	 */
	public ImagePathIdentifier(String path, int format) {
		this.path = path;
		this.format = format;
	}
	
	@Override
	public boolean equals(Object obj) {
		try
		{
			ImagePathIdentifier expected = (ImagePathIdentifier)obj;
			// Asymmetric: HashMap.get calls key.equals(stored), so the receiver is the lookup key
			// and a DEFAULT_FORMAT key matches a stored entry marked isDefaultFormat.
			return (((format == Image.DEFAULT_FORMAT) ? expected.isDefaultFormat : (expected.format == format)) 
				&& expected.path.equals(path));
		}
		catch(NullPointerException e) { return false; }
		catch(ClassCastException e) { return false; }
	}
	
	@Override
	public int hashCode() {
		// Only the path is hashed, so keys that differ only by format land in the same bucket, as
		// the loose equals requires.
		return path.hashCode();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(format);
		buf.append("\t");
		buf.append(isDefaultFormat);
		buf.append("\t");
		buf.append(path);
		return buf.toString();
	}
}
