/*
 * Per-feature offscreen pool that registers itself with the kernel's singleton pool on
 * construction; removeOffscreens delegates to that parent in kernel mode, while
 * removeOffscreensLocal clears only this pool.
 */
package com.fenreren.microui.io;

import ej.kf.Kernel;
import ej.microui.display.OffscreenWeakRefPool;

/**
 * @ignore
 *
 */
public class OffscreenWeakRefPoolFeature extends OffscreenWeakRefPool {

	public OffscreenWeakRefPoolFeature(){
		getParent().addFeaturePool(this);
	}

	@Override
	public synchronized void removeOffscreens() {
		OffscreenWeakRefPoolKernel parent = getParent();
		Kernel.enter();
		parent.removeOffscreens();
	}

	public void removeOffscreensLocal() {
		super.removeOffscreens();
	}

	private OffscreenWeakRefPoolKernel getParent() {
		Kernel.enter();
		return (OffscreenWeakRefPoolKernel) OffscreenWeakRefPool.Singleton;
	}

}
