/*
 * Checks what reaches the device screen: screenshots, offscreen and explicit-flush contexts,
 * flying images and layers managers. Before all tests, the start routine points microui.screen.png
 * at a temporary file, so that each flush writes the screen there. It then paints the shared
 * display blue with a red square at (10, 10). Tests read pixels either from the display's surfaces
 * or, through screen, from that file, so a screen check must follow a flush.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ej.microui.LayersManager;
import ej.microui.Platform;
import ej.microui.event.EventGenerator;
import ej.microui.event.generator.Pointer;

/**
 * What the screen of the device shows: screenshots, offscreen graphics contexts, flying images and
 * layers managers. The display is painted blue with a red square at (10, 10).
 */
class ScreenTest {

	static final int BLUE = 0x0000FF;
	static final int RED = 0xFF0000;

	@TempDir
	static File dir;

	static Display display;

	@BeforeAll
	static void start() {
		// Set before the display starts, so that even the first flush writes the file.
		System.setProperty("microui.screen.png", new File(dir, "screen.png").getPath());
		display = Platform.start();
		Platform.show(display, g -> {
			g.setColor(BLUE);
			g.fillRect(0, 0, 320, 240);
			g.setColor(RED);
			g.fillRect(10, 10, 10, 10);
		});
	}

	/**
	 * Drops the alpha byte so that colours compare with the 24-bit constants: an opaque red reads
	 * 0xFFFF0000 and becomes 0xFF0000.
	 */
	static int screen(int x, int y) throws IOException {
		return Platform.screen().getRGB(x, y) & 0xFFFFFF;
	}

	@Test
	void screenshotsCopyTheScreenClippedToIt() {
		Image all = display.getScreenshot();
		assertEquals(320, all.getWidth());
		assertEquals(0xFF000000 | RED, all.readPixel(15, 15));
		// The rectangle is clipped to 320x240: x runs from 0 to 15, giving width 15, and y from 5
		// to 240, giving height 235. Part (10, 5) is screen (10, 10), the square's corner, so it
		// is red, and part (9, 5) is blue.
		Image part = display.getScreenshot(-5, 5, 20, 300);
		assertEquals(15, part.getWidth());
		assertEquals(235, part.getHeight());
		assertEquals(0xFF000000 | RED, part.readPixel(10, 5));
		assertEquals(0xFF000000 | BLUE, part.readPixel(9, 5));
		// 230 + 30 passes the bottom at 240, so only 10 rows remain.
		assertEquals(10, display.getScreenshot(310, 230, 30, 30).getHeight());
		// A rectangle that starts at the right edge, or one with no height, leaves nothing to copy
		// and is refused.
		assertThrows(IllegalArgumentException.class, () -> display.getScreenshot(320, 0, 10, 10));
		assertThrows(IllegalArgumentException.class, () -> display.getScreenshot(0, 0, 5, 0));
	}

	@Test
	void offscreenGraphicsContextsAndExplicitFlush() throws IOException {
		GraphicsContext offscreen = display.getNewGraphicsContext();
		offscreen.setColor(RED);
		offscreen.fillRect(0, 0, 5, 5);
		assertEquals(RED, offscreen.readPixel(4, 4) & 0xFFFFFF);
		// Drawing on an offscreen leaves the display's own buffer unchanged.
		assertEquals(BLUE, display.graphics.readPixel(4, 4) & 0xFFFFFF);

		ExplicitFlush explicit = display.getNewExplicitFlush();
		assertEquals(320, explicit.getClipWidth());
		explicit.setColor(0x00FF00);
		explicit.fillRect(0, 0, 320, 240);
		// The explicit-flush context's drawing shows only after its own flush.
		assertEquals(BLUE, screen(100, 100));
		explicit.flush();
		assertEquals(0x00FF00, screen(100, 100));
		// the display's next flush shows its own buffer again
		display.addPendingFlush();
		Platform.flushed(display);
		assertEquals(BLUE, screen(100, 100));
	}

	@Test
	void flyingImagesMoveOverTheScreen() throws IOException {
		Image skin = Image.createImage(6, 6);
		GraphicsContext g = skin.getGraphicsContext();
		g.setColor(0x00FF00);
		g.fillRect(0, 0, 6, 6);
		FlyingImage flying = new FlyingImage(skin);
		assertFalse(flying.isShown());
		flying.show();
		Platform.flushed(display);
		assertTrue(flying.isShown());
		assertEquals(0x00FF00, screen(5, 5));

		flying.setLocation(100, 50);
		Platform.flushed(display);
		assertEquals(0x00FF00, screen(105, 55));
		assertEquals(BLUE, screen(5, 5));

		Pointer pointer = EventGenerator.get(Pointer.class, 0);
		// The offset of -3 places the image's corner 3 pixels up and left of the pointer: a move
		// to (200, 200) puts it at 197, so its 6 green pixels cover 197 to 202 and include 199.
		pointer.setFlyingImage(flying, -3, -3);
		pointer.move(200, 200);
		Platform.flushed(display);
		assertEquals(197, flying.getX());
		assertEquals(0x00FF00, screen(199, 199));
		assertEquals(BLUE, screen(105, 55));

		// Removing the pointer's flying image hides it at the next flush.
		pointer.setFlyingImage(null);
		Platform.flushed(display);
		assertFalse(flying.isShown());
		assertEquals(BLUE, screen(199, 199));
	}

	/** Records the calls to a layers manager. */
	static class Layers implements LayersManager {
		/**
		 * One entry per call, in the order the display made them.
		 */
		final List<String> calls = new ArrayList<>();

		@Override
		public void enable() {
			this.calls.add("enable");
		}

		@Override
		public void disable() {
			this.calls.add("disable");
		}

		@Override
		public void doFlush() {
			this.calls.add("flush");
		}
	}

	@Test
	void layersManagersTakeTheFlush() {
		Layers first = new Layers();
		Layers second = new Layers();
		display.showLayersManager(first);
		// The manager's calls run as display events, so the test waits for the queue before it
		// asserts.
		display.waitForEvent();
		assertEquals(List.of("enable"), first.calls);
		display.flushLayersManager();
		display.waitForEvent();
		assertEquals(List.of("enable", "flush"), first.calls);

		// events queued for a manager that is no longer current are dropped
		CountDownLatch release = new CountDownLatch(1);
		// This runnable blocks the display's queue until the latch opens, so the three requests
		// that follow queue up behind it and all run after release.
		display.callSerially(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		display.showLayersManager(second);
		display.flushLayersManager();
		display.hideLayersManager();
		release.countDown();
		display.waitForEvent();
		assertEquals(List.of("enable", "flush", "disable"), first.calls);
		assertEquals(List.of("enable"), second.calls);

		// the display's flushes go through the current manager
		display.getDisplayable().repaint();
		Platform.flushed(display);
		assertEquals("flush", second.calls.get(second.calls.size() - 1));

		display.hideLayersManager();
		display.waitForEvent();
		assertEquals("disable", second.calls.get(second.calls.size() - 1));
		// Once no manager is shown, the display falls back to its default manager.
		assertTrue(display.layersManager instanceof DefaultLayersManager);
	}
}
