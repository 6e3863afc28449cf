package com.fenreren.microbsp.microui.natives;

/**
 * Low level access to system leds specific to the platform.
 */
public class NSystemLedsImpl {
	
	/**
	 * Private.
	 */
	private NSystemLedsImpl() {
	}
	
	
	/**
	 * Gets the number of system LEDs available on the device.
	 * @return the leds count
	 */
	public static native int getNbLeds();

	/**
	 * For the led appointed by the given id, the corresponding platform
	 * fact is set to the given intensity.
	 *
	 * @param id
	 *            The led id
	 * @param intensity
	 *            The required intensity.
	 */
	public static native void setLedIntensityNative(int id, int intensity);

	/**
	 * For the led appointed by the given id, returns the intensity of the corresponding platform fact.
	 *
	 * @param id
	 *            The led id.
	 * @return The current intensity. 
	 */
	public static native int getLedIntensityNative(int id);
}
