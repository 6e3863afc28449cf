/*
 * Feeds events from real generators into a Recorder and checks, in order, which dispatch method
 * each event reaches. It also checks that events with no overridden method are reported as not
 * consumed.
 */
package ej.microui.event.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.event.Event;
import ej.microui.event.EventGenerator;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Command;
import ej.microui.event.generator.Pointer;

class DispatchEventHandlerTest {

	@Test
	void eachKindOfEventReachesItsMethod() {
		Recorder recorder = new Recorder();
		Buttons buttons = new Buttons(1);
		Pointer pointer = new Pointer(1, 100, 100);
		Command command = new Command();
		// Each generator joins the system pool, so its events carry an id that resolves back to
		// it, and all of them share one recorder.
		for (EventGenerator generator : new EventGenerator[] { buttons, pointer, command }) {
			generator.addToSystemPool();
			generator.setEventHandler(recorder);
		}
		buttons.send(Buttons.PRESSED, 0);
		// The second press comes within the double-click period, so it gives pressed, clicked and
		// double clicked.
		buttons.send(Buttons.PRESSED, 0);
		buttons.send(Buttons.REPEATED, 0);
		buttons.send(Buttons.RELEASED, 0);
		command.send(Command.ESC);
		// With no button held the move is reported as moved; after the press the move at (5, 6) is
		// reported as dragged.
		pointer.move(3, 4);
		pointer.send(Buttons.PRESSED, 0);
		pointer.move(5, 6);
		pointer.send(Buttons.RELEASED, 0);
		pointer.send(Pointer.ENTERED, 0);
		pointer.send(Pointer.EXITED, 0);
		assertEquals(List.of("pressed 0", "clicked 0", "pressed 0", "clicked 0", "double clicked 0", "repeated 0", "released 0", "command 0",
				"moved 3,4", "pointer pressed 3,4", "pointer clicked", "dragged 5,6", "pointer released 5,6", "entered", "exited"),
				List.copyOf(recorder.calls));
	}

	@Test
	void eventsWithoutAMethodAreNotConsumed() {
		Recorder recorder = new Recorder();
		Buttons buttons = new Buttons();
		buttons.addToSystemPool();
		// Long presses, keyboard, keypad, state and display events reach no method that the
		// recorder overrides, so each returns false and nothing is recorded.
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.BUTTON, buttons, Buttons.buildEventData(Buttons.LONG, 0))));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.KEYBOARD, buttons, 'a')));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.KEYPAD, buttons, 'a')));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.STATE, buttons, 0)));
		assertFalse(recorder.handleEvent(Event.buildEvent(Event.DISPLAY, buttons, 0)));
		assertTrue(recorder.calls.isEmpty());
		// the default methods consume nothing
		assertFalse(new DispatchEventHandler().handleEvent(Event.buildEvent(Event.COMMAND, buttons, 1)));
		// The recorder's onCommand returns the result of add, which is true.
		assertTrue(recorder.handleEvent(Event.buildEvent(Event.COMMAND, buttons, 1)));
	}
}
