package ej.microui.display;

import com.fenreren.pump._int.FIFOIntQueue;

import ej.microui.LayersManager;
import ej.microui.MicroUI;
import ej.microui.MicroUIPump;
import ej.microui.event.Event;
import ej.microui.util.EventHandler;

/**
 * The event pump of a Display.
 *
 */
public class DisplayPump extends FIFOIntQueue implements MicroUIPump, EventHandler {

	public Display display;

	private Object[] eventsData;

	private int nextEventsDataIndex;

	protected final Thread thread;

	private volatile boolean isRunning;

	@Deprecated
	public DisplayPump(Display display, int maxSize, long timeOut, boolean dropOnFull) {
		this(display, maxSize);
	}

	public DisplayPump(Display display, int maxSize) {
		super(maxSize);
		this.display = display;
		// Ten initial data slots. When full, storeEventData grows the array to 2n+1 (10, 21,
		// 43...).
		eventsData = new Object[10];
		// Created here but started only by start().
		thread = new Thread(this, "DISPLpmp");
	}

	public Thread getThread() {
		return thread;
	}

	@Override
	public void setPriority(int priority) {
		thread.setPriority(priority);
	}

	@Override
	public int getPriority() {
		return thread.getPriority();
	}

	@Override
	public void run() {
		// stop clears the flag and interrupts a blocked poll. The loop then re-tests the flag and
		// exits.
		while (isRunning) {
			internalPump();
		}
	}

	/**
	 * Waits for an event and executes it.
	 */
	public void internalPump() {
		try {
			int data = this.poll();
			execute(data);
		} catch (InterruptedException e) {
			// do nothing
		} catch (Throwable e) {
			// Errors from the error handler are swallowed so the pump thread keeps running.
			try {
				crash(e);
			} catch (Throwable e2) {
				// ignore errors thrown by the error handler
			}
		}
	}

	public void pump() {
		internalPump();
	}

	@Override
	public void start() {
		isRunning = true;
		thread.start();
	}

	@Override
	public void stop() {
		isRunning = false;
		thread.interrupt();
	}

	@Override
	public boolean isDone() {
		return !thread.isAlive();
	}

	/**
	 * Determines the event, then executes it.<br>
	 * Display events are dispatched to the display; other events are forwarded to the controller of the current displayable.
	 * 
	 * @param event
	 *            the event to execute.
	 */
	public void execute(int event) {
		Display d = display;
		try {
			if (Event.getType(event) == Event.DISPLAY) {
				int dispEvent = (event & DisplayEventData.EVENT_MASK) >>> DisplayEventData.EVENT_SHIFT;
				int subEvent = (event & DisplayEventData.SUB_MASK) >>> DisplayEventData.SUB_SHIFT;
				int linkObjectId = (event & DisplayEventData.DATA_MASK) >>> DisplayEventData.DATA_SHIFT;
				switch (dispEvent) {
				case DisplayEventData.REPAINT_VAL:
					// Reading with remove frees the slot, so each stored object is consumed once.
					// Flush events carry no data and read no slot.
					Object eventData = getEventData(linkObjectId, true);
					d.executeEventRepaint(subEvent, eventData);
					break;
				case DisplayEventData.LAYERS_VAL:
					LayersManager manager = (LayersManager) getEventData(linkObjectId, true);
					d.executeEvent(subEvent, manager);
					break;
				case DisplayEventData.DISPLAYABLE_VAL:
					Displayable displayable = (Displayable) getEventData(linkObjectId, true);
					d.executeEvent(subEvent, displayable);
					break;
				case DisplayEventData.CALL_SERIALLY_VAL:
					((Runnable) getEventData(linkObjectId, true)).run();
					break;
				case DisplayEventData.FLYING_VAL:
					FlyingImage fi = (FlyingImage) getEventData(linkObjectId, true);
					d.executeEvent(subEvent, fi);
					break;
				case DisplayEventData.FLUSH_VAL:
					d.executeEventFlush();
					break;
				default:
					break;
				}
			} else {
				d.executeEventUser(event);
			}
		} catch (Throwable e) {
			// A failing event is logged, and the pump continues with the next one.
			handleError(d, e);
		}
	}

