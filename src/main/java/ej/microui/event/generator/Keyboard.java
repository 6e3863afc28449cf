package ej.microui.event.generator;

import ej.microui.event.Event;
import ej.microui.event.EventGenerator;

/**
 * Used to manage the {@link Event} sent by a keyboard: the data of each event holds the action
 * done on a key (bits 8 to 15) and the key (bits 0 to 7).
 */
public abstract class Keyboard extends EventGenerator {

	/**
	 * Builds a {@link Keyboard}.
	 *
	 * @param bufferSize
	 *            the size of the buffer of keys of the device; each key is sent in its own event,
	 *            so no buffer is kept here.
	 */
	public Keyboard(int bufferSize) {
	}

	@Override
	public int getEventType() {
		// send() asks this method for the type, so a subclass that overrides it tags the events
		// with its own type.
		return Event.KEYBOARD;
	}

	/**
	 * Builds an event for the given action on the given key and sends it to the registered client
	 * if any.
	 *
	 * @param type
	 *            the action done on the key.
	 * @param key
	 *            the key.
	 */
	public void send(int type, char key) {
		// The event type comes from getEventType(), so subclasses tag the events with their own
		// type.
		int microUIevent = Event.buildEvent(getEventType(), this, ((type << 8) & 0xFF00) | (key & 0xFF));

		// Only the low 8 bits of each part are kept. For example, type 0x102 with key 'A' (0x41)
		// gives data 0x0241.
		sendEvent(microUIevent);
	}
}
