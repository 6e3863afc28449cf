package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.LayersManager;

/**
 * The default <code>LayersManager</code>: flushes the whole display.
 */
public class DefaultLayersManager implements LayersManager {

	private final Display display;

	/**
	 * Creates the default layers manager.
	 * @param display the display of the layers manager.
	 */
	public DefaultLayersManager(Display display) {
		this.display = display;
	}

	@Override
	public void enable() {
		// nothing to do
	}

	@Override
	public void disable() {
		// nothing to do
	}

	@Override
	public void doFlush() {
		// Flushes the whole screen of the owning display. enable and disable keep no state, so
		// switching to or from this manager has no side effects here.
		NSystemDisplay.flushScreen(display.graphics.sd);
	}

}
