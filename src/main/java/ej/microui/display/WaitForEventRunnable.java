package ej.microui.display;

import ej.microui.MicroUI;

/**
 * Class which waits for an execution using {@link #waitForExecution()}.
 * <p>
 * The thread which called {@link #waitForExecution()} is released once {@link #run()} has been executed.
 */
public class WaitForEventRunnable implements Runnable {
	/**
	 * If the execution has occurred.
	 */
	protected volatile boolean isFinished;
	
	@Override
	public void run() {
		// give execution to waiting thread
		synchronized(this) {
			// Set under the monitor before the notify, so the waiter cannot miss it.
			isFinished = true;

			notifyWaitingThread();
		}
	}

	/**
	 * Notifies the waiting thread.
	 * <p>
	 * Warning: {@code this} has to be synchronized before calling this function.
	 */
	protected void notifyWaitingThread() {
		// Wakes only one waiter.
		notify();
	}

	/**
	 * Waits for the event to be done, or for MicroUI to stop.
	 */
	public void waitForExecution() {
		synchronized(this) {
			// wait until native event is done
			while(!isFinished && MicroUI.MicroUI.isRunning) {
				try {
					wait();
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}
