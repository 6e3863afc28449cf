package ej.microui.event.controller;

/**
 * The {@link CommandEventHandler} defines method corresponding to user event.
 * <p>
 * Use this interface to handle all command events ({@link Event#COMMAND Command events}).
 */
public interface CommandEventHandler {


	/**
	 * Called when a user event {@link Event#COMMAND} is received.
	 *
	 * @param data
	 *            the data contained in the event
	 * @return true if this event is no longer dispatched.
	 */
	public boolean onCommand(int data);
	
}
