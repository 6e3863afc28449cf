package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**The ExplicitFlush is a graphics context that must be manually flushed.
 *
 */
public class ExplicitFlush extends GraphicsContext {

	/**
	 * Always throws, so an instance needs a display, sd and size.
	 */
	private ExplicitFlush() {
		throw new RuntimeException();
	}

	/**
	 * Flush the offscreen.
	 */
	public void flush() {
		// Flushes this offscreen sd on demand, not through the display flush events.
		NSystemDisplay.flushScreen(sd);
	}

	public ExplicitFlush(Display d, int sd, int w, int h) {
		super(d, sd, w, h);
	}

}
