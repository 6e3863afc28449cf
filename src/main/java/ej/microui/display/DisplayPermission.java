package ej.microui.display;

import java.security.Permission;

/**
 * The purpose of this permission is to grant permission to access a dedicated Display.
 *
 */
public class DisplayPermission extends Permission {

	private final Display display;

	public DisplayPermission(Display display) {
		// The permission has a null name. Identity alone distinguishes permissions.
		super(null);
		this.display = display;
	}

	public Display getDisplay() {
		return this.display;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity equality, so a permission implies only itself. A grant must use the display's
		// own instance.
		return (obj == this);
	}

	@Override
	public String getActions() {
		return null;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public boolean implies(Permission permission) {
		return this.equals(permission);
	}
}
