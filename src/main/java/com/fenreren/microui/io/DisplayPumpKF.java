package com.fenreren.microui.io;

import com.fenreren.microui.watchdog.KFWatchdog;

import ej.kf.DeadFeatureException;
import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.DisplayEventData;
import ej.microui.display.DisplayPump;
import ej.microui.event.Event;

public class DisplayPumpKF extends DisplayPump {
	
	private static final String PUMP_WATCHDOG_MAX_DELAY_PROPERTY = "microui.pump.watchdog.delay";
	private static final int PUMP_WATCHDOG_DEFAULT_MAX_DELAY = 5000;
	/**
	 * Read once at class load from the system property; a missing value becomes "5000", and an
	 * unparsable one also falls back to 5000.
	 */
	private static int PUMP_WATCHDOG_MAX_DELAY; 
	private final KFWatchdog pumpWatchdog = new KFWatchdog();

	private int currentDisplayArrayIndex;

	static {
		String pumpMaxDelay = System.getProperty(PUMP_WATCHDOG_MAX_DELAY_PROPERTY, String.valueOf(PUMP_WATCHDOG_DEFAULT_MAX_DELAY));
		try {
			PUMP_WATCHDOG_MAX_DELAY = Integer.parseInt(pumpMaxDelay);
		} catch (NumberFormatException e) {
			PUMP_WATCHDOG_MAX_DELAY = PUMP_WATCHDOG_DEFAULT_MAX_DELAY;
		}
	}

	/**
	 * @ignore
	 */
	public DisplayPumpKF(Display display, int maxSize) {
		super(display,maxSize);
	}
	
	/**
	 * @ignore
	 */
	public DisplayPumpKF(Display display, int maxSize, long timeOut, boolean dropOnFull) {
		super(display, maxSize, timeOut, dropOnFull);
	}
	
	/**
	 * Adds the event in kernel mode.
	 */
	@Override
	protected void addEvent(Object eventObject, int eventType, int subEvent) {
		Kernel.enter();
		super.addEvent(eventObject, eventType, subEvent);
	}

	/**
	 * Handles the event in kernel mode.
	 */
	@Override
	public boolean handleEvent(int event) {
		Kernel.enter();
		return super.handleEvent(event);
	}

	/**
	 * @ignore
	 */
	@Override
	public boolean isCurrentDisplay(Display d) {
		Kernel.enter();
		return display == d;
	}
	
	/**
	 * {@link DisplayPump#internalPump()} with a watchdog
	 */
	@Override
	public void internalPump() {
		try {
			int data = poll();
			// The watchdog starts only after poll returns, so waiting for an event is never timed;
			// only execute is, charged to the display's owner.
			pumpWatchdog.start(PUMP_WATCHDOG_MAX_DELAY, Kernel.getOwner(display));
			execute(data);
		} catch (InterruptedException e) {
			// On interrupt the pump returns; finally still closes the watchdog.
			return; // exit
		} catch (Throwable t) {
			// Failures inside crash are dropped so they do not leave this method.
			try {
				crash(t);
			} catch (Throwable tt) {
				// if something goes bad, exit
			}
		} finally{ 
			pumpWatchdog.close(); //Stop watchdog because the unit of work is done.
		}
	}

	/**
	 * {@link DisplayPump#pump()} with a watchdog.
	 */
	@Override
	public void pump() {
		// The caller's watchdog is closed while internalPump runs its own and is restarted in
		// finally, so the surrounding unit of work stays watched.
		pumpWatchdog.close();
		try {
			internalPump();
		} finally {
			pumpWatchdog.start(PUMP_WATCHDOG_MAX_DELAY, Kernel.getOwner(display));
		}
	}

