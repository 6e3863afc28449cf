/*
 * Stand-in for the device runtime's ej.lang.Watchdog, with one timer thread for all watchdogs.
 */
package ej.lang;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A watchdog calls {@link #trigger()} when it has been started and not closed within its delay.
 *
 * @param <T>
 *            the type of its context.
 */
public abstract class Watchdog<T> {

	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "Watchdog");
		thread.setDaemon(true);
		return thread;
	});

	private T context;

	private ScheduledFuture<?> pending;

	/**
	 * Starts the watchdog: {@link #trigger()} is called once the delay has passed, unless
	 * {@link #close()} is called first.
	 *
	 * @param delay
	 *            the delay in milliseconds.
	 * @param context
	 *            the context of this start.
	 */
	public synchronized void start(long delay, T context) {
		close();
		this.context = context;
		this.pending = TIMER.schedule(this::trigger, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Closes the watchdog: a pending trigger is cancelled.
	 */
	public synchronized void close() {
		if (this.pending != null) {
			this.pending.cancel(false);
			this.pending = null;
		}
	}

	/**
	 * Gets the context given to the last start.
	 *
	 * @return the context.
	 */
	public synchronized T getContext() {
		return this.context;
	}

	/**
	 * Called when the watchdog has not been closed within its delay.
	 */
	public abstract void trigger();
}
