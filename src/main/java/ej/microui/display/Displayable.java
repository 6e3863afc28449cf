package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.util.EventHandler;

public abstract class Displayable {

	// the displayable has a Displays owner
	public final Display display;

	// the displayable has a Displays owner pump
	public final DisplayPump pump;

	private boolean pendingRepaint;

	public Displayable(Display display) {
		// The pump is read once here, so the display's pump must be initialized before any
		// displayable is created.
		this.pump = display.pump;
		this.display = display;
	}

	public Display getDisplay() {
		return display;
	}

	public boolean isShown() {
		return display.isShown(this);
	}

	public void show() {
		// Queues a show event only when this is not already the current displayable.
		if (display.requestShow(this)) {
			// Send displayable event through the appropriate pump
			pump.addDisplayableEvent(this, DisplayEventData.DISPLAYABLE_MASK, DisplayEventData.DISP_SHOW_EVENT_MASK);
		}
	}

	public void hide() {
		if (display.isShown(this)) {
			// Send displayable event through the appropriate pump
			pump.addDisplayableEvent(this, DisplayEventData.DISPLAYABLE_MASK, DisplayEventData.DISP_HIDE_EVENT_MASK);
		}
	}

	protected void showNotify() {
		// nothing to do
	}

	protected void hideNotify() {
		// nothing to do
	}

	public void repaint() {
		if (display.isShown(this)) {
			// Coalesces repaints to one queued event. The flag is cleared when painting starts or
			// when hidden.
			if (!pendingRepaint) {
				pendingRepaint = true;
				pump.addDisplayableEvent(this, DisplayEventData.REPAINT_MASK, DisplayEventData.PAINTDISPLAYABLE_EVENT_MASK);
			}
		}
	}

	/**
	 * Returns the EventHandler associated with this Displayable.
	 * The controller of the current displayable is called when handling an event.
	 * <p>
	 * This method is not intended to be called by the application.
	 * 
	 * @return the EventHandler.
	 * @see EventHandler
	 */
	public abstract EventHandler getController();

	/**
	 * Paints this displayable.
	 * 
	 * @param g
	 *            the graphics context.
	 */
	public abstract void paint(GraphicsContext g);

	static boolean isShown(Displayable d) {
		return d != null && d.isShown();
	}

	// Internal methods
	public void becomeCurrent() {
		// Request the display to refresh
		repaint();

		// Do the job
		showNotifyInternal();
	}

	/**
	 * Called by the display when this displayable is hidden.
	 */
	public void becomeHidden() {
		// Do the job
		display.currentDisplayable = null;
		// Clearing the flag lets a later show queue a fresh repaint.
		pendingRepaint = false;

		hideNotifyInternal();
	}

	protected void showNotifyInternal() {
		showNotify();
	}

	protected void hideNotifyInternal() {
		hideNotify();
	}

	/**
	 * This method is called by the displayable pump when receiving and executing the paint event.
	 * <p>
	 * The graphics context is reset and clipped to the whole display before {@link #paint(GraphicsContext)} is called.
	 * <p>
	 * This method is not intended to be called by the application.
	 * 
	 * @param g
	 *            the graphics context of the display.
	 * @see Displayable#repaint()
	 * @see Displayable#paint(GraphicsContext)
	 */
	public void paintDisplayable(GraphicsContext g) {
		// Cleared before painting, so a repaint requested during paint queues a new event.
		this.pendingRepaint = false;
		// if the displayable is no longer shown, ignore the paint event.
		if (!isShown()) {
			return;
		}
		try {
			int w = display.getWidth();
			int h = display.getHeight();
			// Reset the graphics context
			g.reset();
			// Set the clip parameters
			g.setSystemClip(0, 0, w, h);
			// Clip covers the whole display with no translation.
			g.setUserClipAndTranslate(0, 0, w, h, 0, 0);
			// Paint background
			NSystemDisplay.changeBackground(g.sd, true);
			// Paint Displayable
			paint(g);
		} finally {
			// The background mode is turned off even if paint throws.
			NSystemDisplay.changeBackground(g.sd, false);
		}
	}

}
