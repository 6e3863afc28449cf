package ej.microui.event.controller;

import ej.microui.event.Event;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Pointer;

/**
 * Decodes events and calls the matching handler method; an unrecognised type or action returns
 * false, meaning not consumed.
 */
public class DispatchHelper {

	private DispatchHelper() {
	}

	/**
	 * STATE, DISPLAY and any other types fall through to false.
	 */
	public static boolean dispatchEvent(int event, EventGeneratorsHandler eventGeneratorsHandler) {
		final int type = Event.getType(event);
		final int data = Event.getData(event);
		switch(type) {
		case Event.COMMAND:
			// The command handler receives only the data bits; every other handler receives the
			// whole event.
			return eventGeneratorsHandler.handleCommand(data);
		case Event.BUTTON:
			return eventGeneratorsHandler.handleButton(event);
		case Event.KEYBOARD:
			return eventGeneratorsHandler.handleKeyboard(event);
		case Event.POINTER:
			return eventGeneratorsHandler.handlePointer(event);
		case Event.KEYPAD:
			return eventGeneratorsHandler.handleKeypad(event);
		}
		return false;
	}

	public static boolean dispatchButton(int event, ButtonEventHandler buttonEventHandler) {
		// Action code 2 has no handler method and returns false.
		final int data = Buttons.getAction(event);
		// button action codes
		switch(data) {
		case 0:
			return buttonEventHandler.onButtonPressed(event);
		case 1:
			return buttonEventHandler.onButtonReleased(event);
		case 3:
			return buttonEventHandler.onButtonRepeated(event);
		case 4:
			return buttonEventHandler.onButtonClicked(event);
		case 5:
			return buttonEventHandler.onButtonDoubleClicked(event);
		}
		return false;
	}

	public static boolean dispatchPointer(int event, PointerEventHandler pointerEventHandler) {
		// Throws NullPointerException if the generator is not registered, and fails on the cast if
		// it is not a Pointer.
		final Pointer pointer = (Pointer) Event.getGenerator(event);
		// The position is read from the generator, not decoded from the event.
		final int x = pointer.getX();
		final int y = pointer.getY();
		final int data = Pointer.getAction(event);
		// pointer action codes
		switch(data) {
		// Action codes 2 and 3 have no handler method and return false.
		case 0:
			return pointerEventHandler.onPointerPressed(pointer, x, y, event);
		case 1:
			return pointerEventHandler.onPointerReleased(pointer, x, y, event);
		case 6:
			return pointerEventHandler.onPointerMoved(pointer, x, y, event);
		case 8:
			return pointerEventHandler.onPointerEntered(pointer, x, y, event);
		case 9:
			return pointerEventHandler.onPointerExited(pointer, x, y, event);
		case 7:
			return pointerEventHandler.onPointerDragged(pointer, x, y, event);
		case 4:
			return pointerEventHandler.onPointerClicked(pointer, x, y, event);
		case 5:
			return pointerEventHandler.onPointerDoubleClicked(pointer, x, y, event);
		}
		return false;
	}

}
