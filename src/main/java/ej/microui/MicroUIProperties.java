package ej.microui;

/**
 * This class is used by MicroUI to access properties.
 */
public class MicroUIProperties {

	/**
	 * Gets the value of the property referred to by <code>key</code>.
	 * 
	 * @param key
	 *            a valid search key.
	 * @return the search result or @e null if not found.
	 * @throws NullPointerException
	 *             if <code>key</code> is @e null.
	 */
	public final static String getProperty(final String key) {
		// Returns null when no property with this key is set.
		return System.getProperty(key);
	}

}
