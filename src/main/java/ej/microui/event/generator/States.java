package ej.microui.event.generator;

import com.fenreren.pump._int.IntPump;

import ej.microui.event.Event;
import ej.microui.event.EventGenerator;

/**
 * Used to manage {@link Event} that correspond to a set of states, each of them holding
 * one value among a fixed number of values.
 */
public class States extends EventGenerator {

	/**
	 * Mask to get the state value from a mask.
	 *
	 * @see States#getStateValue(int)
	 */
	public static final int VALUE_MASK = 0b1111111100000000;

	/**
	 * Shift order to get the state value from a mask.
	 *
	 * @see States#getStateValue(int)
	 */
	public static final int VALUE_SHIFT = 8;

	/**
	 * Mask to get the state ID from a mask.
	 *
	 * @see States#getStateID(int)
	 */
	public static final int STATEID_MASK = 0b11111111;

	/**
	 * Shift order to get the state ID from a mask.
	 *
	 * @see States#getStateID(int)
	 */
	public static final int STATEID_SHIFT = 0;

	/**
	 * State of the switch
	 */
	protected byte[] states;

	/**
	 * Number of possible values for each state.
	 */
	protected byte[] nbValues;

	/**
	 * Returns the parameter that indicate state ID published from a mask.
	 *
	 * @param event
	 *            The mask to test.
	 * @return the parameter of the state ID.
	 */
	public static int getStateID(int event) {
		// The state ID is in the low 8 bits, so at most 256 states can be addressed.
		return (event & STATEID_MASK) >>> STATEID_SHIFT;
	}

	/**
	 * Returns the state value from a mask.
	 *
	 * @param event
	 *            The mask to test.
	 * @return the new state value.
	 */
	public static int getStateValue(int event) {
		// The value is in bits 8 to 15, which is why the number of values is limited to 255.
		return (event & VALUE_MASK) >>> VALUE_SHIFT;
	}

	/**
	 * Builds a {@link States} that will publish a set of <code>nbValues.length</code> states.
	 *
	 * @param nbValues
	 *            The number of possible values for each state.
	 * @param initialValues
	 *            The initial values for each state.
	 * @throws IllegalArgumentException
	 *             if both arrays have different lengths.
	 * @throws IndexOutOfBoundsException
	 *             if one size is greater than 255 or an initial value is out of range.
	 */
	public States(int[] nbValues, int[] initialValues) {
		int i;
		int length;
		int nb;
		int init;

		if ((length = initialValues.length) != nbValues.length) {
			throw new IllegalArgumentException();
		} else if (length > 255) {
			throw new IndexOutOfBoundsException();
		}

		states = new byte[length];
		this.nbValues = new byte[length];

		i = length;
		while (--i >= 0) {
			nb = nbValues[i];
			// A count of up to 255 is stored in a signed byte; getNumberOfValues masks it with
			// 0xFF to read it back. A count of 0 always fails the next check.
			if (nb < 0 || nb > 255) {
				throw new IndexOutOfBoundsException();
			}
			this.nbValues[i] = (byte) nb;

			init = initialValues[i];
			// Every initial value must be below its count, so each state starts with a value that
			// send() would accept.
			if (init < 0 || init >= nb) {
				throw new IndexOutOfBoundsException();
			}
			states[i] = (byte) init;
		}
	}

	@Override
	public int getEventType() {
		return Event.STATE;
	}

	/**
	 * Gets the number of possible values for a state.
	 *
	 * @param state
	 *            the concerned state.
	 * @return the number of values.
	 */
	public int getNumberOfValues(int state) {
		// The 0xFF mask turns the signed byte back into 0 to 255; for example, 200 is stored as
		// -56 and read back as 200.
		return nbValues[state] & 0xFF;
	}

	/**
	 * Gets the current value for a state.
	 *
	 * @param state
	 *            the concerned state.
	 * @return the current state value among values.
	 */
	public int getCurrentValue(int state) {
		return states[state] & 0xFF;
	}

	/**
	 * Returns the number of defined states.
	 *
	 * @return the number of defined states.
	 */
	public int getNumberOfStates() {
		return this.states.length;
	}

	/**
	 * Converts a native event, whose low 16 bits are <code>stateID | value &lt;&lt; 8</code>, into
	 * that state change.
	 */
	@Override
	public void convert(IntPump pump, int inputEvent) throws InterruptedException {
		send(getStateID(inputEvent), getStateValue(inputEvent));
	}

	/**
	 * Sends a state change.
	 *
	 * @param stateID
	 *            the concerned state.
	 * @param value
	 *            the new state value among values.
	 * @throws IndexOutOfBoundsException
	 *             if the value is out of range.
	 */
	public void send(int stateID, int value) {
		// The value is checked before the state is stored, so an invalid value leaves both the
		// state and the listeners unchanged. An invalid stateID fails when the array is accessed.
		if (value < 0 || value >= getNumberOfValues(stateID)) {
			throw new IndexOutOfBoundsException();
		}
		this.states[stateID] = (byte) value;
		// Example: state 3 with value 2 gives event data 0x0203.
		int microUIevent = Event.buildEvent(getEventType(), this, stateID << STATEID_SHIFT | value << VALUE_SHIFT);

		sendEvent(microUIevent);
	}

}
