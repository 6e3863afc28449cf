package com.fenreren.pump._int;

import com.fenreren.pump.Pump;

/**
 * A pump of integers: it reads integers one after the other and executes each of them, until it
 * is stopped.
 */
public abstract class IntPump implements Pump {

	/**
	 * This is volatile so that a stop() from another thread is seen by the loop in run().
	 */
	private volatile boolean running = true;

	@Override
	public void run() {
		// Stopping takes effect only between two integers; a blocked read ends only when it is
		// interrupted.
		while (this.running) {
			try {
				execute(read());
			} catch (InterruptedException e) {
				// a blocked read is interrupted when the pump is stopped: the loop checks it
			} catch (Throwable t) {
				// Any throwable, including an Error, is reported and the loop goes on, so one
				// failing integer does not end the pump.
				crash(t);
			}
		}
	}

	@Override
	public void stop() {
		this.running = false;
	}

	/**
	 * Reads the next integer, waiting until one is available.
	 *
	 * @return the integer read.
	 * @throws InterruptedException
	 *             if the wait is interrupted.
	 */
	public abstract int read() throws InterruptedException;

	/**
	 * Executes the given integer.
	 *
	 * @param data
	 *            the integer read.
	 * @throws InterruptedException
	 *             if the execution is interrupted.
	 */
	public abstract void execute(int data) throws InterruptedException;

	/**
	 * Called with a throwable raised while reading or executing; the pump then goes on.
	 *
	 * @param throwable
	 *            the throwable.
	 */
	protected abstract void crash(Throwable throwable);
}
