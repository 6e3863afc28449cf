/*
 * Stand-in for the device runtime's ej.lang.Resource.
 */
package ej.lang;

/**
 * A resource known to the {@link ResourceManager}.
 */
public interface Resource {

	/**
	 * Gets the object that holds this resource.
	 *
	 * @return the source of the resource.
	 */
	Object getSource();

	/**
	 * Releases the resource.
	 */
	void reclaim();
}
