package com.fenreren.microui.watchdog;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.lang.Watchdog;

/**
 * This watchdog stops its context feature when it is triggered. Nothing is
 * done when the context is the kernel.
 */
public class KFWatchdog extends Watchdog<Module> {
	/**
	 * Time in milliseconds given to the triggered feature to reach STOPPED.
	 */
	private static final int STOP_FEATURE_TIMEOUT = 5000;
	
	@Override
	public void trigger() {

		Module m = this.getContext();
		// A watchdog with no context has nothing to stop.
		if (m == null) {
			return;
		}

		Kernel kernel = Kernel.getInstance();
		// The kernel is never stopped by this watchdog.
		if (m == kernel) {
			return;
		}

		try {
			Feature f = (Feature) m;
			// delay to stop a feature after a watchdog trigger
			stopFeature(f, STOP_FEATURE_TIMEOUT);
		} catch (Throwable t) {
			// Any failure while stopping is printed but not rethrown.
			t.printStackTrace();
		}

	}

	/**
	 * Tries to stop a feature by polling its state.
	 *
	 * @param f
	 *            the feature to stop
	 * @param timeout
	 *            how many msec to wait until stop is done.
	 * @return true if the feature has reached the installed state before the
	 *         timeout, false otherwise.
	 */
	public static boolean stopFeature(Feature f, long timeout) {

		// Polling period in milliseconds; with a 5000 ms timeout there are about 20 attempts.
		final int delay = 250;
		long start = System.currentTimeMillis();

		while (true) {

			try {
				// stop() is called again on every pass, in case an earlier call did not take
				// effect.
				f.stop();
			} catch (IllegalStateException e) {
				// already stopped
			}

			// The loop ends as soon as the feature is stopped and its objects released.
			if (f.getState() == Feature.State.INSTALLED) {
				return true; // yes for the success
			}

			// Checked after each stop attempt, so at least one attempt is made even when the
			// timeout is 0.
			if ((System.currentTimeMillis() - start) >= timeout) {
				return false; // timeout occurs
			}

			try {
				// An interrupt only ends the sleep early; polling continues.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// ignore
			}

		}

	}

}
