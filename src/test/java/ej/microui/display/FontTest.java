/*
 * Loads system fonts from the path list in a property set before start, then checks font lookup,
 * widths, ratios, text drawing and default font selection. Load failures go to the logged list
 * through the uncaught exception handler. textIsDrawnAtItsAnchor repaints the empty screen shown
 * in setup and reads the text back from the display buffer. Font copies from getDefaultFont and
 * getAllFonts can take their own ratios, and onlyALoadedFontBecomesTheDefault restores the box
 * font in a finally block so the other tests still find it as the default.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.io.SystemDisplayFont;

import ej.microui.MicroUI;
import ej.microui.Platform;
import ej.microui.Platform.Screen;

/**
 * The device font (14 high, baseline 11, boxes 8 wide) and the test fonts: tall (20, bold), styled
 * (14: bold, bold italic) and greek (10).
 */
class FontTest {

	/**
	 * Colon-separated paths. The second lacks a leading '/' and the third names no resource, so
	 * both fail. tall.font is listed twice but appears once among the loaded fonts, and
	 * styled.font gives two fonts, five in all.
	 */
	static final String FONTS = "/fonts/device.font:fonts/tall.font:/fonts/missing.font:/fonts/tall.font:/fonts/styled.font:/fonts/greek.font";

	static final List<Throwable> logged = new ArrayList<>();

	static Display display;
	static Screen screen;

	@BeforeAll
	static void start() {
		// Set before the platform starts, so the fonts are loaded from this list.
		System.setProperty("ej.microui.system.fonts", FONTS);
		display = Platform.start();
		MicroUI.setUncaughtExceptionHandler(logged::add);
		screen = Platform.show(display, g -> {
		});
	}

	static boolean drawn(int x, int y) {
		// A pixel counts as drawn when its RGB is black, the colour Platform.paint draws text in.
		return (display.graphics.readPixel(x, y) & 0xFFFFFF) == 0;
	}

	@Test
	void systemFontsLoadFromTheProperty() {
		Font[] fonts = Font.getAllFonts();
		String[] descriptors = new String[fonts.length];
		for (int i = 0; i < fonts.length; i++) {
			descriptors[i] = fonts[i].getDescriptor();
		}
		// Failed paths are skipped, and each font in a file gets its own entry.
		assertArrayEquals(new String[] { "box", "tall", "styled", "styled", "greek" }, descriptors);
		// the path without a leading '/' and the missing one were logged
		assertEquals(2, logged.size());
		assertTrue(logged.get(0) instanceof IOException && logged.get(1) instanceof IOException);

		Font font = Font.getDefaultFont();
		assertEquals("box", font.getDescriptor());
		// Each call returns a new copy equal to the default. The ratio changes made by the drawing
		// test therefore stay on its own copies.
		assertNotSame(Font.getDefaultFont(), font);
		assertEquals(Font.getDefaultFont(), font);
		assertEquals(Font.STYLE_PLAIN, font.getStyle());
		assertTrue(font.isPlain());
		assertArrayEquals(new int[] { Font.LATIN, Font.COMMON }, font.getIdentifiers());
		assertTrue(font.isMonospaced());
		assertFalse(font.isExternal());
		assertEquals(14, font.getHeight());
		assertEquals(11, font.getBaselinePosition());
		assertFalse(fonts[2].isMonospaced());
		assertEquals(Font.STYLE_BOLD, fonts[1].getStyle());
	}

	@Test
	void fontsAreMatchedByIdentifierHeightAndStyle() {
		// Only the greek font covers GREEK, so it is chosen despite height 30. With no font for
		// ARABIC the result is box.
		assertEquals("greek", Font.getFont(Font.GREEK, 30, Font.STYLE_PLAIN).getDescriptor());
		assertEquals("box", Font.getFont(Font.ARABIC, 20, Font.STYLE_BOLD).getDescriptor());
		// nearest height, whatever the style
		assertEquals("tall", Font.getFont(Font.LATIN, 19, Font.STYLE_PLAIN).getDescriptor());
		assertEquals("box", Font.getFont(Font.LATIN, 14, Font.STYLE_PLAIN).getDescriptor());

		Font bold = Font.getFont(Font.LATIN, 14, Font.STYLE_BOLD);
		assertEquals("styled", bold.getDescriptor());
		assertEquals(Font.STYLE_BOLD, bold.getStyle());
		assertEquals(Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.getFont(Font.LATIN, 15, Font.STYLE_BOLD | Font.STYLE_ITALIC).getStyle());
		// a tie (plain and bold italic score 1) goes to the highest index
		assertEquals(Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.getFont(Font.LATIN, 14, Font.STYLE_ITALIC | Font.STYLE_UNDERLINED).getStyle());

		// STYLE_RESIZED scales the chosen font to the asked height: box is 14 high, so 7 gives
		// ratio 0.5. resetRatios returns to that 0.5, not to 1. The same request without RESIZED
		// keeps ratio 1.
		Font resized = Font.getFont(Font.LATIN, 7, Font.STYLE_RESIZED);
		assertEquals("box", resized.getDescriptor());
		assertEquals(0.5f, resized.getXRatio());
		resized.setRatios(3, 3);
		resized.resetRatios();
		assertEquals(0.5f, resized.getYRatio());
		assertEquals(1f, Font.getFont(Font.LATIN, 7, Font.STYLE_PLAIN).getXRatio());
	}

