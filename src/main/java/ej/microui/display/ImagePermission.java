package ej.microui.display;

import java.security.Permission;

/**
 * Permission checked before creating an image.
 */
public class ImagePermission extends Permission {

	/**
	 * ImagePermission constructor.
	 */
	public ImagePermission() {
		// The permission has no name.
		super((String) null);
	}

	@Override
	public boolean equals(Object obj) {
		// Identity equality means implies is true only for the same instance; granting therefore
		// depends on how the security manager treats this type.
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
