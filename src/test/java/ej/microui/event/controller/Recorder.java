/*
 * Overrides each dispatch method to append one line naming the call to calls and to report the
 * event as consumed. Button lines carry the button id read from the event. Pointer lines carry the
 * coordinates passed by the dispatcher, except entered, exited and the clicks, whose lines stay
 * fixed.
 */
package ej.microui.event.controller;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Pointer;

/**
 * Test helper: a controller that records each call of the dispatcher as a line.
 */
public class Recorder extends DispatchEventHandler {

	/**
	 * A LinkedBlockingQueue made without a capacity is unbounded, so add keeps every line in
	 * arrival order.
	 */
	public final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();

	/**
	 * Returns the queue's add result, true, so every recorded call counts as consumed.
	 */
	private boolean record(String call) {
		return this.calls.add(call);
	}

	@Override
	public boolean onButtonPressed(int event) {
		// The button id comes from the event's data, not from the generator.
		return record("pressed " + Buttons.getButtonID(event));
	}

	@Override
	public boolean onButtonReleased(int event) {
		return record("released " + Buttons.getButtonID(event));
	}

	@Override
	public boolean onButtonClicked(int event) {
		return record("clicked " + Buttons.getButtonID(event));
	}

	@Override
	public boolean onButtonDoubleClicked(int event) {
		return record("double clicked " + Buttons.getButtonID(event));
	}

	@Override
	public boolean onButtonRepeated(int event) {
		return record("repeated " + Buttons.getButtonID(event));
	}

	@Override
	public boolean onCommand(int command) {
		return record("command " + command);
	}

	@Override
	public boolean onPointerPressed(Pointer pointer, int x, int y, int event) {
		// The coordinates are those the dispatcher passes, so the line shows the position after
		// the pointer's last move.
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
		// No coordinates, so the expected line does not depend on where the pointer was.
		return record("entered");
	}

	@Override
	public boolean onPointerExited(Pointer pointer, int x, int y, int event) {
		return record("exited");
	}

	@Override
	public boolean onPointerClicked(Pointer pointer, int x, int y, int event) {
		// Recorded without coordinates, as is the double click below.
		return record("pointer clicked");
	}

	@Override
	public boolean onPointerDoubleClicked(Pointer pointer, int x, int y, int event) {
		return record("pointer double clicked");
	}
}
