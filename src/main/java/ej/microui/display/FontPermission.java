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
		// identity equality
		return obj == this;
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
		// return unique identity
		return System.identityHashCode(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean implies(Permission permission) {
		// equals is identity, so a permission implies only the very same instance.
		return this.equals(permission);
	}

}
