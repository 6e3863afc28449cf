package ej.microui;

import java.io.File;
import java.io.IOException;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import example.HelloDisplay;

import ej.microui.display.Display;
import ej.microui.display.Displayable;
import ej.microui.display.GraphicsContext;
import ej.microui.event.controller.DispatchEventHandler;
import ej.microui.util.EventHandler;

/**
 * Test helper: MicroUI started through SystemMicroUI on the device stand-in.
 */
public final class Platform {

	private Platform() {
	}

	/**
	 * Starts MicroUI (once per test JVM) and returns the default display.
	 */
	public static synchronized Display start() {
		// A second MicroUI.start is ignored, so every test class can call this whatever ran before
		// it.
		MicroUI.start();
		return Display.getDefaultDisplay();
	}

	/**
	 * Waits until the display pump has run what is queued, then the repaints that this queued, and
	 * has flushed the screen.
	 */
	public static void flushed(Display display) {
		HelloDisplay.waitForFlush(display);
	}

	/**
	 * Shows a displayable that paints with the given painter, and waits until it is on the screen.
	 */
	public static Screen show(Display display, Consumer<GraphicsContext> painter) {
		Screen screen = new Screen(display, painter);
		screen.show();
		flushed(display);
		return screen;
	}

	/**
	 * Repaints the screen white, then with the painter, in black unless the painter sets a colour,
	 * and waits until it is on the screen.
	 */
	public static void paint(Screen screen, Consumer<GraphicsContext> painter) {
		// The painter is replaced, not wrapped, so each call starts again from white. 320 x 240 is
		// the display's size.
		screen.painter = g -> {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 320, 240);
			g.setColor(0x000000);
			painter.accept(g);
		};
		// repaint only queues a paint. flushed waits until it reaches the screen, so callers can
		// read pixels as soon as this returns.
		screen.repaint();
		flushed(screen.getDisplay());
	}

	/**
	 * The screen of the device, as written at the last flush to the file named by the property
	 * microui.screen.png.
	 */
	public static BufferedImage screen() throws IOException {
		// The property must be set, as DisplayTest does. Each flush writes the file anew.
		return ImageIO.read(new File(System.getProperty("microui.screen.png")));
	}

	/**
	 * A displayable painted by a painter, with a controller that a test may replace.
	 */
	public static class Screen extends Displayable {
		/**
		 * Volatile because tests write these fields and MicroUI's callbacks read them.
		 */
		public volatile Consumer<GraphicsContext> painter;
		public volatile EventHandler controller = new DispatchEventHandler();
		/**
		 * Counters are written by the callbacks and read by the test after a flush. Volatile makes
		 * the last write visible.
		 */
		public volatile int paints;
		public volatile int shows;
		public volatile int hides;

		public Screen(Display display, Consumer<GraphicsContext> painter) {
			super(display);
			this.painter = painter;
		}

		@Override
		public EventHandler getController() {
			return this.controller;
		}

		@Override
		public void paint(GraphicsContext g) {
			this.paints++;
			this.painter.accept(g);
		}

		@Override
		protected void showNotify() {
			this.shows++;
		}

		@Override
		protected void hideNotify() {
			this.hides++;
		}
	}
}
