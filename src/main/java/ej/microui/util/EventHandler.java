package ej.microui.util;

/**
 * An event handler receives the events sent by the event generators, such as the display's event
 * serializer or the controller of a displayable.
 */
public interface EventHandler {

	/**
	 * Handles the given event.
	 *
	 * @param event
	 *            the event to handle.
	 * @return true if the event has been handled, false otherwise.
	 */
	boolean handleEvent(int event);
}
