package ej.microui.display;

public class DisplayEventData {
	/**
	 * Event INT definitions: the integer used by the Display Layer pump has the following structure:
	 * The event bits 16 to 23 (coded on 8 bits) are composed of:
	 * 4 bits, one of the event type in 
	 * DISPLAYABLE_VAL     
	 * REPAINT_VAL     
	 * CALL_SERIALLY_VAL     
	 * FLYING_VAL
	 * FLUSH_VAL
	 * LAYERS_VAL
	 * Each of these values are associated with a MASK
	 * 4 bits, one of the sub-event number
	 * The last 16 bit data space are filled with the index of the event data reference in the eventsData array   
	 */
	public static final int EVENT_MASK = 0x00F00000;
	/**
	 * Bits 20-23 hold the event, bits 16-19 the sub-event, and bits 0-15 the eventsData index.
	 * buildFullEvent adds type 15 in bits 24-31. For example, a flush is 0x0F500000.
	 */
	public static final int EVENT_SHIFT = 20;

	public static final int SUB_MASK = 0x000F0000;
	public static final int SUB_SHIFT = 16;

	/**
	 * The index field is 16 bits wide, so eventsData indexes above 0xFFFF would spill into the
	 * sub-event bits.
	 */
	public static final int DATA_MASK = 0x0000FFFF;
	public static final int DATA_SHIFT = 0;

	// Main events
	public static final int DISPLAYABLE_VAL = 1;
	public static final int REPAINT_VAL = 2;
	public static final int CALL_SERIALLY_VAL = 3;
	public static final int FLYING_VAL = 4;
	public static final int FLUSH_VAL = 5;
	public static final int LAYERS_VAL = 6;
	public static final int DISPLAYABLE_MASK = EVENT_MASK & (DISPLAYABLE_VAL << EVENT_SHIFT);
	public static final int REPAINT_MASK = EVENT_MASK & (REPAINT_VAL << EVENT_SHIFT);
	public static final int CALL_SERIALLY_MASK = EVENT_MASK & (CALL_SERIALLY_VAL << EVENT_SHIFT);
	public static final int FLYING_MASK = EVENT_MASK & (FLYING_VAL << EVENT_SHIFT);
	public static final int FLUSH_MASK = EVENT_MASK & (FLUSH_VAL << EVENT_SHIFT);
	public static final int LAYERS_MASK = EVENT_MASK & (LAYERS_VAL << EVENT_SHIFT);
	
	// Sub-events for DISPLAYABLE events
	public static final int DISP_SHOW_EVENT_VAL = 0;
	public static final int DISP_HIDE_EVENT_VAL = 1;
	public static final int DISP_SHOW_EVENT_MASK = SUB_MASK & (DISP_SHOW_EVENT_VAL << SUB_SHIFT);
	public static final int DISP_HIDE_EVENT_MASK = SUB_MASK & (DISP_HIDE_EVENT_VAL << SUB_SHIFT);
	
	// Sub-events for LAYERS events
	public static final int LAYERS_SHOW_EVENT_VAL = 0;
	public static final int LAYERS_HIDE_EVENT_VAL = 1;
	public static final int LAYERS_FLUSH_EVENT_VAL = 2;
	public static final int LAYERS_SHOW_EVENT_MASK = SUB_MASK & (LAYERS_SHOW_EVENT_VAL << SUB_SHIFT);
	public static final int LAYERS_HIDE_EVENT_MASK = SUB_MASK & (LAYERS_HIDE_EVENT_VAL << SUB_SHIFT);
	public static final int LAYERS_FLUSH_EVENT_MASK = SUB_MASK & (LAYERS_FLUSH_EVENT_VAL << SUB_SHIFT);

	// Sub-events for FLYING events
	public static final int FLYI_SHOW_EVENT_VAL = 0;
	public static final int FLYI_HIDE_EVENT_VAL = 1;
	public static final int FLYI_SHOW_EVENT_MASK = SUB_MASK & (FLYI_SHOW_EVENT_VAL << SUB_SHIFT);
	public static final int FLYI_HIDE_EVENT_MASK = SUB_MASK & (FLYI_HIDE_EVENT_VAL << SUB_SHIFT);

	// Sub-events for REPAINT events
	public static final int PAINTDISPLAYABLE_EVENT_VAL = 0;
	/**
	 * Sub-event values are compared only within their own event type, so this value may collide
	 * with sub-events of other types.
	 */
	public static final int PAINTFLYI_EVENT_VAL = 3;
	public static final int PAINTDISPLAYABLE_EVENT_MASK = SUB_MASK & (PAINTDISPLAYABLE_EVENT_VAL << SUB_SHIFT);
	public static final int PAINTFLYI_EVENT_MASK = SUB_MASK & (PAINTFLYI_EVENT_VAL << SUB_SHIFT);
}
