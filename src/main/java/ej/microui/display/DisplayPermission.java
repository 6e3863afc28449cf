package ej.microui.display;

import java.security.Permission;

/**
 * The purpose of this permission is to grant permission to access a dedicated Display.
 *
 */
public class DisplayPermission extends Permission {

	private final Display display;

	public DisplayPermission(Display display) {
		// The permission has a null name. Its display alone distinguishes permissions.
		super(null);
		this.display = display;
	}

	public Display getDisplay() {
		return this.display;
	}

	@Override
	public boolean equals(Object obj) {
		// Two permissions are equal when they are for the same display, so a grant built for the
		// display implies the display's own instance.
		return (obj instanceof DisplayPermission) && ((DisplayPermission) obj).display == this.display;
	}

	@Override
	public String getActions() {
		return null;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this.display);
	}

	@Override
	public boolean implies(Permission permission) {
		return this.equals(permission);
	}
}
