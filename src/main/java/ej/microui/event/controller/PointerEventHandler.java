package ej.microui.event.controller;

import ej.microui.event.generator.Pointer;

/**
 * The {@link PointerEventHandler} defines methods corresponding to {@link Pointer} actions.
 * <p>
 * Use this interface to handle actions of {@link Pointer}.
 * <p>
 * Simply implement the methods of the interface in order to handle the different type of action.
 * For an action not of interest, use a default implementation (i.e. {@link DispatchEventHandler})
 */
public interface PointerEventHandler {


	/**
	 * Called when the pointer is pressed.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerPressed(Pointer pointer, int pointerX, int pointerY, int event);

	/**
	 * Called when the pointer is released.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerReleased(Pointer pointer, int pointerX, int pointerY, int event);

	/**
	 * Called when the pointer is moving without holding the button.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerMoved(Pointer pointer, int pointerX, int pointerY, int event);

	/**
	 * Called when the pointer is moving holding the button.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerDragged(Pointer pointer, int pointerX, int pointerY, int event);

	/**
	 * Called when the pointer enters.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerEntered(Pointer pointer, int pointerX, int pointerY, int event);

	/**
	 * Called when the pointer exits.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerExited(Pointer pointer, int pointerX, int pointerY, int event);

	/**
	 * Called when the pointer is clicked.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerClicked(Pointer pointer, int pointerX, int pointerY, int event);

	/**
	 * Called when the pointer is clicked twice.
	 * 
	 * @param pointer
	 *            the pointer generating the event
	 * @param pointerX
	 *            X position of the event
	 * @param pointerY
	 *            Y position of the event
	 * @param event
	 *            the event
	 * @return true if the event shouldn't be propagated.
	 */
	public boolean onPointerDoubleClicked(Pointer pointer, int pointerX, int pointerY, int event);
	
}
