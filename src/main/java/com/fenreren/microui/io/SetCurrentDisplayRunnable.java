package com.fenreren.microui.io;

import ej.kf.DeadFeatureException;
import ej.microui.LayersManager;
import ej.microui.MicroUIFactory;
import ej.microui.display.Display;
import ej.microui.display.Displayable;
import ej.microui.display.WaitForEventRunnable;

/**
 * Runnable used to set a display as the current one.
 */
public class SetCurrentDisplayRunnable extends WaitForEventRunnable {
	private final DisplayPumpKF displayPump;
	public Display newDisplay;

	/**
	 * Constructor.
	 * 
	 * @param displayPump
	 *            a DisplayPumpKF context.
	 * @param newDisplay
	 *            the new display to set.
	 */
	public SetCurrentDisplayRunnable(DisplayPumpKF displayPump, Display newDisplay) {
		this.displayPump = displayPump;
		this.newDisplay = newDisplay;
	}

	@Override
	public void run() {
		// get the previous display of the pump
		DisplayPumpKF pump = this.displayPump;
		// The pump still points to the outgoing display until setCurrentDisplay is called below.
		Display previousDisplay = pump.display;
		Displayable previousDisplayable = previousDisplay.currentDisplayable;

		// A display may have no current displayable, so the hide notification is skipped.
		if (previousDisplayable != null) {
			try {
				previousDisplayable.becomeHidden();
			} catch (DeadFeatureException e) {
				// dead feature, ignore
			}
		}

		LayersManager previousLayersManager = previousDisplay.layersManager;
		// Locks the outgoing layers manager so nothing else uses it while it is switched off and
		// disabled.
		synchronized (previousLayersManager) {
			try {
				// Each step has its own catch, so a dead feature in one still lets the next one
				// run.
				previousDisplay.switchToDefaultLayerManager();
			} catch (DeadFeatureException e) {
				// dead feature, ignore
			}
			try {
				previousLayersManager.disable();
			} catch (DeadFeatureException e) {
				// dead feature, ignore
			}
		}

		// clear the queue before setting the new display
		pump.clearQueue();
		// The queue is cleared first so events queued for the old display are not delivered to the
		// new one.
		pump.setCurrentDisplay(newDisplay);
		newDisplay.resetFlush();
		MicroUIFactory.getInstance().resetEventHandlers(newDisplay);

		super.run();
	}

	@Override
	protected void notifyWaitingThread() {
		// Wakes every thread waiting on this runnable, not just one.
		notifyAll();
	}

}
