/*
 * Stand-in for the device runtime's ej.kf.Feature. A feature is created started; stop() moves it to
 * STOPPED, then to INSTALLED once its objects are released. Feature.give (stand-in only) makes it
 * the owner of an object.
 */
package ej.kf;

/**
 * An application loaded by the kernel.
 */
public class Feature extends Module {

	/**
	 * The states of a feature.
	 */
	public enum State {
		/** Loaded, not running. */
		INSTALLED,
		/** Running. */
		STARTED,
		/** Stopped, its objects not yet released. */
		STOPPED
	}

	private final String name;

	private volatile State state = State.STARTED;

	/**
	 * Creates a started feature.
	 *
	 * @param name
	 *            the name of the feature.
	 */
	public Feature(String name) {
		this.name = name;
	}

	/**
	 * Gets the state of the feature.
	 *
	 * @return the state.
	 */
	public State getState() {
		return this.state;
	}

	/**
	 * Stops the feature: it goes to {@link State#STOPPED}, then, its objects released, to
	 * {@link State#INSTALLED}; the listeners are told of each change.
	 *
	 * @throws IllegalStateException
	 *             if the feature is not started.
	 */
	public synchronized void stop() {
		if (this.state != State.STARTED) {
			throw new IllegalStateException();
		}
		changeState(State.STOPPED);
		synchronized (Kernel.OWNERS) {
			Kernel.OWNERS.values().removeIf(owner -> owner == this);
		}
		changeState(State.INSTALLED);
	}

	/**
	 * Stand-in only: gives an object to this feature, which then owns it.
	 *
	 * @param object
	 *            the object.
	 * @return the object.
	 */
	public <T> T give(T object) {
		Kernel.OWNERS.put(object, this);
		return object;
	}

	private void changeState(State newState) {
		State previous = this.state;
		this.state = newState;
		for (FeatureStateListener listener : Kernel.LISTENERS) {
			listener.stateChanged(this, previous);
		}
	}

	@Override
	public String toString() {
		return "Feature " + this.name;
	}
}