	@Test
	void widths() {
		Font font = Font.getDefaultFont();
		// Boxes are 8 wide, so three characters take 24 pixels and 40 characters fill the
		// 320-pixel display exactly. The substring and chars calls measure 2 characters from index
		// 1. Index 2 with length 5 runs past "abc", and offset -1 is refused.
		assertEquals(8, font.charWidth('a'));
		assertEquals(24, font.stringWidth("abc"));
		assertEquals(16, font.substringWidth("abcdef", 1, 2));
		assertEquals(320, font.stringWidth("0123456789012345678901234567890123456789"));
		assertEquals(16, font.charsWidth(new char[] { 'a', 'b', 'c' }, 1, 2));
		assertThrows(StringIndexOutOfBoundsException.class, () -> font.substringWidth("abc", 2, 5));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> font.charsWidth(new char[2], -1, 1));
	}

	@Test
	void textIsDrawnAtItsAnchor() {
		Font twice = Font.getDefaultFont();
		// twice is a copy, so doubling it leaves the default font unchanged.
		twice.setRatios(2, 2);
		Platform.paint(screen, g -> {
			// Each 8-wide box inks 7 columns and leaves its eighth blank. Ink stops at the
			// baseline, row 10 + 11 = 21. So "ab c" inks 10..16 and 18.., leaves the space at
			// 26..33 blank, and starts c at 34.
			g.drawString("ab c", 10, 10, GraphicsContext.LEFT | GraphicsContext.TOP);
			// With BASELINE at y 40, the ink covers rows 30..40 at x 50.
			g.drawString("a", 50, 40, GraphicsContext.LEFT | GraphicsContext.BASELINE);
			// RIGHT puts the end of the text at x 100: pixel 99 is inked and 100 is not.
			g.drawString("ab", 100, 10, GraphicsContext.RIGHT | GraphicsContext.TOP);
			// Offset 1 with length 2 draws "ab" at 120, so there is ink at 120 and 128 but none at
			// 136.
			g.drawSubstring("xaby", 1, 2, 120, 10, 0);
			g.drawChar('c', 150, 10, 0);
			// Index 1 for 2 characters draws " b", so 170 stays blank and b starts at 178.
			g.drawChars(new char[] { 'a', ' ', 'b' }, 1, 2, 170, 10, 0);
			// 40 characters: drawn by chunks of 30; the first chunk lies wholly left of the display
			g.drawString("0123456789012345678901234567890123456789", -300, 60, 0);
			// The last box spans 312..319, so 312 is inked and its blank column 319 is not.
			g.drawString("0123456789012345678901234567890123456789", 0, 80, 0);
			g.setFont(twice);
			// At double size the ink of 'a' ends at column 14 and at row 100 + 22 - 1 = 121.
			g.drawString("a", 0, 100, 0);
			// scaled text longer than a chunk: the second chunk follows the first
			Font half = Font.getDefaultFont();
			half.setRatios(0.5f, 0.5f);
			g.setFont(half);
			// At half size each box is 4 wide, so 40 characters take 160 pixels. The second chunk
			// starts at 120, after the first 30 characters, and no ink reaches x 160.
			g.drawString("0123456789012345678901234567890123456789", 0, 140, 0);
		});
		assertTrue(drawn(10, 10) && drawn(16, 20) && drawn(18, 10) && drawn(34, 10));
		// a gap between the boxes, below the baseline, and a space
		assertFalse(drawn(17, 10) || drawn(10, 21) || drawn(26, 10));
		assertTrue(drawn(50, 40) && drawn(50, 30));
		assertFalse(drawn(50, 41) || drawn(50, 29));
		assertTrue(drawn(99, 10) && drawn(85, 10));
		assertFalse(drawn(100, 10) || drawn(84, 10));
		assertTrue(drawn(120, 10) && drawn(128, 10));
		assertFalse(drawn(136, 10));
		assertTrue(drawn(150, 10));
		assertFalse(drawn(170, 10) || drawn(158, 10));
		assertTrue(drawn(178, 10));
		assertTrue(drawn(4, 60) && drawn(18, 60));
		assertFalse(drawn(11, 60) || drawn(19, 60));
		assertTrue(drawn(312, 80) && drawn(318, 90));
		assertFalse(drawn(319, 80));
		assertTrue(drawn(14, 121));
		assertFalse(drawn(15, 100) || drawn(0, 122));
		assertTrue(drawn(118, 140) && drawn(120, 140) && drawn(158, 140));
		assertFalse(drawn(160, 140) || drawn(240, 140));
	}

	@Test
	void onlyALoadedFontBecomesTheDefault() {
		// Index 4 of the loaded fonts is greek, which becomes the default through the system font
		// class.
		Font greek = Font.getFontsInternal()[4];
		SystemDisplayFont.setDefaultFont(greek);
		try {
			assertEquals("greek", Font.getDefaultFont().getDescriptor());
			// a copy of a loaded font
			Font.setDefaultFont(Font.getAllFonts()[3]);
			assertEquals(Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.getDefaultFont().getStyle());
			// A font that was never loaded is refused, and null throws NullPointerException.
			assertThrows(IllegalArgumentException.class, () -> Font.setDefaultFont(new Font()));
			assertThrows(NullPointerException.class, () -> Font.setDefaultFont(null));
		} finally {
			// Restores box in finally, so the other tests still see it as the default.
			Font.setDefaultFont(Font.getFontsInternal()[0]);
		}
		assertEquals("box", Font.getDefaultFont().getDescriptor());
	}
}
