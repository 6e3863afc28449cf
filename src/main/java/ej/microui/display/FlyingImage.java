/*
 * Overlays a skin image on a display through native calls, using an offscreen back image of the
 * same size whose native id is the handle for every native call. The constructor allocates the
 * back image, opens the native flying image from skin, back and display graphics, and places it at
 * the origin. It also registers a weak reference so the native side is closed when this object is
 * collected. Show, hide and repaint post events carrying this object to the display pump, and
 * setShown performs the native show or hide.
 */
package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

@SuppressWarnings("nls")
public class FlyingImage {

	public static final boolean OFF = false;

	public static final boolean ON = true;

	private final Display display;

	public final Image skin;
	
	public final Image back;

	public int skinX;

	public int skinY;
	

	public FlyingImage(Image skin) {
		this(Display.getDefaultDisplay(), skin);
	}
	
	public FlyingImage(Display display, Image skin) {
		int width = skin.getWidth();
		int height = skin.getHeight();
			
		Image backImage;
		try {
			backImage = Image.createImage(display, width, height);
		} catch (OutOfMemoryError e) {
			// Allocation failure is rethrown with message code 17, the same code passed to callRun
			// below.
			throw new OutOfMemoryError(Message.at(new MicroUIErrorMessages(), 17));
		}
		final int backId = backImage.sd;
		new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.openFlyingImage(skin.sd, backId, display.graphics.sd);
			}
		}.callRun(17);

		this.skin = skin;
		this.back = backImage;
		this.display = display;
		
		//Defaults flying image position 
		NSystemDisplay.setFlyingImagePosition(backId, 0, 0);
		// Removing this reference calls closeFlyingImage on the back id.
		OffscreenWeakRefPool.Singleton.addOffscreen(new FlyingImageWeakReference(this, backId));
	}

	public void show() {
		addFlyImageShowHideEvent(true);
	}
	
	public void hide() {
		addFlyImageShowHideEvent(false);
	}
	
	public boolean isShown() {
		return NSystemDisplay.isShownFlyingImage(back.sd);
	}

	public void repaint() {
		display.pump.sendDisplayEventWithEventData(createRepaintEvent(), this);
	}

	public Image getImage() {
		return skin;
	}
 
	public void setLocation(int x, int y) {
		skinX = x;
		skinY = y;		
		int backId = back.sd;
		// A back id of -1 skips the native move and repaint, but skinX and skinY are still
		// updated.
		if(backId != -1){
			NSystemDisplay.setFlyingImagePosition(backId, x, y);
			repaint();
		}
	}

	public int getX() {
		return skinX;
	}

	public int getY() {
		return skinY;
	}

	public Display getDisplay() {
		return display;
	}
	
	// Display event code for a flying image update
	public int createRepaintEvent() {
		return DisplayEventData.REPAINT_MASK | DisplayEventData.PAINTFLYI_EVENT_MASK;
	}
	
	// Flying image event code
	public int createShowHideEvent(boolean showHideState) {
		// For example, true combines FLYING_MASK with FLYI_SHOW_EVENT_MASK, and false combines it
		// with FLYI_HIDE_EVENT_MASK.
		return DisplayEventData.FLYING_MASK | (showHideState ? DisplayEventData.FLYI_SHOW_EVENT_MASK : DisplayEventData.FLYI_HIDE_EVENT_MASK);
	}
	
	public void setShown(int gsd, boolean showHide) {
		// The native show or hide is bracketed by changeBackground true, then false, on the given
		// graphics handle.
		NSystemDisplay.changeBackground(gsd, true);
		NSystemDisplay.showFlyingImage(back.sd, showHide);
		NSystemDisplay.changeBackground(gsd, false);
	}
	
	private void addFlyImageShowHideEvent(boolean showHideState) {
		display.pump.sendDisplayEventWithEventData(createShowHideEvent(showHideState), this);
	}
}
