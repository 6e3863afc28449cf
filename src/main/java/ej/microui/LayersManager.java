package ej.microui;

/**
 * disable() is called with the layers manager's own monitor held, so the layers manager should not
 * block on other locks.
 */
public interface LayersManager {

	/**
	 * Enables the layers.
	 */
	void enable();

	/**
	 * Disables the layers.
	 * <p>
	 * Is called when the layers manager is detached from the display.
	 */
	void disable();

	/**
	 * Redraws the full screen.
	 */
	void doFlush();

}
