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
		super(null);
	}

	@Override
	public boolean equals(Object obj) {
		// All image permissions are equal, so a granted one implies any other.
		return (obj instanceof ImagePermission);
	}

	@Override
	public String getActions() {
		return null;
	}

	@Override
	public int hashCode() {
		return ImagePermission.class.hashCode();
	}

	@Override
	public boolean implies(Permission permission) {
		return this.equals(permission);
	}
}
