package com.fenreren.microui.io;

import ej.bon.Immutables;
import ej.kf.Kernel;
import ej.microui.display.Font;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * @ignore
 */
public class DisplayFontKF {

	/**
	 * Initializes the fonts. If an immutable called "ej.microui.user.fonts" was provided,
	 * the fonts will be added to the Kernel fonts.
	 * 
	 * @return the available fonts
	 */
	public static Font[] initializeDisplayFonts() {
		// The kernel builds all fonts; a feature starts from the kernel's font array.
		if(Kernel.isInKernelMode()) {
			// Kernel : initialize
			return Font.initializeAllFonts(true);
		}
		Font[] kernelFonts = getKernelFonts();
		String userFonts;
		// Without the immutable, the kernel array itself is returned; otherwise a new array holds
		// the kernel fonts first and the user fonts after them.
		try {
			// If a user fonts has been specified, perform a copy of the kernel fonts array to join the new user font.
			userFonts = (String) Immutables.get(Font.MICROUI_USERFONTS);
		} catch (NoSuchElementException e) {
			// No user fonts specified. Use the kernel fonts.
			return kernelFonts;
		}
		ArrayList<Font> microUIFontsVect = new ArrayList<Font>();
		for (Font f : kernelFonts) {
			microUIFontsVect.add(f);
		}
		// User fonts have been specified. Join them to the kernel fonts
		Font.addMicroUIFonts(userFonts, microUIFontsVect);
		return microUIFontsVect.toArray(new Font[microUIFontsVect.size()]);
	}

	private static Font[] getKernelFonts() {
		// The kernel font list is read in kernel mode.
		Kernel.enter();
		return Font.getFontsInternal();
	}
}
