/*
 * Draws through one shared Screen and reads the result back from the display's graphics buffer.
 * The checks cover colour, transparency, translation, clipping, primitives, polygons, arcs, ARGB
 * blocks with anchors, and stroke styles. Each test calls paint, which makes the screen repaint
 * white, run the painter in black, wait for the flush, and then check that no error was reported.
 * Painters store what they read in arrays captured by the lambda. Assertions outside the painter
 * compare pixel colours with the alpha byte dropped.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.microui.MicroUI;
import ej.microui.Platform;
import ej.microui.Platform.Screen;

/**
 * Drawing on the display's graphics context, in a displayable's paint, read back from the display.
 */
class DrawingTest {

	static final int WHITE = 0xFFFFFF;
	static final int BLACK = 0x000000;

	static Display display;
	static Screen screen;

	/**
	 * Receives exceptions thrown during paint, including assertions that fail inside a painter;
	 * otherwise those would not reach the test method.
	 */
	static final List<Throwable> failures = new ArrayList<>();

	@BeforeAll
	static void start() {
		display = Platform.start();
		MicroUI.setUncaughtExceptionHandler(failures::add);
		screen = Platform.show(display, g -> {
		});
	}

	/** Paints the display white, then with the painter, in black unless the painter sets a colour. */
	static void paint(Consumer<GraphicsContext> painter) {
		Platform.paint(screen, painter);
		// A failed assertion inside a painter shows up here as a reported error.
		assertEquals(List.of(), failures);
	}

	static int pixel(int x, int y) {
		int[] argb = new int[1];
		// Reads one pixel into a one-element array at offset 0, with scan length 1.
		display.graphics.getARGB(argb, 0, 1, x, y, 1, 1);
		return argb[0] & 0xFFFFFF;
	}

