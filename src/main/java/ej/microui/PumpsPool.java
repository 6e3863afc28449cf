package ej.microui;

import com.fenreren.tools.ArrayTools;

public class PumpsPool {

	//-- Fields ----------------------------------------------------------------

	private static MicroUIPump[] MicroUIPumps ;

	// - Initializing the list ---------------------------------------------------

	static {
		MicroUIPumps = new MicroUIPump[0];

	}

	//-- Public Methods ----------------------------------------------------------

	/**
	 * Adds a new pump to the system share pool.
	 * If MicroUI is running when the pump is added, the pump is started.
	 * 
	 * @param pump the new operator
	 */
	public static void addToSystemPool(MicroUIPump pump) {
		// The array is replaced rather than changed in place, so loops that already copied the old
		// array are unaffected.
		MicroUIPumps = (MicroUIPump[]) ArrayTools.add(MicroUIPumps,pump);
		// A pump added after start() would never be started by startAll, so it is started here.
		if (MicroUI.MicroUI.isRunning){
			pump.start();
		}		
	}

	/**
	 * Removes a pump from the system share pool.
	 */
	public static void removeFromSystemPool(MicroUIPump pump) {
		// A pump removed from the pool is no longer started, stopped or waited for.
		MicroUIPumps = (MicroUIPump[]) ArrayTools.remove(MicroUIPumps, pump);
	}

	/**
	 * Starts all pumps in the pool.
	 */
	public static void startAll() {
		MicroUIPump[] pool = PumpsPool.MicroUIPumps;
		for (int i = pool.length; --i >= 0;) {
			pool[i].start();
		}
	}

	/**
	 * Stops all pumps in the pool.
	 */
	public static void stopAll() {
		MicroUIPump[] pool = PumpsPool.MicroUIPumps;
		for (int i = pool.length; --i >= 0;) {
			pool[i].stop();
		}
	}
	
	/**
	 * Check if all pumps are stopped.
	 * 
	 * @return true if all pumps in the pool are done.
	 */
	public static boolean areAllPumpsStopped() {
		MicroUIPump[] pool = MicroUIPumps;
		for (int i = pool.length; --i >=0;){
			// An empty pool counts as all stopped.
			if(pool[i].isDone()==false) 
				return false;
		}
		return true;
	}
}
