package com.fenreren.pump;

/**
 * A pump is a task that runs until it is stopped.
 */
public interface Pump extends Runnable {

	/**
	 * Stops the pump.
	 */
	void stop();
}
