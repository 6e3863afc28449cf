/*
 * Drives each kind of generator directly and checks the events it sends: clicks and double clicks
 * elaborated by Buttons, pointer moves and drags with clamping and scale, the data of commands and
 * states, the keypad's one-key capital mode, and how a generic generator reads ints from a driver
 * pump. listened puts a generator in the system pool and routes its events into the shared events
 * list. actions drains that list into the button action of each event.
 */
package ej.microui.event.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fenreren.pump._int.IntPump;

import ej.microui.event.Event;
import ej.microui.event.EventGenerator;

class GeneratorsTest {

	/** The events sent to the handler of a generator. */
	private final List<Integer> events = new ArrayList<>();

	/**
	 * JUnit makes a new instance for each test by default, so events starts empty in each test.
	 */
	private <G extends EventGenerator> G listened(G generator) {
		generator.addToSystemPool();
		generator.setEventHandler(event -> this.events.add(event));
		return generator;
	}

	/**
	 * Clears the list after reading it, so each assertion sees only the events sent since the
	 * previous call.
	 */
	private List<Integer> actions() {
		List<Integer> actions = new ArrayList<>();
		for (int event : this.events) {
			actions.add(Buttons.getAction(event));
		}
		this.events.clear();
		return actions;
	}

	@Test
	void buttonsElaborateClicksAndDoubleClicks() throws InterruptedException {
		Buttons buttons = listened(new Buttons(2));
		// A single press yields PRESSED followed by CLICKED.
		buttons.send(Buttons.PRESSED, 1);
		assertEquals(Event.BUTTON, Event.getType(this.events.get(0)));
		assertEquals(1, Buttons.getButtonID(this.events.get(0)));
		assertEquals(List.of(Buttons.PRESSED, Buttons.CLICKED), actions());
		buttons.send(Buttons.RELEASED, 1);
		// A release, then a press soon after the first one, adds DOUBLE_CLICKED after the click.
		buttons.send(Buttons.PRESSED, 1);
		assertEquals(List.of(Buttons.RELEASED, Buttons.PRESSED, Buttons.CLICKED, Buttons.DOUBLE_CLICKED), actions());

		// not past the period
		buttons.enableDoubleClick(true, 20, 1);
		buttons.send(Buttons.PRESSED, 1);
		Thread.sleep(60);
		// Drops the first press's events so that only the second press is checked.
		this.events.clear();
		buttons.send(Buttons.PRESSED, 1);
		assertEquals(List.of(Buttons.PRESSED, Buttons.CLICKED), actions());

		buttons.enableDoubleClick(false, 0, 1);
		buttons.send(Buttons.PRESSED, 1);
		assertEquals(List.of(Buttons.PRESSED, Buttons.CLICKED), actions());

		// With clicks off, only the raw press is sent.
		buttons.enableClick(false, 1);
		buttons.send(Buttons.PRESSED, 1);
		assertEquals(List.of(Buttons.PRESSED), actions());

		// a button without extended features: the raw action only
		buttons.send(Buttons.PRESSED, 5);
		assertEquals(List.of(Buttons.PRESSED), actions());
		// Button 5 lies past the two buttons given to the constructor, so it has no timing and
		// gives -1.
		assertEquals(-1, buttons.elapsedTime(5));
	}

	@Test
	void pointerMovesOrDragsScaledFromItsOrigin() {
		// The area is 100x50, so positions are clamped to 0..99 and 0..49: (500, -3) becomes (99,
		// 0).
		Pointer pointer = listened(new Pointer(100, 50));
		pointer.move(10, 20);
		pointer.send(Buttons.PRESSED, 0);
		pointer.move(30, 40);
		pointer.send(Buttons.RELEASED, 0);
		pointer.move(500, -3);
		assertEquals(Event.POINTER, Event.getType(this.events.get(0)));
		assertEquals(List.of(Pointer.MOVED, Buttons.PRESSED, Pointer.DRAGGED, Buttons.RELEASED, Pointer.MOVED), actions());
		// kept in the driver's area
		assertEquals(99, pointer.getAbsoluteX());
		assertEquals(0, pointer.getAbsoluteY());

		// A scale of 200x100 on the 100x50 area doubles both axes: (10, 20) reads as (20, 40).
		pointer.setScale(200, 100);
		pointer.move(10, 20);
		assertEquals(20, pointer.getX());
		assertEquals(40, pointer.getY());
		pointer.setOrigin(5, 200);
		assertEquals(10, pointer.getX());
		assertEquals(-58, pointer.getY());
	}

