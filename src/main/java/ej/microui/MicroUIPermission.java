/*
 * Permission identified only by its action string, checked when MicroUI starts or stops; two
 * instances are equal, and one implies the other, exactly when their actions are equal.
 */
package ej.microui;

import java.security.Permission;

public class MicroUIPermission extends Permission {
	public static final String ACTION_START = "start";
	public static final String ACTION_STOP = "stop";

	public String action;

	/**
	 * Creates a new permission instance with the specified action parameter
	 */
	public MicroUIPermission(String action) {
		super(null);
		this.action = action;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		MicroUIPermission otherPerm;
		try {
			// Any object of another type fails this cast and gives false.
			otherPerm = (MicroUIPermission) obj;
		} catch (ClassCastException e) {
			return false;
		}

		return action.equals(otherPerm.action);
	}

	public String getActions() {
		return action;
	}

	public int hashCode() {
		return action.hashCode();
	}

	public boolean implies(Permission permission) {
		return equals(permission);
	}
}
