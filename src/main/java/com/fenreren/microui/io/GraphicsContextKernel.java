package com.fenreren.microui.io;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import ej.microui.display.Display;
import ej.microui.display.Font;
import ej.microui.display.GraphicsContext;

/**
 * @ignore
 */
public class GraphicsContextKernel extends GraphicsContext {

	public GraphicsContextKernel(Display d, int sd) {
		super(d, sd);
	}
	
	@Override
	public void setFont(Font f) {
		Kernel.enter();
		super.setFont(f);
	}
	
	/**
	 * {@inheritDoc}
	 * In Kernel mode, any Kernel font is supported. In user mode, the kernel font and the feature font are supported. 
	 */
	@Override
	protected boolean needToInitializeCurrentFont() {
		// The caller's context owner is read before Kernel.enter switches to kernel mode.
		Module contextOwner = Kernel.getContextOwner();
		Kernel.enter();
		Font f = currentFont;
		if(f == null){
			return false;
		}
		Module fontOwner = Kernel.getOwner(f);
		// A null font needs no initialization; a font owned by the kernel or by the calling
		// context is kept, and any other owner returns true.
		return fontOwner != Kernel.getInstance() && fontOwner != contextOwner;
	}

	public void resetReferences(Feature feature) {
		// The font is cleared only when the stopped feature owns it.
		Font f = currentFont;
        if(f != null && Kernel.getOwner(f) == feature){
        	this.currentFont = null;
        }
	}

	}
