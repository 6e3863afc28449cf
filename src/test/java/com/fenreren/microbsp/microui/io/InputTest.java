/*
 * Drives the device's inputs through NSystemInputPump.sendEvent and checks, in order, what reaches
 * the controller of a shown displayable. One Recorder, set as the controller in start, writes each
 * call into the shared calls queue, and the uncaught exception handler puts throwables into the
 * same queue, so a test reads controller calls and errors as one ordered stream. Each integer sent
 * holds the generator's ID in its top byte and the generator's data below it.
 */
package com.fenreren.microbsp.microui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.natives.NSystemInputPump;

import ej.microui.MicroUI;
import ej.microui.Platform;
import ej.microui.Platform.Screen;
import ej.microui.event.EventGenerator;
import ej.microui.event.controller.Recorder;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Command;
import ej.microui.event.generator.Pointer;
import ej.microui.event.generator.States;

/**
 * Events sent by the device (the stand-in's buttons and touch screen) reach the controller of the
 * shown displayable.
 */
class InputTest {

	static final Recorder recorder = new Recorder();

	static final BlockingQueue<Object> calls = recorder.calls;

	static Screen screen;

	@BeforeAll
	static void start() {
		screen = Platform.show(Platform.start(), g -> {
		});
		screen.controller = recorder;
		MicroUI.setUncaughtExceptionHandler(calls::add);
	}

	static int id(Class<? extends EventGenerator> type) {
		// Puts the ID of the first generator of the type in the top byte, ready to be or-ed with
		// the event data.
		return EventGenerator.get(type, 0).getID() << 24;
	}

	static void assertCalls(Object... expected) throws InterruptedException {
		for (Object call : expected) {
			// Waits at most five seconds for each expected call; a timeout gives null, which fails
			// the comparison.
			assertEquals(call, calls.poll(5, TimeUnit.SECONDS));
		}
	}

	@Test
	void buttonsOfTheDevice() throws InterruptedException {
		int buttons = id(Buttons.class);
		EventGenerator.get(Buttons.class, 0).enableDoubleClick(true, 10000, 2);
		NSystemInputPump.sendEvent(buttons | Buttons.buildEventData(Buttons.PRESSED, 2));
		NSystemInputPump.sendEvent(buttons | Buttons.buildEventData(Buttons.RELEASED, 2));
		NSystemInputPump.sendEvent(buttons | Buttons.buildEventData(Buttons.PRESSED, 2));
		// Each press gives pressed then clicked, and the second press of button 2, with double
		// clicks enabled, also gives double clicked.
		assertCalls("pressed 2", "clicked 2", "released 2", "pressed 2", "clicked 2", "double clicked 2");
	}

	/**
	 * Touches the screen and waits for the call: the controller reads the position from the
	 * pointer, which later events move.
	 */
	static void touch(int action, int x, int y, String call) throws InterruptedException {
		// The second integer holds the position: x in the high 16 bits, y in the low 16.
		NSystemInputPump.sendEvent(id(Pointer.class) | Buttons.buildEventData(action, 0), x << 16 | y);
		assertCalls(call);
	}

	@Test
	void touchScreenOfTheDevice() throws InterruptedException {
		touch(Pointer.MOVED, 10, 20, "moved 10,20");
		touch(Buttons.PRESSED, 30, 40, "pointer pressed 30,40");
		touch(Pointer.DRAGGED, 50, 60, "dragged 50,60");
		touch(Buttons.RELEASED, 52, 62, "pointer released 52,62");

		Pointer pointer = EventGenerator.get(Pointer.class, 0);
		pointer.setScale(160, 120);
		try {
			// With the scale at 160 by 120 and the screen at 320 by 240, 100,100 becomes
			// 100*160/320 = 50 and 100*120/240 = 50; the finally block sets 320 by 240 back for
			// the other tests.
			touch(Pointer.MOVED, 100, 100, "moved 50,50");
		} finally {
			pointer.setScale(320, 240);
		}
	}

	@Test
	void commandsAndStatesOfTheDevice() throws InterruptedException {
		NSystemInputPump.sendEvent(id(Command.class) | Command.SELECT);
		assertCalls("command " + Command.SELECT);

		States states = new States(new int[] { 2, 4 }, new int[] { 0, 0 });
		states.addToSystemPool();
		states.setEventHandler(event -> calls.add("state " + States.getStateID(event) + "=" + States.getStateValue(event)));
		int id = states.getID() << 24;
		// State ID 1 goes in the low byte and value 3 in the next byte.
		NSystemInputPump.sendEvent(id | 1 | 3 << 8);
		assertCalls("state 1=3");
		assertEquals(3, states.getCurrentValue(1));
		// a value out of range is refused and logged, and the pump goes on
		NSystemInputPump.sendEvent(id | 1 | 4 << 8, id(Command.class) | Command.UP);
		assertTrue(calls.poll(5, TimeUnit.SECONDS) instanceof IndexOutOfBoundsException);
		assertCalls("command " + Command.UP);
		assertEquals(3, states.getCurrentValue(1));
	}

	@Test
	void theInputPumpGoesOnAfterUnknownEventsAndFailingControllers() throws InterruptedException {
		int command = id(Command.class);
		// 0x7F in the top byte names an unknown generator; the ESC command sent after it must
		// still arrive.
		NSystemInputPump.sendEvent(0x7F << 24 | 1, command | Command.ESC);
		assertCalls("command " + Command.ESC);

		RuntimeException failure = new RuntimeException("controller");
		screen.controller = event -> {
			throw failure;
		};
		try {
			NSystemInputPump.sendEvent(command | Command.BACK);
			// The controller's exception reaches the calls queue through the uncaught handler; the
			// finally block puts the recorder back so later tests see it.
			assertCalls(failure);
		} finally {
			screen.controller = recorder;
		}
		NSystemInputPump.sendEvent(command | Command.MENU);
		assertCalls("command " + Command.MENU);
		// Nothing more may be left; the failure message lists any stray calls.
		assertTrue(calls.isEmpty(), () -> List.copyOf(calls).toString());
	}
}
