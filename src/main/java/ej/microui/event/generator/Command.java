package ej.microui.event.generator;

import com.fenreren.pump._int.IntPump;

import ej.microui.event.Event;
import ej.microui.event.EventGenerator;

/**
 * Used to manage the {@link EventGenerator} events.
 * Commands are actions such as move up, escape, selection, back,...
 */
public class Command extends EventGenerator {

	/**
	 * Indicates the event ESCAPE.
	 */
	public static final int ESC = 0;
	/**
	 * Indicates the event BACK.
	 */
	public static final int BACK = 1;
	/**
	 * Indicates the event UP.
	 */
	public static final int UP = 2;
	/**
	 * Indicates the event DOWN.
	 */
	public static final int DOWN = 3;
	/**
	 * Indicates the event LEFT.
	 */
	public static final int LEFT = 4;
	/**
	 * Indicates the event RIGHT.
	 */
	public static final int RIGHT = 5;
	/**
	 * Indicates the event OK (a selection action).
	 */
	public static final int SELECT = 6;
	/**
	 * Indicates the event CANCEL.
	 */
	public static final int CANCEL = 7;
	/**
	 * Indicates the event HELP.
	 */
	public static final int HELP = 8;
	/**
	 * Indicates the event MENU.
	 */
	public static final int MENU = 9;
	/**
	 * Indicates the event EXIT.
	 */
	public static final int EXIT = 10;
	/**
	 * Indicates the event START.
	 */
	public static final int START = 11;
	/**
	 * Indicates the event STOP.
	 */
	public static final int STOP = 12;
	/**
	 * Indicates the event PAUSE.
	 */
	public static final int PAUSE = 13;
	/**
	 * Indicates the event RESUME.
	 */
	public static final int RESUME = 14;
	/**
	 * Indicates the event COPY.
	 */
	public static final int COPY = 15;
	/**
	 * Indicates the event CUT.
	 */
	public static final int CUT = 16;
	/**
	 * Indicates the event PASTE.
	 */
	public static final int PASTE = 17;

	/**
	 * Indicates the event CLOCKWISE.
	 */
	public static final int CLOCKWISE = 18;
	/**
	 * Indicates the event ANTICLOCKWISE.
	 */
	public static final int ANTICLOCKWISE = 19;

	/**
	 * Indicates the event PREVIOUS.
	 */
	public static final int PREVIOUS = 20;
	/**
	 * Indicates the event NEXT.
	 */
	public static final int NEXT = 21;
	/**
	 * Indicates the event DISPLAY.
	 */
	public static final int DISPLAY = 22;

	/**
	 * Builds a publisher of commands.
	 */
	public Command() {

	}

	@Override
	public int getEventType() {
		return Event.COMMAND;
	}

	/**
	 * Sends a command.
	 * 
	 * @param command
	 *            the sent command.
	 */
	public void send(int command) {
		done(command);
	}

	/**
	 * Converts a native event, whose low 16 bits are the command, into that command.
	 */
	@Override
	public void convert(IntPump pump, int inputEvent) throws InterruptedException {
		send(Event.getData(inputEvent));
	}

	/**
	 * Builds an event to capture the command and sends it to the registered client if any.
	 * 
	 * @param command
	 *            the command performed.
	 */
	public void done(int command) {
		// The raw command code becomes the event data without masking, so any int value is passed
		// through as given.
		int microUIevent = Event.buildEvent(getEventType(), this, command);

		sendEvent(microUIevent);
	}
}
