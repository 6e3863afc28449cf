/*
 * Sets the pump watchdog delay to 200 ms. It checks that a feature whose paint sleeps 1000 ms goes
 * to stopped and then installed, with the pump back on the kernel display, while a kernel paint
 * past the delay stops nothing. It also checks what KFWatchdog.stopFeature returns.
 */
package com.fenreren.microui.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import com.fenreren.microui.io.DisplayFeature;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.microui.Platform;
import ej.microui.Platform.Screen;
import ej.microui.display.Display;

class WatchdogTest {

	static {
		System.setProperty("microui.pump.watchdog.delay", "200");
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void aFeatureWhosePaintRunsPastTheDelayIsStopped() throws InterruptedException {
		Display display = Platform.start();
		Feature feature = new Feature("slow");
		List<Feature.State> states = new CopyOnWriteArrayList<>();
		// Records each feature state change, so the exact order can be checked.
		Kernel.addFeatureStateListener((changed, previous) -> states.add(changed.getState()));

		// the kernel is never stopped
		Platform.show(display, g -> sleep(400));
		assertEquals(Feature.State.STARTED, feature.getState());

		DisplayFeature featureDisplay = feature.give(new DisplayFeature(display));
		feature.give(new Screen(featureDisplay, g -> sleep(1000))).show();
		// Polls at most 300 times 10 ms, about three seconds, for the feature to be installed
		// again.
		for (int i = 0; i < 300 && feature.getState() != Feature.State.INSTALLED; i++) {
			Thread.sleep(10);
		}
		assertEquals(List.of(Feature.State.STOPPED, Feature.State.INSTALLED), states);
		assertSame(display, display.pump.display);
	}

	@Test
	void stopFeatureTellsWhetherTheFeatureStopped() {
		assertTrue(KFWatchdog.stopFeature(new Feature("stops"), 0));
		// a feature that goes on running
		Feature running = new Feature("running") {
			// This stop does nothing, so the feature never leaves its state.
			@Override
			public synchronized void stop() {
			}
		};
		// stopFeature returns false when the feature does not stop.
		assertFalse(KFWatchdog.stopFeature(running, 0));
	}
}
