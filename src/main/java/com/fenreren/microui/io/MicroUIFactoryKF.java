package com.fenreren.microui.io;

import ej.kf.Kernel;
import ej.kf.Module;
import ej.microui.MicroUI;
import ej.microui.MicroUIFactory;
import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.display.GraphicsContext;
import ej.microui.event.EventGenerator;
import ej.microui.util.EventHandler;

/**
 * @ignore
 */
public class MicroUIFactoryKF extends MicroUIFactory {
	
	static { 
		// Registered once at class load, so any stopped feature has its fonts, pump displays and
		// event handlers reset.
		Kernel.addFeatureStateListener(new DisplayFeatureStateListener());
	}

	/**
	 * Creates the new display object(s).
	 * 
	 * @return the displays array
	 */
	public static Display[] createDisplays() {
		Display[] displays;
		// In a feature, each kernel display is wrapped at the same index, e.g. kernel [d0, d1]
		// gives [DisplayFeature(d0), DisplayFeature(d1)].
		if(Kernel.isInKernelMode()){
			displays = Display.createDefaultDisplays();
		} else {
			Display[] kernelDisplays = getKernelDisplays();
			int nbDisplays = kernelDisplays.length;
			displays = new Display[nbDisplays];
			for (int i=nbDisplays;--i>=0;) {
				displays[i] = new DisplayFeature(kernelDisplays[i]);
			}			
		}
		return displays;
	}

	/**
	 * Creates a new MicroUIFactory. Uses {@link #getInstance()} if not
	 * running in kernel mode.
	 * 
	 * @return MicroUIFactory or MicroUIFactoryKF
	 */
	public static MicroUIFactory createFactory() {
		MicroUIFactory factory;
		// Only kernel mode creates a MicroUIFactoryKF; a feature gets the existing instance, read
		// in kernel mode.
		if (Kernel.isInKernelMode()) {
			factory = new MicroUIFactoryKF();
		} else {
			Kernel.enter();
			factory = MicroUIFactory.getInstance();
		}
		return factory;
	}

	private static Display[] getKernelDisplays() {
		Kernel.enter();
		return Display.Displays;
	}
	
	
	@Override
	public DisplayPump newDisplayPump(Display d, int maxSize) {
		return new DisplayPumpKF(d, maxSize);
	}

	@Override
	public GraphicsContext newGraphicsContext(Display d, int sd) {
		return new GraphicsContextKernel(d, sd);
	}

	@Override
	public void setEventHandler(EventGenerator gen, EventHandler eventHandler) {
		// The permission check runs only for kernel-owned generators. A kernel-owned handler also
		// becomes the default, a feature handler never does, and the current handler is always
		// set.
		if (Kernel.getOwner(gen) == Kernel.getInstance()) {
			// only checks for kernel generators.
			gen.checkEventHandlerPermission();
			Kernel.enter();
			if(eventHandler != null && Kernel.getOwner(eventHandler) == Kernel.getInstance())
				gen.setDefaultEventHandler0(eventHandler);
		}
		gen.setEventHandler0(eventHandler);
	}
	
	@Override
	public void resetEventHandlers(Display display) {
		Kernel.enter();
		final EventHandler displayEventSerializer = display.getEventSerializer();
		final Module displayOwner = Kernel.getOwner(display);
		// reset all system generator.
		for (final EventGenerator gen : EventGenerator.SystemPool.generators) {
			// a removed generator leaves an empty slot
			if (gen == null) {
				continue;
			}

			final EventHandler defaultEventHandler = gen.defaultEventHandler;
			EventHandler currentEventHandler = gen.eventHandler;
			// A reset happens only when the default is this display's serializer, the current
			// handler differs, and it is null or owned by another module. The reset runs under the
			// display owner's context; a SecurityException leaves the handler unchanged.
			if (defaultEventHandler == displayEventSerializer && currentEventHandler != defaultEventHandler
					&& (currentEventHandler == null || Kernel.getOwner(currentEventHandler) != displayOwner)) {
				Kernel.runUnderContext(displayOwner, new Runnable() {
					@Override public void run() {
						try {
							// reset to default
							gen.setEventHandler(defaultEventHandler);
						} catch (SecurityException e) {
							// not allowed: the handler is left unchanged
						}
					}
				});
	
			}
		}
	}
	
	@Override
	public void start(MicroUI microUI) {
		Kernel.enter();
		super.start(microUI);
	}
	
	@Override
	public void stop(MicroUI microUI) {
		Kernel.enter();
		super.stop(microUI);
	}
	
	/**
	 * Defines the given uncaught exception handler to manage errors occurring on the display pump.
	 * @param exceptionHandler the exception handler to define.
	 */
	@Override
	public void setUncaughtExceptionHandler(ej.microui.UncaughtExceptionHandler exceptionHandler){
		// Replaces any previous handler; DisplayPumpKF hands DeadFeatureException to it.
		MicroUI.EXCEPTION_HANDLER = exceptionHandler;
	}
}