	protected void handleError(Display d, Throwable e) {
		d.errorLog(e);
	}

	@Override
	public boolean handleEvent(int event) {
		// A full queue throws instead of dropping the event.
		if (!offer(event)) {
			throw new OutOfEventsException();
		}

		// the event has been queued
		return true;
	}

	// ------ 	Methods for all DisplayPumps 	------
	// these methods can be overridden in subclass,
	// but a convenient implementation can be provided


	/**
	 * Adds the displayable type event and its associated subEvent to the pump.
	 * 
	 * @param displayable
	 *            the displayable to handle the event.
	 * @param eventType
	 *            the event type.
	 * @param subEvent
	 *            the subevent.
	 */
	protected void addDisplayableEvent(Displayable displayable, int eventType, int subEvent) {
		addEvent(displayable, eventType, subEvent);
	}

	/**
	 * Adds the event to the pump.
	 * 
	 * @param eventObject
	 *            the event data.
	 * @param eventType
	 *            the event type.
	 * @param subEvent
	 *            the subevent.
	 */
	protected void addEvent(Object eventObject, int eventType, int subEvent) {
		int event = createEvent(eventType, subEvent);
		sendDisplayEventWithEventData(event, eventObject);
	}

	/**
	 * Gets the event object at the given index.
	 *
	 * @param index
	 *            the index.
	 * @param remove
	 *            true to remove the object from the eventsData array.
	 * 
	 * @return the object if present, null otherwise.
	 */
	public Object getEventData(int index, boolean remove) {
		Object eventData;
		// The same monitor guards the queue and eventsData, keeping slots and queued indexes
		// consistent.
		synchronized (this.buffer) {
			eventData = eventsData[index];
			if (remove) {
				eventsData[index] = null;
			}
		}
		return eventData;
	}

	/**
	 * Stores the event data and adds the full event to the pump.
	 *
	 * @param event
	 *            the event type and sub type.
	 * @param eventData
	 *            the event data.
	 */
	protected void sendDisplayEventWithEventData(int event, Object eventData) {
		// The data is stored and its event queued under one lock, so no other thread can take or
		// reuse the slot in between.
		synchronized (this.buffer) {
			int eventDataIndex = storeEventData(eventData);
			event = buildFullEvent(event, eventDataIndex);
			try {
				handleEvent(event);
			} catch (OutOfEventsException e) {
				// the event is not queued: its data slot is freed
				eventsData[eventDataIndex] = null;
				throw e;
			}
		}
	}

	/**
	 * Store the eventData in the eventsData array.<br>
	 * If found, uses next available space index; if no available space index, grows the eventsData array.
	 * 
	 * @param data
	 *            the data to add to the eventsData array.
	 * @return the index in the eventsData array of the stored data.
	 */
	protected int storeEventData(Object data) {
		int index;
		/*
		 * Find a free storage slot
		 */
		if (eventsData[this.nextEventsDataIndex] != null) {
			Object[] oldEventsData = eventsData;
			int oldLength = oldEventsData.length;

			// Try to find the first free place
			int length = oldLength;
			int i = -1;
			while (++i < length) {
				if (eventsData[i] == null) {
					this.nextEventsDataIndex = i;
					break;
				}
			}
			// If no place was found grow the eventsData array
			if (i == length) {
				length = (oldLength << 1) + 1;
				eventsData = new Object[length];

				System.arraycopy(oldEventsData, 0, eventsData, 0, oldLength);

				nextEventsDataIndex = oldLength;
			}
		}

		/*
		 * Put data (the event object) in the eventsData array
		 */
		index = nextEventsDataIndex;
		eventsData[index] = data;
		// Wraps to 0 after the last slot, and the slot is reused once freed.
		nextEventsDataIndex = (index + 1) % eventsData.length;
		return index;
	}