	/**
	 * Overloads the display pump to ensure that the setCurrentDisplayEvent is processed in the right thread.
	 */
	@Override
	public void switchDisplay(Display newDisplay) {
		Kernel.enter();
		SetCurrentDisplayRunnable setCurrentDisplayEvent;
		boolean executeNow;
		synchronized (buffer) {
			SetCurrentDisplayRunnable pendingSetCurrentDisplayEvent = null;
			// check head of queue, when the queue is not empty
			if (ptrBegin != ptrEnd) {
				int event = buffer[ptrBegin];
				if (Event.getType(event) == Event.DISPLAY) {
					// The switch event below is a call serially event.
					int dispEvent = (event & DisplayEventData.EVENT_MASK) >>> DisplayEventData.EVENT_SHIFT;
					if (dispEvent == DisplayEventData.CALL_SERIALLY_VAL) {
						// a set current display event is pending: reuse it
						final int linkObjectId = (event & DisplayEventData.DATA_MASK) >>> DisplayEventData.DATA_SHIFT;
						final Runnable r = (Runnable) getEventData(linkObjectId, false);
						if(r instanceof SetCurrentDisplayRunnable) {
							pendingSetCurrentDisplayEvent = (SetCurrentDisplayRunnable) r;
							pendingSetCurrentDisplayEvent.newDisplay = newDisplay;
						}
					}
				}
			}

			// On the pump's own thread, waiting would block the thread that must run the event, so
			// it runs inline.
			if (Thread.currentThread() == thread) {
				if (pendingSetCurrentDisplayEvent == null) {
					pendingSetCurrentDisplayEvent = new SetCurrentDisplayRunnable(this,newDisplay);
				}
				setCurrentDisplayEvent = pendingSetCurrentDisplayEvent;
				executeNow = true;
			} else {
				if (pendingSetCurrentDisplayEvent == null) {
					setCurrentDisplayEvent = new SetCurrentDisplayRunnable(this,newDisplay);
					// clear previous event if rendering started
					ptrEnd = 0;
					ptrBegin = 0;
					// add new event
					handleEvent(buildFullEvent(DisplayEventData.CALL_SERIALLY_MASK,
							storeEventData(setCurrentDisplayEvent)));
				} else {
					setCurrentDisplayEvent = pendingSetCurrentDisplayEvent;
				}
				executeNow = false;
			}
		}
		if (executeNow) {
			setCurrentDisplayEvent.run();
		} else {
			// Other threads block until the pump has run the switch.
			setCurrentDisplayEvent.waitForExecution();
		}
	}

	/**
	 * Switch the display to the current owner of the event data before sending
	 * the event.
	 */
	@Override
	protected void sendDisplayEventWithEventData(final int event, Object eventData) {
		Kernel.enter();
		final Module eventDataOwner = Kernel.getOwner(eventData);
		final Display display = this.display;
		Module displayOwner = Kernel.getOwner(display);
		// When the event data belongs to another module, that module requests physical display
		// access under its own context before the event is sent.
		if(displayOwner != eventDataOwner){
			Kernel.runUnderContext(eventDataOwner, new Runnable() {
				@Override
				public void run() {
					Display disp = Display.Displays[currentDisplayArrayIndex];
					disp.requestPhysicalDisplayAccess();
				}
			});
		}
		super.sendDisplayEventWithEventData(event, eventData);
	}

	/**
	 * Handle DeadFeatureException when an uncaughtExceptionHandler is set
	 */
	@Override
	protected void handleError(Display d, Throwable e) {
		// Errors thrown by super.handleError are checked too; any that are not a
		// DeadFeatureException with a handler set are dropped.
		try{
			if(!handleDeadFeatureException(e)){
				super.handleError(d, e);
			}
		}catch(Throwable ex){
			handleDeadFeatureException(ex);
		}
	}

	private boolean handleDeadFeatureException(Throwable e) {
		// Only a DeadFeatureException with a handler set is handled here; anything else returns
		// false.
		if(e instanceof DeadFeatureException && MicroUI.EXCEPTION_HANDLER != null){
			MicroUI.EXCEPTION_HANDLER.uncaughtException(e);
			return true;
		}
		return false;
	}

	/**
	 * display and currentDisplayArrayIndex are always changed together under the pump lock.
	 */
	public synchronized void resetDisplayIfOwnedBy(Feature feature, Display kernelDisplay) {
		if(Kernel.getOwner(display) == feature){
			this.display = kernelDisplay;
			currentDisplayArrayIndex  = kernelDisplay.arrayIndex;
		}
	}
	
	/**
	 * @ignore
	 */
	public synchronized void setCurrentDisplay(Display d) {
		this.display = d;
		currentDisplayArrayIndex = d.arrayIndex;
	}
}
