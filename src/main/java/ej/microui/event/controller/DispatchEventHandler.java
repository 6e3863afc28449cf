/*
 * Turns packed event integers into calls on typed callbacks. handleEvent hands the event to
 * DispatchHelper, which routes it by type back to a handle method here, and button and pointer
 * events are then routed by action to the on methods. Every callback returns false unless
 * overridden, so a subclass consumes only the actions it overrides.
 */
package ej.microui.event.controller;

import ej.microui.event.Event;
import ej.microui.event.generator.Pointer;
import ej.microui.util.EventHandler;

/**
 * The {@link DispatchEventHandler} dispatches events to the methods of the {@link EventGeneratorsHandler},
 * {@link ButtonEventHandler}, {@link CommandEventHandler} and {@link PointerEventHandler} interfaces.
 * <p>
 * All methods do nothing by default; override the ones corresponding to the events you are observing.
 */
public class DispatchEventHandler 
	implements EventHandler, EventGeneratorsHandler, ButtonEventHandler, CommandEventHandler, PointerEventHandler {

	@Override
	public boolean handleEvent(int event) {
		// STATE, DISPLAY and any type with no case in DispatchHelper return false here, so they
		// are never consumed.
		return DispatchHelper.dispatchEvent(event, this);
	}

	@Override
	public boolean handleButton(int event) {
		return DispatchHelper.dispatchButton(event, this);
	}
	
	@Override
	public boolean handleCommand(int event) {
		// The helper already passes only the 16-bit payload, so masking again leaves it unchanged;
		// a command built with data 0x12345 arrives here as 0x2345.
		return onCommand(Event.getData(event));
	}

	@Override
	public boolean handleKeyboard(int event) {
		return false;
	}

	@Override
	public boolean handleKeypad(int event) {
		return false;
	}

	@Override
	public boolean handlePointer(int event) {
		// Throws NullPointerException if the generator id in the event is not registered in the
		// system pool.
		return DispatchHelper.dispatchPointer(event, this);
	}
	
	@Override
	public boolean onButtonPressed(int event) {
		return false;
	}

	@Override
	public boolean onButtonReleased(int event) {
		return false;
	}

	@Override
	public boolean onButtonClicked(int event) {
		return false;
	}


	@Override
	public boolean onButtonDoubleClicked(int event) {
		return false;
	}


	@Override
	public boolean onButtonRepeated(int event) {
		return false;
	}

	@Override
	public boolean onCommand(int command) {
		return false;
	}

	@Override
	public boolean onPointerPressed(Pointer pointer, int x, int y, int event) {
		return false;
	}

	@Override
	public boolean onPointerReleased(Pointer pointer, int x, int y, int event) {
		return false;
	}

	@Override
	public boolean onPointerMoved(Pointer pointer, int x, int y, int event) {
		return false;
	}

	@Override
	public boolean onPointerDragged(Pointer pointer, int x, int y, int event) {
		return false;
	}

	@Override
	public boolean onPointerEntered(Pointer pointer, int x, int y, int event) {
		return false;
	}

	@Override
	public boolean onPointerExited(Pointer pointer, int x, int y, int event) {
		return false;
	}

	@Override
	public boolean onPointerClicked(Pointer pointer, int x, int y, int event) {
		return false;
	}

	@Override
	public boolean onPointerDoubleClicked(Pointer pointer, int x, int y, int event) {
		return false;
	}

}