	/**
	 * Checks whether the last queued event is the same as the given one.
	 * 
	 * @param eventObject
	 *            the object event to compare with the last queued event.
	 * @param eventType
	 *            the type of the event to compare with the last queued event.
	 * @param subEvent
	 *            the subEvent to compare with the last queued event.
	 * @return false if the last queued event has the same type, sub type and event object, true otherwise.
	 */
	private final boolean needToAddNewEvent(Object eventObject, int eventType, int subEvent) {
		synchronized (this.buffer) {
			if (ptrEnd != ptrBegin) { // non-empty queue
				// The queue is circular, so the last event sits just before ptrEnd and wraps to
				// the end of the buffer when ptrEnd is 0.
				int lastEventPtr = ptrEnd - 1;
				if (lastEventPtr < 0) {
					lastEventPtr = buffer.length - 1;
				}
				int lastEvent = buffer[lastEventPtr];
				if (Event.getType(lastEvent) == Event.DISPLAY) {
					// Compares masked, unshifted fields, so callers pass the *_MASK constants.
					int lastEventType = (lastEvent & DisplayEventData.EVENT_MASK);
					if (lastEventType == eventType) {
						int subLastEvent = (lastEvent & DisplayEventData.SUB_MASK);
						if (subLastEvent == subEvent) {
							int linkIndex = (lastEvent & DisplayEventData.DATA_MASK);
							if (eventObject == eventsData[linkIndex]) {
								return false;
							}
						}
					}
				}
			}

			// the buffer is empty or the last event is different
			return true;
		}
	}

	/**
	 * Hook for a dropped event; does nothing by default.
	 * 
	 * @param event
	 *            the dropped event.
	 */
	public void displayDropEvent(int event) {

	}

	// ------ 	Common Methods  -------------
	/**
	 * Creates a int formatted as a type + subType event.
	 *
	 * @param eventType
	 *            the event type.
	 * @param subEvent
	 *            the event sub type.
	 * @return the event integer.
	 */
	public int createEvent(int eventType, int subEvent) {
		// Both arguments must already be shifted masks, such as REPAINT_MASK and
		// PAINTDISPLAYABLE_EVENT_MASK.
		return eventType | subEvent;
	}

	/**
	 * Creates a int formatted as a Displayable Repaint Event.
	 *
	 * @return the event integer.
	 */
	public int createDisplayablePaintEvent() {
		return DisplayEventData.REPAINT_MASK;
	}

	/**
	 * Builds the full display event: the display event type (15) in the top byte, the event type and sub type, and the index of the event data
	 * reference in the eventsData array in the 16 lsb.
	 * 
	 * @param event
	 *            the event type and sub type.
	 * @param freeSpaceIndex
	 *            the index of the event data in the eventsData array
	 * @return the full event.
	 */
	public int buildFullEvent(int event, int freeSpaceIndex) {
		// The index is ORed unmasked, so it must be below 0x10000. CALL_SERIALLY_MASK with index 5
		// gives 0x0F300005.
		return 0x0F000000 | (event & 0x00FFFFFF) | freeSpaceIndex;
	}

	/**
	 * Returns the state of the Display Layer Pump. This state is different from the thread state.
	 * 
	 * @return <code>true</code> if the pump is running, otherwise false (i.e. it has been stopped).
	 */
	public boolean isRunning() {
		return isRunning;
	}

	public void crash(Throwable e) {
		MicroUI.MicroUI.errorLog(e);
	}

	public boolean isCurrentDisplay(Display display) {
		// Only one display is handled.
		return true;
	}

	/**
	 * sets the physical display presentation canvas to this display.
	 */
	public void switchDisplay(Display display) {
		// Only one display is handled. Nothing to do
	}

	public void clearQueue() {
		synchronized (this.buffer) {
			// Queue pointers and stored data are reset together under the lock, so no queued index
			// is left pointing to a cleared slot.
			ptrEnd = ptrBegin = 0; //	 reboot queue
			int i = eventsData.length;
			while (--i >= 0) {
				eventsData[i] = null; // reset references to allow garbage collection
			}
			this.nextEventsDataIndex = 0;
		}
	}



}
