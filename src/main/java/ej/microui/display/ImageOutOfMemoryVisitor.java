package ej.microui.display;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Runs a native image operation and retries it once after freeing unreferenced
 * images when memory is missing.
 */
public abstract class ImageOutOfMemoryVisitor {

	/**
	 * Returns a native result code. Must be safe to call twice, because callRun may retry it.
	 */
	public abstract int run();
	
	/**
	 * errorID selects the -2 message; -5 always uses message 2.
	 */
	public int callRun(int errorID) {
		int ret = run();
		// Only -2 and -5 trigger the retry; any other code is returned for the caller to handle.
		if((ret == -2) || (ret == -5)) {
			
			// free unreferenced images and retry
			Runtime.getRuntime().gc();
			OffscreenWeakRefPool.Singleton.removeOffscreens();
			ret = run();
			
			// A second failure throws an Error instead of returning a code.
			if(ret == -2)
				throw new java.lang.OutOfMemoryError(Message.at(new MicroUIErrorMessages(), errorID));
			else if(ret == -5)
				throw new java.lang.OutOfMemoryError(Message.at(new MicroUIErrorMessages(), 2));
		}
		
		return ret;
	}
	
	public int callRun() {
		// Default message 3 is used for -2.
		return callRun(3);
	}
}
