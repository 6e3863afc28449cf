/*
 * Static helper that forwards the given font to MicroUI's Font.setDefaultFont.
 */
package com.fenreren.microbsp.microui.io;

import ej.microui.display.Font;

public class SystemDisplayFont {

	public static void setDefaultFont(Font font) {
		Font.setDefaultFont(font);
	}
}
