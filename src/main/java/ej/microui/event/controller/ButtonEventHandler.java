package ej.microui.event.controller;

/**
 * The {@link ButtonEventHandler} defines methods corresponding to {@link Buttons} actions.
 * <p>
 * Use this interface to handle all actions of a {@link Buttons} generator separately.
 * <p>
 * Simply implement the methods of the interface in order to handle the different types of action.
 * For an action not of interest, use a default implementation (i.e. {@link DispatchEventHandler})
 */
public interface ButtonEventHandler {


	/**
	 * Called when a {@link Buttons} is pressed.
	 *
	 * @param event
	 *            the event
	 * @return true if this event is no longer dispatched.
	 */
	public boolean onButtonPressed(int event);

	/**
	 * Called when a {@link Buttons} is released.
	 *
	 * @param event
	 *            the event
	 * @return true if this event is no longer dispatched.
	 */
	public boolean onButtonReleased(int event);

	/**
	 * Called when a {@link Buttons} is clicked.
	 *
	 * @param event
	 *            the event
	 * @return true if this event is no longer dispatched.
	 */
	public boolean onButtonClicked(int event);

	/**
	 * Called when a {@link Buttons} is double-clicked.
	 *
	 * @param event
	 *            the event
	 * @return true if this event is no longer dispatched.
	 */
	public boolean onButtonDoubleClicked(int event);
	/**
	 * Called when a {@link Buttons} is repeated.
	 *
	 * @param event
	 *            the event
	 * @return true if this event is no longer dispatched.
	 */
	public boolean onButtonRepeated(int event);
	
}
