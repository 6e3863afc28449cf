package ej.microui;

import com.fenreren.microui.io.MicroUIFactoryKF;

import ej.microui.display.Display;
import ej.microui.display.DisplayPump;
import ej.microui.display.GraphicsContext;
import ej.microui.event.EventGenerator;
import ej.microui.util.EventHandler;

public class MicroUIFactory {

	/**
	 * The field is protected so a subclass can install itself before the first getInstance() call.
	 */
	protected static MicroUIFactory INSTANCE = null;
	
	/**
	 * Gets the instance of the factory.
	 */
	public static MicroUIFactory getInstance() {
		MicroUIFactory instance = INSTANCE;
		// Lazy creation is not synchronized; concurrent first calls may each create an instance.
		if (instance == null) {
			INSTANCE = instance = MicroUIFactoryKF.createFactory();
		}
		return instance;
	}
	
	public DisplayPump newDisplayPump(Display d, int maxSize) {
		return new DisplayPump(d, maxSize);
	}

	public GraphicsContext newGraphicsContext(Display d, int sd) {
		return d.newGraphicsContext(sd);
	}

	public void setEventHandler(EventGenerator gen, EventHandler handler ){
		// The permission check runs before either handler is changed.
		gen.checkEventHandlerPermission();
		
		gen.setDefaultEventHandler0(handler);
		gen.setEventHandler0(handler);
	}	
	
	/**
	 * Reset the handlers of each generator source of the display.
	 */
	public void resetEventHandlers(Display display) {
		//does nothing by default.
	}


	public void start(MicroUI muicontext) {

		// Resources are initialized before the pumps start, and the pumps start before the system
		// connection opens.
		muicontext.init();

		/* Start processes */
		PumpsPool.startAll();
		muicontext.systemStart();


	}

	public void stop(final MicroUI muicontext) {
		
		/** Stop processes **/
		PumpsPool.stopAll();
		
		muicontext.systemStop();
		
		// wait for the pumps, close the system and release its resources in a separate thread
		new Thread() {
			@Override
			public void run() {
				muicontext.waitForPumps();
			}
		}.start();
	}
	
	
		/**
		 * Method enabling the application to specify its own
		 * {@link ej.microui.UncaughtExceptionHandler}.
		 * 
		 * @param exceptionHandler
		 *            the new handler.
		 */
		public void setUncaughtExceptionHandler(ej.microui.UncaughtExceptionHandler exceptionHandler) {
			MicroUI.EXCEPTION_HANDLER = exceptionHandler;
		}

	
}
