package com.fenreren.microbsp.microui.natives;

public abstract class NSystemKeypad {

	/**
	 * Both methods do nothing here; their arguments are ignored.
	 */
	public static void setKeypadDelay(int soft, int delay) {
		// default implementation does nothing
	}

	public static void setKeypadDatasSize(int sId, int[] userSize) {
		// default implementation does nothing
	}
}
