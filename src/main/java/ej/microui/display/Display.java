package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microui.io.MicroUIFactoryKF;
import com.fenreren.tools.ArrayTools;

import ej.bon.Util;
import ej.bon.XMath;
import ej.error.Message;
import ej.microui.LayersManager;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;
import ej.microui.util.EventHandler;

/**
 * A display with its event pump, current displayable and layers manager. Most queries forward to
 * the native layer through the display graphics sd.
 */
public class Display {

	/** Time (in ms) between 2 flush/capture operation. */
	public static final int FLUSH_TIME_LIMIT = 10;

	/**
	 * Registered displays.
	 */
	public static Display[] Displays;
	static {
		// In the kernel the registry starts empty and grows only through addDisplay; a feature
		// gets the kernel's displays.
		Displays = MicroUIFactoryKF.createDisplays();
	}

	/**
	 * Index of the default Display in the Displays array.
	 */
	public static int DefaultDisplayId;

	public GraphicsContext graphics;

	public DisplayPump pump;
	public long previousFlushTime;
	public boolean pendingFlush;

	public Displayable currentDisplayable = null;

	/**
	 * Every display starts with a fresh default manager. switchToDefaultLayerManager replaces it
	 * with another fresh instance.
	 */
	public LayersManager layersManager = new DefaultLayersManager(this);

	private final DisplayPermission permission;

	public int arrayIndex;

	public EventHandler getEventSerializer() {
		return pump;
	}

	public int getHeight() {
		return NSystemDisplay.getHeight(graphics.sd);
	}

	public int getWidth() {
		return NSystemDisplay.getWidth(graphics.sd);
	}

	public int getBPP() {
		return NSystemDisplay.getNbBitsPerPixel(graphics.sd);
	}

	public boolean isColor() {
		return NSystemDisplay.isColor(graphics.sd);
	}

	public int getNumberOfColors() {
		return NSystemDisplay.getNumberOfColors(graphics.sd);
	}

	@Deprecated
	public int getNumberOfAlphaLevels() {
		return NSystemDisplay.getNumberOfAlphaLevels(graphics.sd);
	}

	public boolean isDoubleBuffered() {
		return NSystemDisplay.isDoubleBuffered(graphics.sd);
	}

	public final int getDisplayColor(int color) {
		return graphics.getDisplayColor(color);
	}

	public boolean hasBacklight() {
		return NSystemDisplay.hasBacklight(graphics.sd);
	}

	/**
	 * Sets the contrast of the default display. The values range from 0 (lowest contrast) to 100 (highest contrast), these values are mapped to the actual
	 * contrast range of the display. The default contrast is 50 and its effect is device-specific. For instance, they may be no effect when setting a different
	 * contrast value.
	 *
	 * @param contrast The new contrast value.
	 */
	public void setContrast(int contrast) {
		// Out-of-range values are clamped rather than rejected. For example, 150 becomes 100 and
		// -5 becomes 0.
		contrast = XMath.limit(contrast, 0, 100);
		NSystemDisplay.setContrast(graphics.sd, contrast);
	}

	/**
	 * Returns the current contrast of the default display. The values range from 0 (lowest contrast) to 100 (highest contrast).
	 *
	 * @return The current contrast.
	 */
	public int getContrast() {
		return NSystemDisplay.getContrast(graphics.sd);
	}

	public void switchBacklight(boolean on) {
		NSystemDisplay.backlightOn(graphics.sd, on);
	}

	public void setBacklight(int backlight) {
		// The same 0 to 100 clamp as the contrast.
		backlight = XMath.limit(backlight, 0, 100);
		NSystemDisplay.setBacklight(graphics.sd, backlight);
	}

	public int getBacklight() {
		return NSystemDisplay.getBacklight(graphics.sd);
	}

	/**
	 * Sets the color of the default's display backlight. Does nothing.
	 *
	 * @param rgbColor The intended backlight color in RGB format.
	 */
	public void setBacklightColor(int rgbColor) {
	}

	/**
	 * Returns the current color (in RGB format) of the default's display backlight.
	 *
	 * @return The current backlight color in RGB format.
	 */
	public int getBacklightColor() {
		// Always white, since setBacklightColor ignores its argument.
		return 0x00FFFFFF;
	}

	public static Display[] getAllDisplays() throws IllegalStateException {
		MicroUI.checkRunning();
		return (Display[]) ArrayTools.copy(Displays);
	}

	public static Display getDefaultDisplay() throws IllegalStateException {
		MicroUI.checkRunning();
		// With no display registered, Displays is empty and any id is out of range. Null is
		// returned instead of an exception.
		if (DefaultDisplayId >= Displays.length) {
			return null;
		} else {
			return Displays[DefaultDisplayId];
		}

	}

