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
		// Two permissions are equal when they are for the same generator.
		return obj instanceof EventPermission && ((EventPermission) obj).gen == this.gen;
	}
	
	@Override
	public String getActions() {
		return null;
	}

	@Override
	public int hashCode() {
		// Identity hash of the generator, consistent with equals.
		return System.identityHashCode(gen);
	}

	@Override
	public boolean implies(Permission permission) {
		// A permission implies only a permission for the same generator.
		return equals(permission);
	}
}
