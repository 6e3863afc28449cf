package com.fenreren.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;

import ej.kf.DeadFeatureException;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.microui.display.OffscreenWeakRefPool;
import ej.microui.display.OffscreenWeakReference;

/**
 * Kernel mode implementation for the weak references manager.
 * 
 */
public class OffscreenWeakRefPoolKernel extends OffscreenWeakRefPool implements FeatureStateListener {

	/**
	 * Features specific offscreens weak references managers.
	 */
	private OffscreenWeakRefPoolFeature[] children;
	
	/**
	 * Starts empty so the first call to addFeaturePool registers this pool as a feature state
	 * listener.
	 */
	public OffscreenWeakRefPoolKernel(){
		this.children = new OffscreenWeakRefPoolFeature[0];
	}
	
	/**
	 * Adds a weak references manager (child) for which he will look after the features state.
	 * The registration as feature state listener is done only for the first added feature.
	 * @param featurePool
	 */
	public synchronized void addFeaturePool(OffscreenWeakRefPoolFeature featurePool){
		// Enters kernel mode so the listener registration and the array growth run with kernel
		// rights.
		Kernel.enter();
		int nbFeatures = this.children.length;
		// Slots are only ever nulled, never removed, so the length stays nonzero and the listener
		// is registered only once.
		if (nbFeatures == 0){
			// for the first added feature : register
			Kernel.addFeatureStateListener(this);
		}
		
		// reuse a free slot if any
		for(int i = nbFeatures; --i >= 0; ){
			// A slot is nulled when its feature stops; reusing it keeps the array from growing
			// with every feature restart.
			if (this.children[i] == null){
				this.children[i] = featurePool;
				return;
			}
		}
		// No free slot, so the array is grown by one element.
		this.children = (OffscreenWeakRefPoolFeature[]) ArrayTools.add(this.children, featurePool);
	}
	
	@Override
	public synchronized void removeOffscreens() {
		super.removeOffscreens();
		// Slots of stopped features are null and are skipped.
		for (OffscreenWeakRefPoolFeature ref : this.children) {
			if (ref != null) {
				try {
					// A child owned by a dead feature throws instead of cleaning up; the remaining
					// children are still processed.
					ref.removeOffscreensLocal();
				} catch (DeadFeatureException de) {
					// the feature is dead
				}
			}
		}
	}

	@Override
	public synchronized void stateChanged(Feature feature, Feature.State previousState) {

		// Only the transition into STOPPED matters; other state changes leave the children
		// untouched.
		if (feature.getState() == Feature.State.STOPPED) {
			// the feature is stopped : all its offscreens have to be closed
			int index = getFeaturePoolIndex(feature);
			if (index == -1){
				// the feature is not registered in the array of children
				return;
			}else{
				OffscreenWeakRefPool pool = this.children[index];
				// The slot is cleared before the offscreens are closed, so it can be reused and
				// later loops skip it.
				this.children[index] = null;
				OffscreenWeakReference offscreen = pool.offscreensRefs;
				while (offscreen != null) {
					// Each native offscreen of the stopped feature is closed directly, without
					// calling into the feature.
					NSystemDisplay.closeOffScreen(offscreen.sd);
					offscreen = offscreen.next;
				}
			}
		}
	}

	/**
	 * Searches for the index in this.children of a feature pool managing a specific feature.
	 * @param feature the specific feature out of which we're looking for the corresponding featurePool
	 * @return the index of the feature pool owned by the feature in the children array or -1 if not found
	 */
	private int getFeaturePoolIndex(Feature feature) {
		for (int i = this.children.length; --i >=0 ; ) {
			OffscreenWeakRefPoolFeature pool = this.children[i];
			if (pool != null){
				// A child pool is matched by the feature that owns it.
				if(Kernel.getOwner(pool) == feature ){
					return i;
				}
			}
		}
		// no matching pool
		return -1;
	}

	/**
	 * Returns one OffscreenWeakRefPool instance.
	 * 
	 * @return one OffscreenWeakRefPoolKernel instance if the call is done in
	 *         Kernel mode or one OffscreenWeakRefPoolFeature instance otherwise.
	 */
	public static OffscreenWeakRefPool newOffscreenWeakRefPool() {
		// Kernel code gets the aggregating pool; feature code gets a pool local to that feature.
		if (Kernel.isInKernelMode()) {
			return new OffscreenWeakRefPoolKernel();
		} else {
			return new OffscreenWeakRefPoolFeature();
		}
	}
}
