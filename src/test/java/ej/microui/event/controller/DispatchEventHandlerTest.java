package ej.microui.event.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.event.Event;
import ej.microui.event.EventGenerator;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Command;
import ej.microui.event.generator.Pointer;

class DispatchEventHandlerTest {

	/** Records each call as a line. */
	static class Recorder extends DispatchEventHandler {
		final List<String> calls = new ArrayList<>();

		private boolean record(String call) {
			this.calls.add(call);
			return true;
		}

		@Override
		public boolean onButtonPressed(int event) {
			return record("pressed " + Buttons.getButtonID(event));
		}

		@Override
		public boolean onButtonReleased(int event) {
			return record("released");
		}

		@Override
		public boolean onButtonClicked(int event) {
			return record("clicked");
		}

		@Override
		public boolean onButtonDoubleClicked(int event) {
			return record("double clicked");
		}

		@Override
		public boolean onButtonRepeated(int event) {
			return record("repeated");
		}

		@Override
		public boolean onCommand(int command) {
			return record("command " + command);
		}

		@Override
		public boolean onPointerPressed(Pointer pointer, int x, int y, int event) {
			return record("pointer pressed " + x + "," + y);
		}

		@Override
		public boolean onPointerReleased(Pointer pointer, int x, int y, int event) {
			return record("pointer released " + x + "," + y);
		}

		@Override
		public boolean onPointerMoved(Pointer pointer, int x, int y, int event) {
			return record("moved " + x + "," + y);
		}

		@Override
		public boolean onPointerDragged(Pointer pointer, int x, int y, int event) {
			return record("dragged " + x + "," + y);
		}

		@Override
		public boolean onPointerEntered(Pointer pointer, int x, int y, int event) {
			return record("entered");
		}

		@Override
		public boolean onPointerExited(Pointer pointer, int x, int y, int event) {
			return record("exited");
		}

		@Override
		public boolean onPointerClicked(Pointer pointer, int x, int y, int event) {
			return record("pointer clicked");
		}

		@Override
		public boolean onPointerDoubleClicked(Pointer pointer, int x, int y, int event) {
			return record("pointer double clicked");
		}
	}

	@Test
	void eachKindOfEventReachesItsMethod() {
		Recorder recorder = new Recorder();
		Buttons buttons = new Buttons(1);
		Pointer pointer = new Pointer(1, 100, 100);
		Command command = new Command();
		for (EventGenerator generator : new EventGenerator[] { buttons, pointer, command }) {
			generator.addToSystemPool();
			generator.setEventHandler(recorder);
		}
		buttons.send(Buttons.PRESSED, 0);
		buttons.send(Buttons.PRESSED, 0);
		buttons.send(Buttons.REPEATED, 0);
		buttons.send(Buttons.RELEASED, 0);
		command.send(Command.ESC);
		pointer.move(3, 4);
		pointer.send(Buttons.PRESSED, 0);
		pointer.move(5, 6);
		pointer.send(Buttons.RELEASED, 0);
		pointer.send(Pointer.ENTERED, 0);
		pointer.send(Pointer.EXITED, 0);
		assertEquals(List.of("pressed 0", "clicked", "pressed 0", "clicked", "double clicked", "repeated", "released", "command 0",
				"moved 3,4", "pointer pressed 3,4", "pointer clicked", "dragged 5,6", "pointer released 5,6", "entered", "exited"),
				recorder.calls);
	}

	@Test
	void eventsWithoutAMethodAreNotConsumed() {
		Recorder recorder = new Recorder();
		Buttons buttons = new Buttons();
		buttons.addToSystemPool();
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.BUTTON, buttons, Buttons.buildEventData(Buttons.LONG, 0))));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.KEYBOARD, buttons, 'a')));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.KEYPAD, buttons, 'a')));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.STATE, buttons, 0)));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.DISPLAY, buttons, 0)));
		assertEquals(List.of(), recorder.calls);
		// the default methods consume nothing
		assertFalse(new DispatchEventHandler().handleEvent(Event.buildEvent(Event.COMMAND, buttons, 1)));
		assertTrue(recorder.handleEvent(Event.buildEvent(Event.COMMAND, buttons, 1)));
	}
}
