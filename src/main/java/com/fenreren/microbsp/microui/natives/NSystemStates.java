package com.fenreren.microbsp.microui.natives;

/**
 * Native implementation for system states.
 */
public class NSystemStates {

	/**
	 * Get initial value for user state
	 * @param userId the state id
	 * @param defaultValue the default value of the state
	 * @return the initial value of the state
	 */
	public static native int getInitialStateValue(int userId, int defaultValue);
	
}
