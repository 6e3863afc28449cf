package ej.microui.event.generator;

import ej.microui.event.Event;

/**
 * Used to manage events sent by a keypad, that is a keyboard with a reduced set of keys where each key holds several
 * characters.
 * <p>
 * The keypad works in one of these modes:
 * <ul>
 * <li>{@link #ALPHA}: alphanumeric.</li>
 * <li>{@link #NUM}: numeric.</li>
 * <li>{@link #CAP}: capital letters or a specific layout (depending on language).</li>
 * <li>{@link #CAP1}: capital mode for the next key only; once a key has been sent, the mode becomes
 * {@link #CAP1USED}.</li>
 * </ul>
 */
public abstract class Keypad extends Keyboard {

	/**
	 * Specify that the current key has been validated.
	 * <p>
	 * A validated key is a key already considered as significant by the decoding algorithm.
	 *
	 */
	public static final int KEY_VALIDATED = 8;

	/**
	 * Specify that keypad is working in alphabetic mode.
	 */
	public static final int ALPHA = 0;

	/**
	 * Specify that keypad is working in numeric mode.
	 */
	public static final int NUM = 1;

	/**
	 * Specify that keypad is working in capital letters mode or in a specific layout (depending on language).
	 */
	public static final int CAP = 2;

	/**
	 * Capital mode for the next key. Once a key has been sent in this mode, the mode becomes {@link #CAP1USED}.
	 *
	 */
	public static final int CAP1 = 3;

	/** Number of keys of a 12 keys keypad. */
	static protected final int KEYPAD12 = 12;

	/**
	 * A key has been sent while in {@link #CAP1} mode. {@link #getMode()} reports this mode as {@link #CAP}.
	 */
	public static final int CAP1USED = 4;

	/** Default duration for 2 keys to be considered as the same */
	static protected final int DEFAULT_DELAY = 750;

	/** Mode of the keypad: ALPHA, NUM, CAP, CAP1 or CAP1USED */
	protected int mode = ALPHA;

	/** duration for 2 keys to be considered as the same */
	protected int delay = DEFAULT_DELAY;

	/**
	 * Prepare a keypad.
	 *
	 * @param bufferSize
	 *            the size given to the {@link Keyboard}.
	 *
	 * @see #setDelay(int)
	 * @see #setMode(int)
	 */
	public Keypad(int bufferSize) {
		// The buffer size is passed on to Keyboard unchanged.
		super(bufferSize);
	}

	@Override
	public int getEventType() {
		return Event.KEYPAD;
	}

	/**
	 * Set the maximum interval of time between a KEY_PRESSED and a KEY_RELEASED events to consider both action is for
	 * the same letter (short mode).
	 *
	 * @param d
	 *            the delay.
	 * @throws IllegalArgumentException
	 *             if the delay is not at least 1.
	 */
	public void setDelay(int d) {
		// A delay of 0 or less is rejected so that the interval for treating two presses as the
		// same key is always positive.
		if (d <= 0) {
			throw new IllegalArgumentException();
		}
		this.delay = d;
	}

	/**
	 * Gets the maximum interval of time between a KEY_PRESSED and a KEY_RELEASED events to consider both action is for
	 * the same letter (short mode).
	 *
	 * @return the delay.
	 */
	public int getDelay() {
		return this.delay;
	}

	/**
	 * Changes the keypad mode: {@link #ALPHA}, {@link #NUM} , {@link #CAP} or {@link #CAP1}.
	 *
	 * @param mode
	 *            the new mode to use.
	 * @throws IllegalArgumentException
	 *             if the <code>mode</code> parameter is none of {@link #ALPHA}, {@link #NUM}, {@link #CAP} or
	 *             {@link #CAP1}.
	 */
	public void setMode(int mode) {
		// CAP1USED cannot be set directly; it is reached only by sending a key while in CAP1 mode.
		if (mode != ALPHA && mode != NUM && mode != CAP && mode != CAP1) {
			throw new IllegalArgumentException();
		}
		this.mode = mode;
	}

	/**
	 * Gets the keypad mode: {@link #ALPHA}, {@link #NUM}, {@link #CAP} or {@link #CAP1}.
	 *
	 * @return the current mode.
	 */
	public int getMode() {
		// Once a key has been sent in CAP1 mode, the mode is reported as CAP.
		if (this.mode == CAP1USED) {
			return CAP;
		}
		return this.mode;
	}

	/**
	 * Set the language of the keypad.
	 *
	 * @param language
	 *            the new language.
	 */
	abstract public void setLanguage(String language);

	/**
	 * Gets the current language of the keypad.
	 *
	 * @return the language set.
	 */
	abstract public String getLanguage();

	/**
	 * Get the list of all supported languages.
	 *
	 * @return the names for all languages that are supported by the generator.
	 */
	abstract public String[] getSupportedLanguages();

	/**
	 * Gets the characters assigned to a key.
	 *
	 * @param key
	 *            the key manipulated.
	 * @return the characters assigned to the key.
	 */
	abstract public char[] getAssignment(char key);

	/**
	 * Sends a key event. A key sent while the keypad is in {@link #CAP1} mode switches the mode to
	 * {@link #CAP1USED}.
	 *
	 * @param type
	 *            the event generated.
	 * @param key
	 *            the character assigned.
	 *
	 * @see Keyboard#send(int, char)
	 */
	@Override
	public void send(int type, char key) {
		// Mark CAP1 as used once a key has been sent in this mode.
		if (this.mode == CAP1) {
			// Whatever the type, this changes the mode before the key is forwarded to
			// Keyboard.send.
			this.mode = CAP1USED;
		}
		super.send(type, key);
	}

}
