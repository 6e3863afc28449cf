package com.fenreren.microbsp.microui.io;

import ej.microui.MicroUI;
import ej.microui.event.EventGenerator;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Command;
import ej.microui.event.generator.Pointer;
import ej.microui.util.EventHandler;

/**
 * System implementation of MicroUI: creates the platform display, the input pump and the system
 * event generators.
 * <p>
 * Named by the property <code>com.fenreren.microui.SystemMicroUI</code>.
 */
public class SystemMicroUI extends MicroUI {

	/**
	 * Number of buttons of the device with extended features (clicks, double clicks).
	 */
	private static final int NB_BUTTONS = 8;

	/**
	 * Creates the system MicroUI.
	 */
	public SystemMicroUI() {
		super(false);
	}

	/**
	 * Creates the default display, the input pump and the system event generators; each generator
	 * sends its events to the display's event serializer.
	 */
	@Override
	protected void init() {
		// The display is created and made the default first, because the pointer takes its size
		// and every generator takes its serializer.
		SystemDisplay display = new SystemDisplay(0);
		SystemDisplay.setDefaultDisplay(display);

		new SystemInputPump().addToSystemPool();

		EventHandler eventSerializer = display.getEventSerializer();
		// The pointer takes the display's size, so touch positions are in screen pixels.
		EventGenerator[] generators = { new Command(), new Buttons(NB_BUTTONS), new Pointer(display.getWidth(), display.getHeight()) };
		for (EventGenerator generator : generators) {
			generator.addToSystemPool();
			// Every generator sends to the same serializer, so device events reach the shown
			// displayable's controller through the display.
			generator.setEventHandler(eventSerializer);
		}
	}

	/**
	 * Nothing to release: the device keeps no resource for MicroUI.
	 */
	@Override
	protected void destroy() {
		// nothing to do
	}

	/**
	 * Nothing to do: the input pump connects to the device when it is created.
	 */
	@Override
	protected void systemStart() {
		// nothing to do
	}

	/**
	 * Nothing to do: the input pump disconnects from the device when it is stopped.
	 */
	@Override
	protected void systemStop() {
		// nothing to do
	}

	/**
	 * Nothing to do: the device has no connection to close.
	 */
	@Override
	protected void systemClose() {
		// nothing to do
	}

	/**
	 * Nothing to do: the device has no sound.
	 */
	@Override
	protected void systemBeep() {
		// nothing to do
	}
}
