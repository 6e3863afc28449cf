package ej.microui.event;

import java.security.Permission;

/**
 * Restrict the access to event generators.
 */
public class EventPermission extends Permission {
	private final EventGenerator gen;
	
	/**
	 * Constructs a new permission for a given EventGenerator.
	 *
	 * @param gen the event generator
	 */
	public EventPermission(EventGenerator gen) {
		// The permission is tied to one generator, so no name is given.
		super(null);
		this.gen = gen;
	}

	/**
	 * Return the EventGenerator related to this permission.
	 * @return the EventGenerator related to this permission.
	 */
	public EventGenerator getEventGenerator() {
		return gen;
	}

	/**
	 * Compares the specified object with this permission for equality. Returns true if the given object equals to this permission otherwise
	 * returns false.
	 *
	 * @param obj the object to be compared.
	 * @return true if the given object is equal to this object.
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity equality: a permission equals only itself, even when another one wraps the same
		// generator.
		return obj == this;
	}
	
	@Override
	public String getActions() {
		return null;
	}

	@Override
	public int hashCode() {
		// Identity hash, consistent with the identity equals.
		return System.identityHashCode(this);
	}

	@Override
	public boolean implies(Permission permission) {
		// A permission implies only itself.
		return equals(permission);
	}
}
