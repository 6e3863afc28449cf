/*
 * Stand-in for the device runtime's ej.kf.FeatureStateListener.
 */
package ej.kf;

/**
 * Told of each state change of a feature.
 */
public interface FeatureStateListener {

	/**
	 * Called when a feature has changed its state.
	 *
	 * @param feature
	 *            the feature, in its new state.
	 * @param previousState
	 *            the state that it left.
	 */
	void stateChanged(Feature feature, Feature.State previousState);
}
