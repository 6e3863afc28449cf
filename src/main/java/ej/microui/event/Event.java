package ej.microui.event;

/**
 * Events are integer values used to notify of an action done on a controller such as a pointer or button.
 * An event is represented as an integer value with a specific format containing several information such as the generator, the type and the payload.
 * The generator is identified by an id and the event type depends on its generator.
 */
public class Event {
	/**
	 * Command event type: user event with an integer payload.
	 */
	public static final int COMMAND = 0;

	/**
	 * Button event type.
	 */
	public static final int BUTTON = 1;
	
	/**
	 * Keyboard event type.
	 */
	public static final int KEYBOARD = 2;

	/**
	 * Pointer event type.
	 */
	public static final int POINTER = 3;

	/**
	 * Keypad event type.
	 */
	public static final int KEYPAD = 4;
	
	/**
	 * State event type.
	 */
	public static final int STATE = 5;
	/**
	 * Display event type.
	 */
	public static final int DISPLAY = 15;

	/**
	 * Mask that can be used to extract the type from an Event. Can be used through the method Event.getType().
	 */
	public static final int TYPE_MASK = 0xFF000000;

	/**
	 * Mask that can be used to extract the generator from an Event. Can be used through the method Event.getGeneratorID().
	 */
	public static final int GENERATOR_MASK = 0x00FF0000;
	
	/**
	 * Mask that can be used to extract the data contained in an Event. Can be used through the method Event.getData().
	 * The type of the data depends on the event type.
	 */
	public static final int DATA_MASK = 0x0000FFFF;
	
	/**
	 * Shift that can be used to extract the type from an Event. Can be used through the method Event.getType().
	 */
	public static final int TYPE_SHIFT = 24;
	
	/**
	 * Shift that can be used to extract the generator from an Event. Can be used through the method Event.getGeneratorID().
	 */
	public static final int GENERATOR_SHIFT = 16;
	
	/**
	 * Shift that can be used to extract the data contained in an Event. Can be used through the method Event.getData().
	 * The type of the data depends on the event type.
	 */
	public static final int DATA_SHIFT = 0;
	
	
	private Event(){ // Avoid the class instantiation.
	}
	
	/**
	 * Packs type into bits 24-31, generator id into bits 16-23 and data into bits 0-15; each part
	 * is masked before the OR, so oversized values are cut, not spilled into a neighbour. Example:
	 * POINTER (3), id 2, data 0x0107 gives 0x03020107. A negative data value such as -1 becomes
	 * 0xFFFF.
	 */
	public static int buildEvent(int type, EventGenerator gen, int data){
		return (type << TYPE_SHIFT) & TYPE_MASK | (gen.getID() << GENERATOR_SHIFT) & GENERATOR_MASK | (data << DATA_SHIFT) & DATA_MASK;
	}

	/**
	 * Returns the type of the event.
	 * <p> 
	 * Event types are the following: <br/>
	 * {@linkplain #COMMAND Command}<br/>
	 * {@linkplain #BUTTON Button}<br/>
	 * {@linkplain #KEYBOARD Keyboard}<br/>
	 * {@linkplain #KEYPAD Keypad}<br/>
	 * {@linkplain #POINTER Pointer}<br/>
	 * {@linkplain #STATE State}<br/>
	 * @param event The event.
	 * @return The type corresponding to event.
	 */
	public static int getType(int event){
		// Unsigned shift keeps the result in 0..255; a signed shift would give a negative type for
		// a top byte of 0x80 or more.
		return (event & TYPE_MASK) >>> TYPE_SHIFT;
	}

	/**
	 * Returns the event data.
	 * @param event The event.
	 * @return The data corresponding to event.
	 */
	public static int getData(int event){
		// Always in 0..0xFFFF, so calling it again on an already extracted value returns that
		// value unchanged.
		return (event & DATA_MASK) >>> DATA_SHIFT;
	}

	/**
	 * Returns the generator id.
	 * @param event The event.
	 * @return The generator id corresponding to event.
	 */
	public static int getGeneratorID(int event){
		// Result is in 0..255, the range the pool uses for ids, with 255 meaning no id.
		return (event & GENERATOR_MASK) >>> GENERATOR_SHIFT;
	}
	
	/**
	 * Returns the generator which corresponds to event generator id.
	 * @param event The event.
	 * @return The generator corresponding to event.
	 * @throws NullPointerException if the generator corresponding to the event is unknown (not registered).
	 */
	public static EventGenerator getGenerator(int event){
		// The pool reports an empty slot, or an id beyond its array, as IndexOutOfBoundsException;
		// callers of this method get NullPointerException instead, as documented.
		try {
			return EventGenerator.get(getGeneratorID(event));
		}catch(IndexOutOfBoundsException ioobe) {
			throw new NullPointerException();
		}
	}
	
}
