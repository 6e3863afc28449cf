package com.fenreren.microbsp.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.bon.Immortals;
import ej.microui.MicroUIFactory;
import ej.microui.PumpsPool;
import ej.microui.display.Display;

/**
 * System implementation of display class for MicroUI API.
 *
 */
public class SystemDisplay extends Display  {
	/**
	 * Index of this display in the MicroUI displays array.
	 */
	public final int arrayIndex;

	/**
	 * Platform display array index.
	 */
	public final int platformId;

	/**
	 * Property used to build concatenated fonts.
	 */
	public static final String MICROUI_SYSTEMFONTS = "ej.microui.system.fonts";
	
	/**
	 * Creates a new System display system.
	 * @param platformId Platform display array index
	 */
	public SystemDisplay(int platformId) {
		// initialize the graphics context.
		int gsd = NSystemDisplay.initAndGetNextGraphicsContextId(platformId);
		// -1 means no graphics context could be set up for this platform display, so construction
		// stops before a pump is built or the display is registered.
		if (gsd == -1) {
			throw new RuntimeException();
		}
		MicroUIFactory factory = MicroUIFactory.getInstance();
		graphics = factory.newGraphicsContext(this, gsd);
		this.platformId = platformId;
		// initialize pump
		int dpSize = NSystemDisplay.getDisplayPumpSize(platformId);
		// A pump size of 0 or less from the platform falls back to 100 events.
		this.initializePump(factory.newDisplayPump(this, dpSize <= 0 ? 100 : dpSize));
		PumpsPool.addToSystemPool(pump);
		// add the display to the system
		arrayIndex = Display.addDisplay(this);
		// set the immortal flag on the graphicsContext and the displayPump
		Immortals.setImmortal(graphics);
		Immortals.setImmortal(pump);
	}
	

	/**
	 * The display must already be registered, since its arrayIndex is used.
	 */
	public static void setDefaultDisplay(SystemDisplay display) {
		Display.DefaultDisplayId= display.arrayIndex;
	}

	@Deprecated
	public SystemDisplay(int platformId, int dpSize) {
		this(platformId);
	}
}
