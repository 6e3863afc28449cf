/*
 * Wraps a native font id as a resource; reclaim closes the font once, sets the id to -1 and tells
 * the resource manager, if one exists.
 */
package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.lang.Resource;
import ej.lang.ResourceManager;

/**
 * Closes the native font when this resource is reclaimed.
 *
 */
class DisplayFontResource implements Resource {

	private int internalFontId;

	public DisplayFontResource(int internalFontId) {
		this.internalFontId = internalFontId;
	}

	@Override
	public Object getSource() {
		return this;
	}

	@Override
	public synchronized void reclaim() {
		// The -1 check makes repeated reclaim calls harmless.
		if (internalFontId != -1) {
			NSystemDisplay.closeFont(internalFontId);
			internalFontId = -1;
			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				rm.resourceReclaimed(this);
			}
		}
	}
}