	@Test
	void commandsAndStatesCarryTheirData() {
		Command command = listened(new Command());
		command.send(Command.UP);
		assertEquals(Event.COMMAND, Event.getType(this.events.get(0)));
		// remove consumes the event, so the state events below start again at index 0.
		assertEquals(Command.UP, Event.getData(this.events.remove(0)));

		// Two states, with 3 and 2 values and starting at 0 and 1: state 0 takes 0 to 2 and state
		// 1 takes 0 or 1.
		States states = listened(new States(new int[] { 3, 2 }, new int[] { 0, 1 }));
		states.send(0, 2);
		assertEquals(2, states.getCurrentValue(0));
		int event = this.events.remove(0);
		assertEquals(Event.STATE, Event.getType(event));
		assertEquals(0, States.getStateID(event));
		assertEquals(2, States.getStateValue(event));

		// a value out of range is refused and changes nothing
		assertThrows(IndexOutOfBoundsException.class, () -> states.send(1, 2));
		assertEquals(1, states.getCurrentValue(1));
		assertEquals(List.of(), this.events);
		// A starting value of 2 is out of range for a state of size 2.
		assertThrows(IndexOutOfBoundsException.class, () -> new States(new int[] { 2 }, new int[] { 2 }));
		// Sizes and starting values of different lengths are refused.
		assertThrows(IllegalArgumentException.class, () -> new States(new int[] { 2 }, new int[0]));
	}

	/** The small keypad that a caller supplies. */
	static class PhoneKeypad extends Keypad {
		PhoneKeypad() {
			super(10);
		}

		@Override
		public void setLanguage(String language) {
		}

		@Override
		public String getLanguage() {
			return "en";
		}

		@Override
		public String[] getSupportedLanguages() {
			return new String[] { "en" };
		}

		@Override
		public char[] getAssignment(char key) {
			return new char[] { key };
		}
	}

	@Test
	void keypadCapitalModeForOneKey() {
		Keypad keypad = listened(new PhoneKeypad());
		// CAP1 lasts for one key: after an alpha key or a validated key the mode becomes CAP.
		keypad.setMode(Keypad.CAP1);
		assertEquals(Keypad.CAP1, keypad.getMode());
		keypad.send(Keypad.ALPHA, 'a');
		assertEquals(Keypad.CAP, keypad.getMode());
		assertEquals(Event.KEYPAD, Event.getType(this.events.get(0)));
		// The character is carried in the low byte of the event data.
		assertEquals('a', Event.getData(this.events.get(0)) & 0xFF);
		keypad.setMode(Keypad.CAP1);
		keypad.send(Keypad.KEY_VALIDATED, 'b');
		assertEquals(Keypad.CAP, keypad.getMode());

		// CAP1USED cannot be set directly, and a zero delay is refused.
		assertThrows(IllegalArgumentException.class, () -> keypad.setMode(Keypad.CAP1USED));
		assertThrows(IllegalArgumentException.class, () -> keypad.setDelay(0));
	}

	@Test
	void genericGeneratorReadsTheIntsOfADriverEvent() throws InterruptedException {
		List<int[]> received = new ArrayList<>();
		GenericEventGenerator generic = new GenericEventGenerator() {
			@Override
			public int getEventType() {
				return Event.COMMAND;
			}

			@Override
			public void setProperty(String key, String value) {
			}

			@Override
			protected void eventReceived(int event) {
				received.add(new int[] { event });
			}

			@Override
			protected void eventsReceived(int[] events) {
				received.add(events);
			}
		};
		// The pump returns these ints in turn; one more than the generator reads is queued, so
		// poll never runs dry.
		ArrayDeque<Integer> ints = new ArrayDeque<>(List.of(7, 1, 2, 3, 9));
		IntPump pump = new IntPump() {
			@Override
			public int read() {
				return ints.poll();
			}

			@Override
			public void execute(int data) {
			}

			@Override
			protected void crash(Throwable throwable) {
			}
		};
		// The low parts of the three headers, 1, 3 and 0, match how many ints are read: one goes
		// to eventReceived, and three, then none, go to eventsReceived.
		generic.convert(pump, 0x05000001);
		generic.convert(pump, 0x05000003);
		generic.convert(pump, 0x05000000);
		assertArrayEquals(new int[] { 7 }, received.get(0));
		assertArrayEquals(new int[] { 1, 2, 3 }, received.get(1));
		assertArrayEquals(new int[0], received.get(2));
		// The ints read match the counts exactly, so 9 is left in the queue.
		assertEquals(List.of(9), List.copyOf(ints));
	}
}
