package ej.microui;

import com.fenreren.pump.Pump;

/**
 * Pumps stopped through PumpsPool must report isDone(), or MicroUI waits its full timeout before
 * closing.
 */
public interface MicroUIPump extends Pump {
	/**
	 * Start pump.
	 */
	void start();
	
	/**
	 * Check if pump is done.
	 * @return true if the pump is done, false otherwise.
	 */
	boolean isDone();
	
	/**
	 * Set the pump's thread priority.
	 * @param priority Thread priority.
	 */
	void setPriority(int priority);
	
	/**
	 * Get the pump's thread priority.
	 * @return Thread priority.
	 */
	int getPriority();
}
