/*
 * Static routing from a packed event integer to handler callbacks. dispatchEvent chooses by the
 * type byte, and dispatchButton and dispatchPointer choose by the action decoded from the event.
 * Each returns the callback's result, where true means the event is consumed, and returns false
 * for any value with no case.
 */
package ej.microui.event.controller;

import ej.microui.event.Event;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Pointer;

public class DispatchHelper {

	private DispatchHelper() {
	}

	public static boolean dispatchEvent(int event, EventGeneratorsHandler eventGeneratorsHandler) {
		final int type = Event.getType(event);
		final int data = Event.getData(event);
		switch(type) {
		case Event.COMMAND:
			// Unlike the other cases, this passes only the low 16-bit data field; for a COMMAND
			// event with data 7, the handler gets 7.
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
		// STATE, DISPLAY and any other unlisted type fall through to here.
		return false;
	}

	public static boolean dispatchButton(int event, ButtonEventHandler buttonEventHandler) {
		// LONG has no handler method and returns false.
		final int data = Buttons.getAction(event);
		switch(data) {
		case Buttons.PRESSED:
			return buttonEventHandler.onButtonPressed(event);
		case Buttons.RELEASED:
			return buttonEventHandler.onButtonReleased(event);
		case Buttons.REPEATED:
			return buttonEventHandler.onButtonRepeated(event);
		case Buttons.CLICKED:
			return buttonEventHandler.onButtonClicked(event);
		case Buttons.DOUBLE_CLICKED:
			return buttonEventHandler.onButtonDoubleClicked(event);
		}
		return false;
	}

	public static boolean dispatchPointer(int event, PointerEventHandler pointerEventHandler) {
		// Throws NullPointerException when the generator id is not registered, and
		// ClassCastException when the registered generator is not a Pointer.
		final Pointer pointer = (Pointer) Event.getGenerator(event);
		// Coordinates are read from the generator object at dispatch time, not decoded from the
		// event integer, and every pointer callback receives the same values.
		final int x = pointer.getX();
		final int y = pointer.getY();
		final int data = Pointer.getAction(event);
		switch(data) {
		// LONG and REPEATED have no handler method and return false.
		case Pointer.PRESSED:
			return pointerEventHandler.onPointerPressed(pointer, x, y, event);
		case Pointer.RELEASED:
			return pointerEventHandler.onPointerReleased(pointer, x, y, event);
		case Pointer.MOVED:
			return pointerEventHandler.onPointerMoved(pointer, x, y, event);
		case Pointer.ENTERED:
			return pointerEventHandler.onPointerEntered(pointer, x, y, event);
		case Pointer.EXITED:
			return pointerEventHandler.onPointerExited(pointer, x, y, event);
		case Pointer.DRAGGED:
			return pointerEventHandler.onPointerDragged(pointer, x, y, event);
		case Pointer.CLICKED:
			return pointerEventHandler.onPointerClicked(pointer, x, y, event);
		case Pointer.DOUBLE_CLICKED:
			return pointerEventHandler.onPointerDoubleClicked(pointer, x, y, event);
		}
		return false;
	}

}
