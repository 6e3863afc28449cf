package ej.microui.display;

import java.security.Permission;

/**
 * An instance of this class represents the right to get the microUI fonts automatically added at startup
 * ( display user fonts and display system fonts properties).
 * 
 * @see Font#initializeAllFonts(boolean)
 */
public class FontPermission extends Permission {

	/**
	 * Creates a permission to access fonts providers.
	 */
	public FontPermission() {
		// The permission has no name.
		super(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// all font permissions are equal
		return obj instanceof FontPermission;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getActions() {
		// return no action
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// the same for all font permissions
		return FontPermission.class.hashCode();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean implies(Permission permission) {
		// A font permission implies any other font permission.
		return this.equals(permission);
	}

}
