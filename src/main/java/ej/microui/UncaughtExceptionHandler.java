package ej.microui;

/**
 * This interface is used by {@link ej.microui.MicroUI} to handle uncaught
 * {@link Throwable}s.
 *
 */
@FunctionalInterface
public interface UncaughtExceptionHandler {

	/**
	 * This method is called with the {@link Throwable} caught by the MicroUI
	 * system.
	 *
	 * @param t
	 *            the uncaught throwable.
	 */
	void uncaughtException(Throwable t);
}
