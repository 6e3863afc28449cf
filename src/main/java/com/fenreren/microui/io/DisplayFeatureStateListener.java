/*
 * On a feature reaching STOPPED, clears in kernel mode what it left on shared UI objects: each
 * display's graphics context drops a font the feature owns, each display pump returns to its
 * kernel display if the feature owned the one it held, and each system event generator whose
 * handler the feature owns gets its default handler back. stateChanged is synchronized, so two
 * cleanups never interleave.
 */
package com.fenreren.microui.io;

import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.microui.display.Display;
import ej.microui.event.EventGenerator;

class DisplayFeatureStateListener implements FeatureStateListener {

	@Override
	public synchronized void stateChanged(Feature feature, Feature.State previousState) {
		if(feature.getState() == Feature.State.STOPPED){
			resetDisplaysOwnedBy(feature);
			resetEventGeneratorsOwnedBy(feature);
		}
	}

	private void resetEventGeneratorsOwnedBy(Feature feature) {
		Kernel.enter();
		for (EventGenerator generator : EventGenerator.SystemPool.generators) {
			// Empty slots (removed generators) and null handlers are skipped; only a handler owned
			// by the stopped feature falls back to the default.
			if(generator != null && generator.eventHandler != null && Kernel.getOwner(generator.eventHandler) == feature)
				generator.eventHandler = generator.defaultEventHandler;
		}
	}

	private void resetDisplaysOwnedBy(Feature feature) {
		Kernel.enter();
		Display[] displays = Display.getAllDisplays();
		for (Display d : displays) {
			GraphicsContextKernel g = (GraphicsContextKernel) d.graphics;
			g.resetReferences(feature);
			DisplayPumpKF pump = (DisplayPumpKF) d.pump;
			pump.resetDisplayIfOwnedBy(feature,d);
		}
	}

}
