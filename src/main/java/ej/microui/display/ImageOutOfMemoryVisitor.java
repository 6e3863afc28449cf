package ej.microui.display;

import ej.error.Message;
import ej.microui.MicroUIConstants;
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
	 * errorID selects the OUT_OF_MEMORY message; TOO_MANY_FILES always uses message 2.
	 */
	public int callRun(int errorID) {
		int ret = run();
		// Only OUT_OF_MEMORY and TOO_MANY_FILES trigger the retry; any other code is returned for
		// the caller to handle.
		if((ret == MicroUIConstants.OUT_OF_MEMORY) || (ret == MicroUIConstants.TOO_MANY_FILES)) {
			
			// free unreferenced images and retry
			Runtime.getRuntime().gc();
			OffscreenWeakRefPool.Singleton.removeOffscreens();
			ret = run();
			
			// A second failure throws an Error instead of returning a code.
			if(ret == MicroUIConstants.OUT_OF_MEMORY)
				throw new java.lang.OutOfMemoryError(Message.at(new MicroUIErrorMessages(), errorID));
			else if(ret == MicroUIConstants.TOO_MANY_FILES)
				throw new java.lang.OutOfMemoryError(Message.at(new MicroUIErrorMessages(), 2));
		}
		
		return ret;
	}
	
	public int callRun() {
		// Default message 3 is used for OUT_OF_MEMORY.
		return callRun(3);
	}
}