	public Displayable getDisplayable() {
		return currentDisplayable;
	}

	/**
	 * Returns a graphics context (offscreen) supported by the display.
	 *
	 * @return the graphics context.
	 */
	public GraphicsContext getNewGraphicsContext() {
		return getNewGraphicsContext(false);
	}

	/**
	 * Returns an explicit flush graphics context (offscreen) supported by the display.
	 *
	 * @return the explicit flush graphics context.
	 */
	public ExplicitFlush getNewExplicitFlush() {
		return (ExplicitFlush) getNewGraphicsContext(true);
	}

	public void callSerially(Runnable run) {
		// A null runnable is silently ignored.
		if (run != null) {
			pump.sendDisplayEventWithEventData(DisplayEventData.CALL_SERIALLY_MASK, run);
		}
	}

	/**
	 * Processes the passed event and waits.
	 *
	 * @param event the event to process before the waiting.
	 */
	public void waitForEvent(int event) {
		// The event is queued before the marker runnable, so it is handled before the wait can
		// return.
		pump.handleEvent(event);
		waitForEvent();
	}

	/**
	 * Wait for an event to be done.
	 */
	public void waitForEvent() {
		// On the pump thread the marker runnable would be queued behind the waiting thread itself
		// and never run, so this call is refused.
		if (isDisplayThread()) {
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 1));
		}
		WaitForEventRunnable run = new WaitForEventRunnable();
		callSerially(run);
		run.waitForExecution();
	}

	public boolean isDisplayThread(Thread thread) {
		return thread == pump.getThread();
	}

	public boolean isDisplayThread() {
		return isDisplayThread(Thread.currentThread());
	}

	public void setPriority(int priority) {
		pump.setPriority(priority);
	}

	public void handleEvent(int event) {
		pump.handleEvent(event);
	}

	public Image getScreenshot() {
		return createImageInternal(0, 0, getWidth(), getHeight());
	}

	/**
	 * Clips the requested area to the screen. On a 100-wide screen, x=-10 width=50 becomes x=0
	 * width=40, and x=80 width=40 becomes width=20. An area wholly off screen ends with width or
	 * height <= 0 and throws.
	 */
	public Image getScreenshot(int x, int y, int width, int height) {

		// Checked clipped area to be a part of the screen
		int displayWidth = getWidth();
		int displayHeight = getHeight();

		if (x < 0) { // x is outside of the screen to the left side
			width += x;
			x = 0;
		}

		if (y < 0) { // y is outside of the screen to the top side
			height += y;
			y = 0;
		}

		if (x + width > displayWidth) { // x + width is outside of the screen to the right side
			width = displayWidth - x;
		}

		if (y + height > displayHeight) { // y + height is outside of the screen to the bottom side
			height = displayHeight - y;
		}

		if (width > 0 && height > 0) {
			return createImageInternal(x, y, width, height);
		} else {
			throw new IllegalArgumentException();
		}
	}

	private Image createImageInternal(int x, int y, int width, int height) {
		// Create a new image of the right dimensions and copy the screen region into it
		Image screenshot = Image.createImage(this, width, height);
		GraphicsContext g = screenshot.getGraphicsContext();
		// Copies the screen region into the image at its origin.
		NSystemDisplay.drawRegion(graphics.sd, x, y, width, height, g.sd, 0, 0, GraphicsContext.OPAQUE, false);
		return screenshot;
	}

	/**
	 * Creates the default Displays array.
	 *
	 * @return the default Displays array
	 */
	public static Display[] createDefaultDisplays() {
		return new Display[] {};
	}

	/**
	 * Creates a display.
	 */
	public Display() {
		super();
		// Each display owns its own permission, which implies any permission for this display.
		this.permission = new DisplayPermission(this);
	}

	/**
	 * Execute the repaint event.
	 * 
	 * @param subEvent
	 *            of the paint event (displayable, or flying image).
	 * @param eventData
	 *            the displayable or the flying image.
	 */
	void executeEventRepaint(int subEvent, Object eventData) {
		switch (subEvent) {
		case DisplayEventData.PAINTDISPLAYABLE_EVENT_VAL:
			((Displayable) eventData).paintDisplayable(graphics);
			break;
		case DisplayEventData.PAINTFLYI_EVENT_VAL:
			sendFlyImagePaintMessage(graphics, (FlyingImage) eventData);
			break;
		default:
			break;
		}
		// A flush is scheduled after every repaint event, even for an unknown sub-event.
		addPendingFlush();
	}

	/**
	 * Execute the event subEvent.
	 * 
	 * @param subEvent
	 *            the subEvent (show/hide for instance).
	 * @param fi
	 *            the Flying image.
	 */
	void executeEvent(int subEvent, FlyingImage fi) {
		int gsd = graphics.sd;
		switch (subEvent) {
		case DisplayEventData.FLYI_SHOW_EVENT_VAL:
			fi.setShown(gsd, true);
			break;
		case DisplayEventData.FLYI_HIDE_EVENT_VAL:
			fi.setShown(gsd, false);
			break;
		default:
			break;
		}
		addPendingFlush();
	}

	/**
	 * Execute the event.<br>
	 * Forwards the event to the controller of the current displayable, if any.
	 * 
	 * @param event
	 *            the user event.
	 */
	void executeEventUser(int event) {
		if (this.currentDisplayable != null) {
			EventHandler eventHandler = currentDisplayable.getController();
			if (eventHandler != null) {
				eventHandler.handleEvent(event);
			}
		}
	}

	/**
	 * Execute the event subEvent.
	 * 
	 * @param subEvent
	 *            the subEvent (show/hide/flush for instance).
	 * @param manager
	 *            the layersManager.
	 */
	void executeEvent(int subEvent, LayersManager manager) {
		switch (subEvent) {
		case DisplayEventData.LAYERS_SHOW_EVENT_VAL:
			// The old manager is disabled before the new one is enabled. Showing the current
			// manager again disables and re-enables it.
			layersManager.disable();
			layersManager = manager;
			manager.enable();
			break;
		case DisplayEventData.LAYERS_HIDE_EVENT_VAL:
			// Hide and flush act only on the current manager. Events still queued for a replaced
			// manager are dropped.
			if (layersManager == manager) {
				// The default manager is installed before the hidden one is disabled, so a manager
				// is always in place.
				switchToDefaultLayerManager();
				manager.disable();
			}
			break;
		case DisplayEventData.LAYERS_FLUSH_EVENT_VAL:
			if (layersManager == manager) {
				manager.doFlush();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Execute the event subEvent, only for the current displayable.
	 * 
	 * @param subEvent
	 *            the subEvent (show/hide for instance).
	 * @param displayable
	 *            the displayable.
	 */
	void executeEvent(int subEvent, Displayable displayable) {
		switch (subEvent) {
		case DisplayEventData.DISP_SHOW_EVENT_VAL:
			Displayable cur = this.currentDisplayable;
			// Showing the displayable that is already current does nothing: no hide, no repaint,
			// no showNotify.
			if (cur == displayable) {
				break;
			}
			if (cur != null) {
				// The previous displayable is hidden before currentDisplayable is replaced,
				// because becomeHidden clears that field.
				cur.becomeHidden();
			}
			this.currentDisplayable = displayable;
			displayable.becomeCurrent();
			break;
		case DisplayEventData.DISP_HIDE_EVENT_VAL:
			if (currentDisplayable != null) {
				// Hide is ignored unless the displayable is the current one.
				if (currentDisplayable == displayable) {
					displayable.becomeHidden();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Switch the layers manager to the default layers manager. The current layers manager is not disabled and no flush is instantly
	 * executed.
	 * 
	 */
	public void switchToDefaultLayerManager() {
		layersManager = new DefaultLayersManager(this);
	}

	/**
	 * Add a flush event to the pump, unless one is already pending.
	 */
	public void addPendingFlush() {
		// Coalesces flush requests so that at most one flush event is queued at a time.
		if (!pendingFlush) {
			pendingFlush = true;
			// display event type in the top byte, flush event
			pump.handleEvent(0x0F000000 | DisplayEventData.FLUSH_MASK);
		}
	}

	/**
	 * Executes the flush event.
	 * <p>
	 * If less than FLUSH_TIME_LIMIT ms elapsed since the previous flush, the flush is postponed by adding a new flush event.
	 */
	public void executeEventFlush() {
		// Cleared first so that addPendingFlush below can queue again.
		pendingFlush = false;
		// Rate limit. If the previous flush was at 1000 ms, a flush event run at 1004 is requeued,
		// while one run at 1010 flushes.
		if (Util.platformTimeMillis() - previousFlushTime < FLUSH_TIME_LIMIT) {
			addPendingFlush();
		} else {
			// layer manager perform the flush operation (by default flushScreen(graphics.sd), but a layer manager can provide a set of flush operation)
			layersManager.doFlush();
			previousFlushTime = Util.platformTimeMillis();
		}
	}

	public boolean isShown(Displayable displayable) {
		return (pump.isCurrentDisplay(this) && (currentDisplayable == displayable));
	}

	public boolean requestShow(Displayable displayable) {
		requestPhysicalDisplayAccess();
		// True only when the displayable is not already current. The caller queues a show event
		// only then.
		return (currentDisplayable != displayable);
	}

	/*
	 * Layers
	 */
	public boolean isShown(LayersManager layersManager) {
		return (pump.isCurrentDisplay(this) && (this.layersManager == layersManager));
	}

	public boolean requestShow(LayersManager layersManager) {
		requestPhysicalDisplayAccess();
		// Same rule as requestShow for displayables, applied to layers managers.
		return (this.layersManager != layersManager);
	}

	static boolean isAMainGraphics(int sd) {
		// An sd below the number of registered displays is treated as a display's main graphics.
		return sd < Displays.length;
	}

	public synchronized void showLayersManager(LayersManager manager) {
		pump.addEvent(manager, DisplayEventData.LAYERS_MASK, DisplayEventData.LAYERS_SHOW_EVENT_MASK);
	}

	public synchronized void hideLayersManager() {
		// Targets the manager current at call time. The queued event runs only if that manager is
		// still current then.
		pump.addEvent(layersManager, DisplayEventData.LAYERS_MASK, DisplayEventData.LAYERS_HIDE_EVENT_MASK);
	}

	public synchronized void flushLayersManager() {
		pump.addEvent(layersManager, DisplayEventData.LAYERS_MASK, DisplayEventData.LAYERS_FLUSH_EVENT_MASK);
	}

	/**
	 * Creates a new graphics context for this display.
	 *
	 * @param explicit
	 *            false if refresh is done on flush; true otherwise.
	 *
	 * @return the graphics context.
	 * @throws RuntimeException
	 *             when graphics context creation failed.
	 */
	private GraphicsContext getNewGraphicsContext(final boolean explicit) {
		int newGraphicsSd = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.linkOffscreen(graphics.sd, explicit);
			}
		}.callRun();

		// A negative sd reports a native failure, and its value is put in the message.
		if (newGraphicsSd < 0) {
			throw new RuntimeException("getNewGraphicsContext " + newGraphicsSd);
		}

		// Create the new graphics context
		GraphicsContext gc;
		if (explicit) {
			gc = new ExplicitFlush(this, newGraphicsSd, getWidth(), getHeight());
		}

		else { // Standard case
			gc = new GraphicsContext(this, newGraphicsSd, getWidth(), getHeight());
		}

		// Link the graphics context with the OffscreenWeakRefPool
		OffscreenWeakRefPool.Singleton.addOffscreen(new GraphicsContextWeakReference(gc, newGraphicsSd));

		// return the graphics context
		return gc;
	}

	private void sendFlyImagePaintMessage(GraphicsContext g, FlyingImage fi) {
		NSystemDisplay.changeBackground(g.sd, true);
		NSystemDisplay.changeBackground(g.sd, false);
	}

	// ------------------------------------------------------------------------------------------
	// Internal methods
	// ------------------------------------------------------------------------------------------
	public static int addDisplay(Display display) {
		// The new display is always last, so its index is the new length minus one.
		Displays = (Display[]) ArrayTools.add(Displays, display);
		// Return the array index of the added display
		return Displays.length - 1;
	}

	public GraphicsContext newGraphicsContext(int sd) {
		return new GraphicsContext(this, sd);
	}

	protected void initializePump(DisplayPump pump) {
		this.pump = pump;
	}

	/**
	 * <p>
	 * In order to access a given Display, Graphics. I.e:
	 * <ul>
	 * <li>to add an event in ...Controller.handleEvent(event);
	 * <li>to display a Menu or a Screen
	 * </ul>
	 * the caller must have permission to access the Display.<br>
	 * If the Display is already the current Physical Display, do nothing. Else, check the permission when a security manager is set. Then, switch the
	 * Display.
	 */
	public void requestPhysicalDisplayAccess() {
		// With the base DisplayPump, isCurrentDisplay is always true, so this returns here.
		if (pump.isCurrentDisplay(this)) {
			// nothing to do.
			return;
		}

		// not current display, caller must have been granted the permission
		SecurityManager sm = System.getSecurityManager();
		// The permission is checked only when a security manager is installed.
		if (sm != null) {
			sm.checkPermission(permission);
		}
		pump.switchDisplay(this);
	}

	public void resetFlush() {
		pendingFlush = false;
		// Back-dating the last flush by FLUSH_TIME_LIMIT lets the next flush event run at once
		// instead of being requeued.
		previousFlushTime = Util.platformTimeMillis() - FLUSH_TIME_LIMIT;
	}

	public void errorLog(Throwable e) {
		MicroUI.MicroUI.errorLog(e);
	}

}