	/** Checks the colour of the pixels at the given (x, y) pairs. */
	static void assertPixels(int color, int... xy) {
		// xy holds x, y pairs, so i steps by 2.
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals(color, pixel(xy[i], xy[i + 1]), "pixel " + xy[i] + "," + xy[i + 1]);
		}
	}

	@Test
	void colourTransparencyAndBackground() {
		int[] seen = new int[6];
		boolean[] background = new boolean[2];
		paint(g -> {
			g.setColor(0xFF0000);
			g.fillRect(0, 0, 10, 10);
			g.setTransparency(128);
			// the colour keeps the transparency
			g.setColor(0xFF0000FF);
			seen[0] = g.getColor();
			seen[1] = g.getTransparency();
			g.fillRect(0, 0, 10, 10);
			g.setBackgroundColor(0xFF112233);
			seen[2] = g.getBackgroundColor();
			background[0] = g.hasBackgroundColor();
			g.removeBackgroundColor();
			// After removal, getBackgroundColor still returns the last colour 0x112233; only
			// hasBackgroundColor turns false.
			seen[3] = g.getBackgroundColor();
			background[1] = g.hasBackgroundColor();
			seen[4] = GraphicsContext.getAlpha(50);
			seen[5] = GraphicsContext.getAlpha(150);
		});
		assertArrayEquals(new int[] { 0x0000FF, 128, 0x112233, 0x112233, 127, 255 }, seen);
		assertArrayEquals(new boolean[] { true, false }, background);
		int blended = pixel(5, 5);
		// Half-transparent blue over red gives about 0x7F red and 0x80 blue, with a tolerance of 1
		// for rounding.
		assertEquals(0x7F, blended >> 16, 1);
		assertEquals(0x80, blended & 0xFF, 1);
	}

	@Test
	void translationAndClip() {
		int[] clips = new int[8];
		int[] read = new int[1];
		paint(g -> {
			// The translations add up to (15, 20), and the clip is given in translated
			// coordinates, so the first fill covers display pixels 15..19 by 20..24.
			g.translate(10, 20);
			g.translate(5, 0);
			g.setClip(0, 0, 5, 5);
			g.fillRect(-100, -100, 500, 500);
			// Intersecting (0, 0, 5, 5) with (2, 2, 10, 10) leaves x 2 and width 3, so the red
			// fill covers display pixels 17..19 by 22..24.
			g.clipRect(2, 2, 10, 10);
			clips[0] = g.getClipX();
			clips[1] = g.getClipWidth();
			g.setColor(0xFF0000);
			g.fillRect(-100, -100, 500, 500);
			// a clip is bounded by the display
			g.setClip(-20, 0, 10, 5);
			clips[2] = g.getClipX();
			clips[3] = g.getClipWidth();
			// Translated x 400 is display x 415, beyond the 320-pixel width, so the clip width is
			// 0 and the next fill draws nothing.
			g.setClip(400, 0, 10, 10);
			clips[4] = g.getClipWidth();
			g.fillRect(-100, -100, 500, 500);
			// readPixel ignores the empty clip: translated (0, 0) is display (15, 20), black from
			// the first fill.
			read[0] = g.readPixel(0, 0) & 0xFFFFFF;
			// Translated x -16 is display x -1, outside the display, so the read is refused.
			assertThrows(IllegalArgumentException.class, () -> g.readPixel(-16, 0));
			clips[5] = g.getTranslateX();
			clips[6] = g.getTranslateY();
			g.translate(-15, -20);
		});
		assertArrayEquals(new int[] { 2, 3, -15, 5, 0, 15, 20, 0 }, clips);
		assertEquals(BLACK, read[0]);
		assertPixels(BLACK, 15, 20, 16, 21);
		assertPixels(0xFF0000, 17, 22, 19, 24);
		assertPixels(WHITE, 14, 20, 20, 20, 15, 25, 0, 20, 320 - 1, 0);
	}

	@Test
	void pixelsLinesAndRectangles() {
		paint(g -> {
			g.drawPixel(1, 1);
			// A horizontal line of length 0 draws only its start pixel, and a negative length
			// draws nothing. drawVerticalLine and drawRect behave the same way and include their
			// end point, so drawVerticalLine(20, 5, 3) ends at y 8 and drawRect(40, 5, 4, 4)
			// reaches (44, 9).
			g.drawHorizontalLine(10, 5, 0);
			g.drawHorizontalLine(10, 6, -1);
			g.drawVerticalLine(20, 5, 3);
			g.drawVerticalLine(22, 5, -1);
			g.drawLine(30, 5, 33, 8);
			g.drawRect(40, 5, 4, 4);
			g.drawRect(50, 5, 0, 0);
			g.drawRect(55, 5, -1, 3);
			// fillRect covers exactly width by height, here 60..63 and 5..8, and a width of 0
			// draws nothing.
			g.fillRect(60, 5, 4, 4);
			g.fillRect(70, 5, 0, 4);
			// The filled rounded rectangle inks its centre (90, 15) but not the cut corner (80,
			// 5). The outline inks its top edge at (120, 5) and leaves its inside white. A
			// negative width draws nothing.
			g.fillRoundRect(80, 5, 20, 20, 10, 10);
			g.drawRoundRect(110, 5, 20, 20, 10, 10);
			g.fillRoundRect(140, 5, -1, 20, 10, 10);
		});
		assertPixels(BLACK, 1, 1, 10, 5, 20, 5, 20, 8, 31, 6, 33, 8, 40, 5, 44, 9, 40, 9, 50, 5, 60, 5, 63, 8, 90, 15, 120, 5);
		assertPixels(WHITE, 11, 5, 10, 6, 20, 9, 22, 5, 42, 7, 51, 5, 55, 5, 64, 9, 70, 5, 80, 5, 120, 15, 140, 15);
	}

	@Test
	void polygonsAndTheirDegenerateForms() {
		paint(g -> {
			// Coordinates are relative to the translation, so the triangle (0, 0), (20, 0), (0,
			// 20) lands at y 100..120.
			g.translate(0, 100);
			g.fillPolygon(new int[] { 0, 0, 20, 0, 0, 20 });
			g.drawPolygon(new int[] { 40, 0, 60, 0, 60, 20, 40, 20 });
			// a point and a line, read from the offset
			g.fillPolygon(new int[] { 99, 99, 80, 5 }, 2, 2);
			g.drawPolygon(new int[] { 99, 99, 90, 0, 90, 10 }, 2, 4);
			// An empty array draws nothing, and an odd count of values is refused.
			g.fillPolygon(new int[0]);
			assertThrows(IllegalArgumentException.class, () -> g.fillPolygon(new int[] { 1, 2, 3 }));
			// 34 values, that is 17 points, are refused with a RuntimeException.
			assertThrows(RuntimeException.class, () -> g.drawPolygon(new int[34]));
			// Offset 2 plus length 6 runs past the 6 values.
			assertThrows(ArrayIndexOutOfBoundsException.class, () -> g.drawPolygon(new int[6], 2, 6));
			g.translate(0, -100);
		});
		assertPixels(BLACK, 2, 102, 40, 110, 60, 110, 50, 100, 80, 105, 90, 100, 90, 110);
		assertPixels(WHITE, 18, 118, 50, 110, 99, 199, 91, 105);
	}

	@Test
	void arcsCirclesAndEllipses() {
		paint(g -> {
			// Shapes are placed by the top-left of their bounding box. The disc at (0, 0) inks
			// (10, 10) but not the corner (0, 0). The 0..90 circle arc inks the upper right (75,
			// 5) and not (65, 15). The 0..180 arc inks the top (100, 0) and not the bottom (100,
			// 19). An arc of 0 degrees draws nothing. The lower half-ellipse, 180 plus 180, inks
			// (120, 55), and the -90 arc runs from the right point (190, 50) downward.
			g.fillCircle(0, 0, 20);
			g.drawCircle(30, 0, 20);
			g.fillCircleArc(60, 0, 20, 0, 90);
			g.drawCircleArc(90, 0, 20, 0, 180);
			g.fillCircleArc(120, 0, 20, 0, 0);
			g.fillEllipse(0, 40, 40, 20);
			g.drawEllipse(50, 40, 40, 20);
			g.fillEllipseArc(100, 40, 40, 20, 180, 180);
			g.drawEllipseArc(150, 40, 40, 20, 0, -90);
			g.fillCircle(200, 0, -1);
		});
		assertPixels(BLACK, 10, 10, 40, 0, 75, 5, 100, 0, 20, 50, 70, 40, 120, 55, 190, 50);
		assertPixels(WHITE, 0, 0, 40, 10, 65, 15, 100, 19, 130, 10, 70, 50, 120, 45, 170, 40);
	}

	@Test
	void argbPixelsAndAnchors() {
		// Two rows of four, read with scan length 4: red, green, transparent, blue.
		int[] argb = { 0xFFFF0000, 0xFF00FF00, 0x00000000, 0xFF0000FF, 0xFFFF0000, 0xFF00FF00, 0x00000000, 0xFF0000FF };
		paint(g -> {
			// LEFT|TOP at (10, 10): red at (10, 10), green at (11, 11), the transparent pixel
			// leaves (12, 10) white, and blue is at (13, 11).
			g.drawARGB(argb, 0, 4, 10, 10, 4, 2, GraphicsContext.LEFT | GraphicsContext.TOP);
			// the first column lies left of the display
			g.drawARGB(argb, 0, 4, -1, 20, 4, 2, 0);
			// RIGHT|BOTTOM puts the last column and row on the anchor point: the block spans
			// 37..40 by 39..40. HCENTER|VCENTER at (60, 40) starts at 60 - 2 = 58 and 40 - 1 = 39.
			g.drawARGB(argb, 0, 4, 40, 40, 4, 2, GraphicsContext.RIGHT | GraphicsContext.BOTTOM);
			g.drawARGB(argb, 0, 4, 60, 40, 4, 2, GraphicsContext.HCENTER | GraphicsContext.VCENTER);
			// Refused calls: LEFT with RIGHT, TOP with BASELINE, and a scan length of 3 below the
			// width of 4. Offset 1 with scan length 4 reaches index 1 + 4 + 3 = 8, past the 8
			// entries.
			assertThrows(IllegalArgumentException.class, () -> g.drawARGB(argb, 0, 4, 0, 0, 4, 2, GraphicsContext.LEFT | GraphicsContext.RIGHT));
			assertThrows(IllegalArgumentException.class, () -> g.drawARGB(argb, 0, 4, 0, 0, 4, 2, GraphicsContext.TOP | GraphicsContext.BASELINE));
			assertThrows(IllegalArgumentException.class, () -> g.drawARGB(argb, 0, 3, 0, 0, 4, 2, 0));
			assertThrows(ArrayIndexOutOfBoundsException.class, () -> g.drawARGB(argb, 1, 4, 0, 0, 4, 2, 0));
		});
		assertPixels(0xFF0000, 10, 10, 37, 39, 58, 39);
		assertPixels(0x00FF00, 11, 11, 0, 20, 38, 40);
		assertPixels(WHITE, 12, 10, 1, 20, 40, 41);
		assertPixels(0x0000FF, 13, 11, 2, 21, 40, 40, 61, 40);

		int[] read = new int[6];
		// A 2x2 block from (10, 10) is read at offset 1 with scan length 3, so the rows land in
		// entries 1..2 and 4..5 and entries 0 and 3 stay 0. The values read back carry alpha 0xFF.
		display.graphics.getARGB(read, 1, 3, 10, 10, 2, 2);
		assertArrayEquals(new int[] { 0, 0xFFFF0000, 0xFF00FF00, 0, 0xFFFF0000, 0xFF00FF00 }, read);
		// Width 2 from x 319 reaches x 320, outside the 320-pixel width.
		assertThrows(IllegalArgumentException.class, () -> display.graphics.getARGB(read, 0, 1, 319, 0, 2, 1));
	}

	@Test
	void strokeStyle() {
		boolean[] dotted = new boolean[1];
		paint(g -> {
			g.setStrokeStyle(GraphicsContext.DOTTED);
			dotted[0] = g.getStrokeStyle() == GraphicsContext.DOTTED;
			g.drawHorizontalLine(0, 0, 9);
			// 2 is not a stroke style and is refused.
			assertThrows(IllegalArgumentException.class, () -> g.setStrokeStyle(2));
			g.setStrokeStyle(GraphicsContext.SOLID);
			g.drawHorizontalLine(0, 2, 9);
		});
		assertTrue(dotted[0]);
		int drawn = 0;
		for (int x = 0; x < 10; x++) {
			drawn += pixel(x, 0) == BLACK ? 1 : 0;
			assertEquals(BLACK, pixel(x, 2));
		}
		// A dotted line over x 0..9 inks some of its 10 pixels but not all; the test accepts 3 to
		// 7 rather than a fixed pattern. The solid line ends at x 9, so x 10 stays unpainted.
		assertTrue(drawn > 2 && drawn < 8, "dotted: " + drawn);
		assertFalse(pixel(10, 2) == BLACK);
	}
}
