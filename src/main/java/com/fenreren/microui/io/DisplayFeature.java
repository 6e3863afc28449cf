/*
 * Feature-side view of a kernel Display: reuses its array index and pump, and wraps its graphics
 * handle in a new context.
 */
package com.fenreren.microui.io;

import ej.microui.display.Display;

/**
 * @ignore
 */
public class DisplayFeature extends Display {

	private final Display kernelDisplay;

	public DisplayFeature(Display kernelDisplay) {
		arrayIndex = kernelDisplay.arrayIndex;
		this.kernelDisplay = kernelDisplay;
		graphics = newGraphicsContext(kernelDisplay.graphics.sd);
		initializePump(kernelDisplay.pump);
	}

	public Display getKernelDisplay() {
		return kernelDisplay;
	}

}
