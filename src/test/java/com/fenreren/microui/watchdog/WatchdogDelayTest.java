/*
 * Sets the pump watchdog delay to text that is not a number, then shows a feature displayable
 * whose paint sleeps 400 ms. The paint completes once and the feature stays started, so the delay
 * that applies is longer than that paint.
 */
package com.fenreren.microui.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.fenreren.microui.io.DisplayFeature;

import ej.kf.Feature;
import ej.microui.Platform;
import ej.microui.Platform.Screen;
import ej.microui.display.Display;
import ej.microui.display.WaitForEventRunnable;

class WatchdogDelayTest {

	static {
		System.setProperty("microui.pump.watchdog.delay", "soon");
	}

	@Test
	void anUnparsableDelayFallsBackToFiveSeconds() {
		Display display = Platform.start();
		Feature feature = new Feature("slow");
		DisplayFeature featureDisplay = feature.give(new DisplayFeature(display));
		Screen screen = feature.give(new Screen(featureDisplay, g -> WatchdogTest.sleep(400)));
		screen.show();
		// Two runnables of the feature are waited for, so the paint has run before it is counted.
		for (int i = 0; i < 2; i++) {
			WaitForEventRunnable run = feature.give(new WaitForEventRunnable());
			featureDisplay.callSerially(run);
			run.waitForExecution();
		}
		assertEquals(1, screen.paints);
		assertEquals(Feature.State.STARTED, feature.getState());
	}
}
