/*
 * Stand-in for the device runtime's ej.lang.ResourceManager: it keeps the resources that it is told
 * of until they are reclaimed.
 */
package ej.lang;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps track of the resources of the system.
 */
public class ResourceManager {

	private static final ResourceManager INSTANCE = new ResourceManager();

	private final Set<Resource> resources = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Resource, Boolean>()));

	private ResourceManager() {
	}

	/**
	 * Gets the resource manager of the system.
	 *
	 * @return the resource manager.
	 */
	public static ResourceManager getResourceManager() {
		return INSTANCE;
	}

	/**
	 * Tells the manager that a resource has been created.
	 *
	 * @param resource
	 *            the new resource.
	 */
	public void resourceCreated(Resource resource) {
		this.resources.add(resource);
	}

	/**
	 * Tells the manager that a resource has been released.
	 *
	 * @param resource
	 *            the released resource.
	 */
	public void resourceReclaimed(Resource resource) {
		this.resources.remove(resource);
	}
}
