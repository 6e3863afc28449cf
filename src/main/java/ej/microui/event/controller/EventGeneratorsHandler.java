package ej.microui.event.controller;

/**
 * One method per generator type, called by DispatchHelper.dispatchEvent. handleCommand receives
 * only the event data, despite its parameter name. Returning true stops dispatch.
 */
public interface EventGeneratorsHandler {

	
	/**
	 * Handle {@link Buttons} event.
	 * @param event the event
	 * @return true if the event is no longer dispatched to {@link EventGeneratorsHandler}.
	 */
	public boolean handleButton(int event);

	/**
	 * Handle command event.
	 * @param event the event
	 * @return true if the event is no longer dispatched to {@link EventGeneratorsHandler}.
	 */
	public boolean handleCommand(int event);

	/**
	 * Handle {@link Keyboard} event.
	 * @param event the event
	 * @return true if the event is no longer dispatched to {@link EventGeneratorsHandler}.
	 */
	public boolean handleKeyboard(int event);

	/**
	 * Handle {@link Keypad} event.
	 * @param event the event
	 * @return true if the event is no longer dispatched to {@link EventGeneratorsHandler}.
	 */
	public boolean handleKeypad(int event);

	/**
	 * Handle {@link Pointer} event.
	 * @param event the event
	 * @return true if the event is no longer dispatched to {@link EventGeneratorsHandler}.
	 */
	public boolean handlePointer(int event);
	
}
