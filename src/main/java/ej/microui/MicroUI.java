package ej.microui;

import ej.bon.Immortals;
import ej.bon.Util;
import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

/**
 * The MicroUI class defines system-wide constants and methods to start/stop
 * MicroUI services.
 */
public abstract class MicroUI {
	/**
	 * Maximum time (in milliseconds) to wait for the pumps to terminate
	 * before closing the system.
	 */
	private final static int ETERNITY = 5000;
	
	/**
	 * Prefix of the MicroUI properties.
	 */
	public static String ComIs2tMicroUI = "com.fenreren.microui.";

	/**
	 * Only subclasses, which use the protected constructor, can create instances.
	 */
	private MicroUI() {// so no other instances can be made
	}

	/**
	 * Starts the MicroUI services.
	 */

	public static void start() {
		// Locks on the current instance, so start, stop and the final close in waitForPumps are
		// serialized.
		synchronized (MicroUI) {
			if (!MicroUI.isRunning) {

				// check permissions
				SecurityManager sm = System.getSecurityManager();
				if (sm != null) {
					sm.checkPermission(new MicroUIPermission(MicroUIPermission.ACTION_START));
				}

				// The flag is set only after the factory start returns, so a start that throws
				// leaves isRunning false.
				MicroUIFactory.getInstance().start(MicroUI);

				MicroUI.isRunning = true;
			}
		}
	}

	/**
	 * Stops the MicroUI services.
	 * The pumps are waited for in a separate thread before the system is closed.
	 */
	public static void stop() {
		synchronized (MicroUI) {
			// isRunning stays true here; it is cleared later by waitForPumps once the system is
			// closed.
			if (MicroUI.isRunning) {

				// check permissions
				SecurityManager sm = System.getSecurityManager();
				if (sm != null) {
					sm.checkPermission(new MicroUIPermission(MicroUIPermission.ACTION_STOP));
				}

				// After this a new start() is ignored until isRunning is cleared.
				MicroUIFactory.getInstance().stop(MicroUI);
			}
		}
	}

	/**
	 * Method enabling the application to specify its own
	 * {@link UncaughtExceptionHandler}.
	 * 
	 * @param exceptionHandler
	 *            the new handler.
	 */
	public static final void setUncaughtExceptionHandler(UncaughtExceptionHandler exceptionHandler) {
		MicroUIFactory.getInstance().setUncaughtExceptionHandler(exceptionHandler);
	}

	/**
	 * Initializes the system resources.
	 */
	protected abstract void init();

	/**
	 * Releases the system resources.
	 */
	protected abstract void destroy();

	/**
	 * Initializes the connection to the system.
	 */
	protected abstract void systemStart();

	/**
	 * Stops the connection to the system.
	 */
	protected abstract void systemStop();
	
	/**
	 * Closes the system once the pumps are stopped.
	 */
	protected abstract void systemClose();

	/**
	 * Generates the beep sound.
	 */
	protected abstract void systemBeep();

	/**
	 * The MicroUI current instance.
	 */
	public static MicroUI MicroUI = getMicroUIImpl();

	static {
		// Logging is on only when the property is exactly "true".
		String val = MicroUIProperties.getProperty(MicroUI.ComIs2tMicroUI + "log");
		if ("true".equals(val)) {
			showLog = true;
		}
	}

	/**
	 * Dynamic log flag.
	 */
	public static boolean showLog;

	public boolean isRunning;

	/**
	 * The current handler for uncaught exceptions.
	 * If <code>null</code> uncaught exceptions are printed on the standard system
	 * output.
	 * 
	 * @see UncaughtExceptionHandler
	 * @see #setUncaughtExceptionHandler(UncaughtExceptionHandler)
	 */
	public static UncaughtExceptionHandler EXCEPTION_HANDLER;

	protected MicroUI(boolean usePoolForInit) {
		// The instance is put in immortal memory when it is created.
		Immortals.setImmortal(this);
	}

	/**
	 * Logs a throwable.
	 * <p>
	 * If {@link MicroUI#EXCEPTION_HANDLER} is not null, the throwable is given to
	 * it, otherwise its stack trace is printed.
	 *
	 * @param t
	 *            a Throwable to log
	 */
	public void errorLog(Throwable t) {
		UncaughtExceptionHandler eh = MicroUI.EXCEPTION_HANDLER;
		if (eh != null) {
			eh.uncaughtException(t);
		} else {
			t.printStackTrace();
		}
	}

	/**
	 * Used as client: check if the MicroUI services are actually running.
	 *
	 * @throws IllegalStateException
	 *             if MicroUI is required to be started.
	 */
	public static void checkRunning() {
		if (!MicroUI.isRunning) {
			// Reports a "not started" error when MicroUI is not running.
			throw new IllegalStateException(Message.at(new MicroUIErrorMessages(), 11));
		}
	}

	private static MicroUI getMicroUIImpl() {
		try {
			// The implementation class name is read from the property whose name ends in
			// "SystemMicroUI".
			String muiSysClassname = MicroUIProperties.getProperty(MicroUI.ComIs2tMicroUI + "SystemMicroUI");
			return (MicroUI) Class.forName(muiSysClassname).newInstance();
		} catch (Throwable ex) {
			System.out.println(Message.at(new MicroUIErrorMessages(), -1));
			ex.printStackTrace();
		}
		// On any failure the field holding the current MicroUI is null, and calls through it then
		// throw NullPointerException.
		return null;
	}
	
	/**
	 * Wait for PumpsPool and stops the MicroUI services.
	 */
	protected void waitForPumps(){
		long start = Util.platformTimeMillis();
		boolean allPumpsStopped = false;
		do {
			// Yielding lets the pump threads run and finish.
			Thread.yield(); //for the others threads if we are not in a real time scheduler
			allPumpsStopped = PumpsPool.areAllPumpsStopped();
			long delta = Util.platformTimeMillis() - start;
			// After 5000 ms the close goes ahead even if some pumps are not done.
			if (delta >= ETERNITY) {
				allPumpsStopped = true;
			}
		} while (allPumpsStopped == false);		
		
		// Closing, releasing the resources and clearing isRunning under the same lock as start()
		// keeps a concurrent start from seeing a half-closed system.
		synchronized (MicroUI) {
			this.systemClose();
			this.destroy();
			this.isRunning = false;
		}
	} 
}
