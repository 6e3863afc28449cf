/*
 * Checks the lifecycle: no display exists before start, start builds the platform and starts the
 * display and input pumps, a second start is ignored, and stop ends both pumps and closes the
 * system. The static block names Recording as the platform class through a system property, so its
 * destroy hook can record whether systemClose had run and all pumps had stopped by then.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.io.SystemInputPump;
import com.fenreren.microbsp.microui.io.SystemMicroUI;

import ej.microui.display.Display;

class StartStopTest {

	static {
		// Set in a static initializer, so the property is in place before the test body first
		// calls MicroUI.start.
		System.setProperty("com.fenreren.microui.SystemMicroUI", Recording.class.getName());
	}

	/**
	 * The platform, telling what stop had done when it released the resources.
	 */
	public static class Recording extends SystemMicroUI {
		/**
		 * Static, so the test can read what the instance built by the platform recorded. Volatile,
		 * so values written by the hooks on another thread are seen by the test thread.
		 */
		static volatile boolean closed, closedAndPumpsDoneAtDestroy;

		@Override
		protected void systemClose() {
			closed = true;
		}

		@Override
		protected void destroy() {
			// True only if systemClose ran before destroy and every pump had stopped at that
			// moment.
			closedAndPumpsDoneAtDestroy = closed && PumpsPool.areAllPumpsStopped();
		}
	}

	@Test
	void startBuildsAndStartsThePumpsAndStopClosesTheSystem() throws InterruptedException {
		assertThrows(IllegalStateException.class, Display::getDefaultDisplay);

		MicroUI.start();
		Display display = Display.getDefaultDisplay();
		assertTrue(display.pump.getThread().isAlive());
		assertFalse(SystemInputPump.InputPump.isDone());
		// a second start is ignored: no second platform is built
		MicroUI.start();
		assertSame(display, Display.getDefaultDisplay());

		MicroUI.stop();
		// Stop may finish later, so this polls up to 500 times at 10 ms, about five seconds,
		// before asserting.
		for (int i = 0; i < 500 && MicroUI.MicroUI.isRunning; i++) {
			Thread.sleep(10);
		}
		assertFalse(MicroUI.MicroUI.isRunning);
		assertTrue(Recording.closedAndPumpsDoneAtDestroy);
		assertTrue(display.pump.isDone());
		assertTrue(SystemInputPump.InputPump.isDone());
		assertThrows(IllegalStateException.class, Display::getAllDisplays);
	}
}
