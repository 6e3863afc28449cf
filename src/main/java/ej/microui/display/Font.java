package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microui.io.DisplayFontKF;
import com.fenreren.tools.ArrayTools;
import com.fenreren.tools.BitFieldHelper;

import ej.bon.Immortals;
import ej.error.Message;
import ej.lang.ResourceManager;
import ej.microui.Immortal;
import ej.microui.ImmortalArrayAction;
import ej.microui.MicroUI;
import ej.microui.MicroUIConstants;
import ej.microui.MicroUIProperties;
import ej.microui.err.MicroUIErrorMessages;

import java.io.IOException;
import java.util.ArrayList;

/**
 *<p>
 * The <code>Font</code> class represents fonts and their metrics.
 * <p>
 * The font creation is based on the user fonts and system fonts
 * defined in the microUI properties.
 * <p>
 * Once created a font does not change, except for the scaling ratios.
 * <p>
 * {@link #getDefaultFont()} returns the default font (for drawing String).
 * <p>
 * {@link #getAllFonts()} returns all the fonts known by the microUI.
 * <p>
 * {@link #getFont(int identifier, int height, int style)} provides a font that suits the arguments. 
 * <p>
 * A font String property contains the paths of the microUI font parts to include separated by {@value #USER_FONT_SEPARATOR}.<br>
 * For example:
 *
 * <pre>
 * ej.microui.user.fonts=\
 *    /file/copy/FixedWidthTitle24:\
 *    /file/copy/Tahoma-13-compressed:\
 *    /file/copy/Verdana-08:\
 *    /file/copy/Verdana-08-bold:\
 *    /file/copy/Verdana-08-bold-italic:\
 *    /file/copy/Verdana-08-italic:\
 *    /file/copy/courierBold14:\
 *    /file/copy/courierItalic14:\
  * </pre>
 *
 * @see MicroUIProperties
 */
public class Font {
	/**
	 * Plain font style constant. This style constant is used with font
	 * selection to indicate a font that is neither bold, italic, nor
	 * underlined.
	 */
	public static final int STYLE_PLAIN = 0;

	/**
	 * Bold font style constant. This style constant is used with font selection
	 * to represent a bold style.
	 */
	public static final int STYLE_BOLD = 1 << 0;

	/**
	 * Italic font style constant. This style constant is used with font
	 * selection to represent an italic style.
	 */
	public static final int STYLE_ITALIC = 1 << 1;

	/**
	 * Underlined font style constant. This style constant is used with font
	 * selection to represent an underlined style.
	 */
	public static final int STYLE_UNDERLINED = 1 << 2;

	/**
	 * Font will be resized in the font initial height proportions if it is
	 * different from the font height given when calling
	 * {@link Font#getFont(int, int, int)}.
	 * <p>
	 * Use this style with caution: if you ask for a 8 pixels high font and the
	 * smallest is the 12 pixels, the ratios will be 2/3 and the characters
	 * will be drawn smaller.
	 */
	public static final int STYLE_RESIZED = 1 << 3;

	/**
	 * Character script identifier.
	 */
	public static final int ARABIC = 1;

	/**
	 * Character script identifier.
	 */
	public static final int ARMENIAN = 2;

	/**
	 * Character script identifier.
	 */
	public static final int BALINESE = 3;

	/**
	 * Character script identifier.
	 */
	public static final int BENGALI = 4;

	/**
	 * Character script identifier.
	 */
	public static final int BOPOMOFO = 5;

	/**
	 * Character script identifier.
	 */
	public static final int BRAILLE = 6;

	/**
	 * Character script identifier.
	 */
	public static final int BUGINESE = 7;

	/**
	 * Character script identifier.
	 */
	public static final int BUHID = 8;

	/**
	 * Character script identifier.
	 */
	public static final int CANADIAN_ABORIGINAL = 9;

	/**
	 * Character script identifier.
	 */
	public static final int CHEROKEE = 10;

	/**
	 * Character script identifier.
	 */
	public static final int COPTIC = 11;

	/**
	 * Character script identifier.
	 */
	public static final int CYRILLIC = 14;

	/**
	 * Character script identifier.
	 */
	public static final int DEVANAGARI = 16;

	/**
	 * Character script identifier.
	 */
	public static final int ETHIOPIC = 17;

	/**
	 * Character script identifier.
	 */
	public static final int GEORGIAN = 18;

	/**
	 * Character script identifier.
	 */
	public static final int GLAGOLITIC = 19;

	/**
	 * Character script identifier.
	 */
	public static final int GREEK = 21;

	/**
	 * Character script identifier.
	 */
	public static final int GUJARATI = 22;

	/**
	 * Character script identifier.
	 */
	public static final int GURMUKHI = 23;

	/**
	 * Character script identifier.
	 */
	public static final int HAN = 24;

	/**
	 * Character script identifier.
	 */
	public static final int HANGUL = 25;

	/**
	 * Character script identifier.
	 */
	public static final int HANUNOO = 26;

	/**
	 * Character script identifier.
	 */
	public static final int HEBREW = 27;

	/**
	 * Character script identifier.
	 */
	public static final int HIRAGANA = 28;

	/**
	 * Character script identifier.
	 */
	public static final int KANNADA = 29;

	/**
	 * Character script identifier.
	 */
	public static final int KATAKANA = 30;

	/**
	 * Character script identifier.
	 */
	public static final int KHMER = 32;

	/**
	 * Character script identifier.
	 */
	public static final int LAO = 33;

	/**
	 * Character script identifier.
	 */
	public static final int LATIN = 34;

	/**
	 * Character script identifier.
	 */
	public static final int LIMBU = 35;

	/**
	 * Character script identifier.
	 */
	public static final int MALAYALAM = 36;

	/**
	 * Character script identifier.
	 */
	public static final int MONGOLIAN = 37;

	/**
	 * Character script identifier.
	 */
	public static final int MYANMAR = 38;

	/**
	 * Character script identifier.
	 */
	public static final int NEW_TAI_LUE = 39;

	/**
	 * Character script identifier.
	 */
	public static final int NKO = 40;

	/**
	 * Character script identifier.
	 */
	public static final int OGHAM = 41;

	/**
	 * Character script identifier.
	 */
	public static final int ORIYA = 42;

	/**
	 * Character script identifier.
	 */
	public static final int PHAGS_PA = 44;

	/**
	 * Character script identifier.
	 */
	public static final int RUNIC = 46;

	/**
	 * Character script identifier.
	 */
	public static final int SINHALA = 48;

	/**
	 * Character script identifier.
	 */
	public static final int SYLOTI_NAGRI = 49;

	/**
	 * Character script identifier.
	 */
	public static final int SYRIAC = 50;

	/**
	 * Character script identifier.
	 */
	public static final int TAGALOG = 51;

	/**
	 * Character script identifier.
	 */
	public static final int TAGBANWA = 52;

	/**
	 * Character script identifier.
	 */
	public static final int TAI_LE = 53;

	/**
	 * Character script identifier.
	 */
	public static final int TAMIL = 54;

	/**
	 * Character script identifier.
	 */
	public static final int TELUGU = 55;

	/**
	 * Character script identifier.
	 */
	public static final int THAANA = 56;

	/**
	 * Character script identifier.
	 */
	public static final int THAI = 57;

	/**
	 * Character script identifier.
	 */
	public static final int TIBETAN = 58;

	/**
	 * Character script identifier.
	 */
	public static final int TIFINAGH = 59;

	/**
	 * Character script identifier.
	 */
	public static final int YI = 61;

	/**
	 * Character script identifier.
	 */
	public static final int COMMON = 62;

	/**
	 * Character script identifier.
	 */
	public static final int INHERITED = 63;

	/**
	 * Character script identifier.
	 */
	public static final int SUNDANESE = 64;

	/**
	 * Character script identifier.
	 */
	public static final int LEPCHA = 65;

	/**
	 * Character script identifier.
	 */
	public static final int OL_CHIKI = 66;

	/**
	 * Character script identifier.
	 */
	public static final int VAI = 67;

	/**
	 * Character script identifier.
	 */
	public static final int SAURASHTRA = 68;

	/**
	 * Character script identifier.
	 */
	public static final int KAYAH_LI = 69;

	/**
	 * Character script identifier.
	 */
	public static final int REJANG = 70;

	/**
	 * Character script identifier.
	 */
	public static final int CHAM = 71;

	/**
	 * Character script identifier.
	 */
	public static final int TAI_THAM = 72;

	/**
	 * Character script identifier.
	 */
	public static final int TAI_VIET = 73;

	/**
	 * Character script identifier.
	 */
	public static final int SAMARITAN = 74;

	/**
	 * Character script identifier.
	 */
	public static final int LISU = 75;

	/**
	 * Character script identifier.
	 */
	public static final int BAMUM = 76;

	/**
	 * Character script identifier.
	 */
	public static final int JAVANESE = 77;

	/**
	 * Character script identifier.
	 */
	public static final int MEETEI_MAYEK = 78;

	/**
	 * Character script identifier.
	 */
	public static final int BATAK = 79;

	/**
	 * Character script identifier.
	 */
	public static final int MANDAIC = 80;

	/**
	 * Indicates the ID of the font.
	 */
	private static final int FONT_ID_MASK = 0xFF000000;
	/**
	 * Matches FONT_ID_MASK: the font id sits in bits 24-31 of the attributes.
	 */
	private static final int FONT_ID_SHIFT = 24;
	
	/**
	 * Indicates the styles of the font.
	 */
	private static final int FONT_STYLES_SHIFT = 4;
	/**
	 * Styles occupy bits 4-7 of the native word, filters bits 0-3.
	 */
	private static final int FONT_STYLES_MASK = 0xF0;

	/**
	 * Indicates the style <b>filters</b> of the font.
	 */
	private static final int FONT_FILTER_SHIFT = 0;
	private static final int FONT_FILTER_MASK = 0xF;

	/**
	 * Indicates the monospaced flag of the font.
	 */
	private static final int FONT_MONO_MASK = 0x1 << 8;
	
	/**
	 * Indicates if bold should be applied.
	 */
	private static final int FONT_MASK_BOLD = 0x1;

	/**
	 * Indicates if italic should be applied.
	 */
	private static final int FONT_MASK_ITALIC = 0x1 << 1;

	/**
	 * Indicates if underline should be applied.
	 */
	private static final int FONT_MASK_UNDERLINED = 0x1 << 2;

	/**
	 * Key for user fonts property.
	 */
	public static final String MICROUI_USERFONTS = "ej.microui.user.fonts";

	/**
	 * The user fonts separator in the property value.
	 */
	public static final char USER_FONT_SEPARATOR = ':';

	/*
	 * Describes the identifier that is associated with the returned array.
	 */
	static final int ARRAY_IDENTIFIER = 0;

	/*
	 * Describes the descriptor that is associated with the returned array.
	 */
	private static final int ARRAY_DESCRIPTOR = 1;

	/*
	 * Describes whether the font is a monospaced font.
	 */
	private static final int FLAGS_MONOSPACE = 0x1;

	/*
	 * Describes the origin of the font (external if true or internal if false).
	 */
	private static final int FLAGS_EXTERNAL = 0x1 << 1;

	/**
	 * The style of this Font.
	 */
	private final int style;

	/**
	 * Contains the data retrieved from the display fonts.
	 */
	private final DisplayFontsData data;

	/**
	 * The system font id (highest byte) and the applied styles (lowest bits).
	 */
	private final int systemFontAttributes;

	/**
	 * The initial proportional x-ratio for drawing string and char.
	 *
	 * @see Graphics#drawChar(char,int,int,int)
	 * @see Graphics#drawString(String,int,int,int)
	 */
	private float xInitialRatio;

	/**
	 * The initial proportional y-ratio for drawing string and char.
	 *
	 * @see Graphics#drawChar(char,int,int,int)
	 * @see Graphics#drawString(String,int,int,int)
	 */
	private float yInitialRatio;
	
	/**
	 * The proportional x-ratio for drawing string and char.
	 *
	 * @see Graphics#drawChar(char,int,int,int)
	 * @see Graphics#drawString(String,int,int,int)
	 */
	private float xRatio;

	/**
	 * The proportional y-ratio for drawing string and char.
	 *
	 * @see Graphics#drawChar(char,int,int,int)
	 * @see Graphics#drawString(String,int,int,int)
	 */
	private float yRatio;

	/**
	 * The index of the default font.
	 */
	private static int defaultFontIndex;

	/**
	 * The array of all fonts.
	 */
	private static Font Fonts[];

	/**
	 * Package-private constructor creating a font without data.
	 */
	Font() {
		// Methods that read data, such as getHeight or getIdentifiers, need a font built with
		// data; this one has none.
		this(0, 0, 0, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality and hash use only systemFontAttributes: the id byte plus the filtered style
		// bits. Copies with different ratios compare equal.
		if (obj instanceof Font)
			return this.getFontSystemAttributes() == ((Font) obj).getFontSystemAttributes();
		else
			return false;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return this.getFontSystemAttributes();
	}

	/**
	 * Gets the font's identifiers providing the state of characters contained
	 * in a font.
	 * 
	 * @return the array of identifiers.
	 */
	public int[] getIdentifiers() {
		return this.data.identifiers;
	}

	/**
	 * Indicates whether or not a font has the passed identifier or not.
	 * <p>
	 * If the font has at least one of the passed identifier, it must return
	 * <code>true</code>.
	 * 
	 * @param identifier
	 *            the identifier to test.
	 * 
	 * @return <code>true</code> if the passed identifier is is supported by the
	 *         current font, <code>false</code> otherwise.
	 * 
	 * @see #getFont(int, int, int)
	 */
	public boolean isIdentifierSupported(int identifier) {
		int[] identifiers = this.getIdentifiers();
		for (int i = identifiers.length; --i >= 0;) {
			if (identifiers[i] == identifier)
				return true;
		}
		return false;
	}

	/**
	 * Gets the style of this <code>Font</code>. The style can be
	 * {@link #STYLE_PLAIN} or a bitwise combination of {@link #STYLE_BOLD},
	 * {@link #STYLE_ITALIC} and {@link #STYLE_UNDERLINED}.
	 * 
	 * @return the style of this <code>Font</code>
	 * 
	 * @see #isBold
	 * @see #isItalic
	 * @see #isPlain
	 */
	public int getStyle() {
		// The 0x7 mask keeps bold, italic and underlined only.
		return (this.style & 0x7);
	}

	/**
	 * Get the descriptor of this font which explains the type of the font.
	 * 
	 * @return the descriptor of this font.
	 */
	public String getDescriptor() {
		return this.data.descriptor;
	}

	/**
	 * Returns whether or not this <code>Font</code> object's style consists of
	 * {@link #STYLE_PLAIN}.
	 * 
	 * @return <code>true</code> if this <code>Font</code> has a plain style;
	 *         <code>false</code> otherwise.
	 * @see #STYLE_PLAIN
	 * 
	 */
	public boolean isPlain() {
		return (this.style & 0x7) == 0;
	}

	/**
	 * Returns whether or not this font has the style {@link #STYLE_BOLD}.
	 * 
	 * @return <code>true</code>if this font has style <code>STYLE_BOLD</code>;
	 *         <code>false</code> otherwise.
	 * @see #STYLE_BOLD
	 */
	public boolean isBold() {
		return (this.style & FONT_MASK_BOLD) != 0;
	}

	/**
	 * Returns whether or not this font has the style {@link #STYLE_ITALIC}.
	 * 
	 * @return <code>true</code> if this font has the style
	 *         <code>STYLE_ITALIC</code>; <code>false</code> otherwise.
	 * @see #STYLE_ITALIC
	 */
	public boolean isItalic() {
		return (this.style & FONT_MASK_ITALIC) != 0;
	}

	/**
	 * Returns whether or not this font has the style {@link #STYLE_UNDERLINED}.
	 * 
	 * @return <code>true</code> if this font has the style
	 *         <code>STYLE_UNDERLINED</code>; <code>false</code> otherwise.
	 * @see #STYLE_UNDERLINED
	 */
	public boolean isUnderlined() {
		return (this.style & FONT_MASK_UNDERLINED) != 0;
	}

	/**
	 * Returns whether or not this font is a fixed width font.
	 * 
	 * @return <code>true</code> if this font is a fixed width font;
	 *         <code>false</code> otherwise.
	 */
	public boolean isMonospaced() {
		return BitFieldHelper.getBooleanProperty(this.data.flags, FLAGS_MONOSPACE);
	}

	/**
	 * Returns the advance width of the specified character in this
	 * <code>Font</code>. The advance is the distance from the leftmost point to
	 * the rightmost point on the string's baseline.
	 * 
	 * @param ch
	 *            the character to be measured
	 * 
	 * @return the advance width of the character in the font
	 */
	public int charWidth(char ch) {
		// The shared one-char buffer is locked so another thread cannot overwrite slot 0 between
		// the write and the native read.
		char[] charsWidth = Immortal.Chars;
		synchronized (charsWidth) {
			charsWidth[0] = ch;
			return checkFontRuntimeError(NSystemDisplay.charsWidth(this.systemFontAttributes, charsWidth, 0, 1));
		}
	}

	/**
	 * Returns the total advance width for showing the specified array of
	 * characters in this <code>Font</code>. This is the distance from the
	 * leftmost point to the rightmost point on the string's baseline.
	 * 
	 * @param ch
	 *            the characters to be measured
	 * @param offset
	 *            the starting offset of the characters in the array
	 * @param length
	 *            the number of characters to be measured
	 * 
	 * @return The width of the characters.
	 * @exception NullPointerException
	 *                if <code>ch</code> is <code>null</code>.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if the <code>offset</code> and <code>length</code> index
	 *                parts of the characters are not valid in the array
	 *                argument.
	 */
	public int charsWidth(final char[] ch, final int offset, final int length) {
		if (ch == null) {
			throw new NullPointerException();
		}

		// Bounds are checked before any native access, so a bad range fails with
		// ArrayIndexOutOfBoundsException.
		ArrayTools.checkArrayBounds(ch.length, offset, length);
		// The native measure reads the array directly only when it is immortal. A zero length
		// returns 0 without a native call.
		if (Immortals.isImmortal(ch)) {
			if (length > 0) {
				return checkFontRuntimeError(NSystemDisplay.charsWidth(this.systemFontAttributes, ch, offset, length));
			} else {
				return 0;
			}
		} else {
			// Otherwise the chars go through Immortal.useArray. The action measures dataLength
			// chars from index 0 of data and adds them to the width it gets, starting from the 0
			// passed here.
			return Immortal.useArray(ch, offset, length, 0, new ImmortalArrayAction() {
				@Override
				public int action(char[] data, int dataLength, int srcOffset, int srcLength, int width) {
					return width + checkFontRuntimeError(NSystemDisplay.charsWidth(systemFontAttributes, data, 0, dataLength));
				}
			});
		}
	}

	/**
	 * Returns the total advance width for showing the specified
	 * <code>String</code>. The advance is the distance from the leftmost point
	 * to the rightmost point on the <code>String</code>'s baseline.
	 * 
	 * @param str
	 *            the <code>String</code> to be measured
	 * 
	 * @return the advance width of a <code>String</code> in this
	 *         <code>Font</code>.
	 * @exception NullPointerException
	 *                if <code>str</code> is null.
	 */
	public int stringWidth(String str) {
		// A null str fails here with NullPointerException.
		int len = str.length();
		return charsWidth(Immortal.getStringChars(str, 0, len), Immortal.getStringOffset(str), len);
	}

	/**
	 * Returns the total advance width for showing the <code>len</code>
	 * characters in <code>str</code> beginning at the specified
	 * <code>start</code> in this <code>Font</code>. The advance is the distance
	 * from the leftmost point to the rightmost point on the
	 * <code>String</code>'s baseline.
	 * 
	 * @param str
	 *            the <code>String</code> containing characters to be measured
	 * @param start
	 *            the index of the first character to measure
	 * @param len
	 *            the number of characters to measure
	 * 
	 * @return an int value representing the width of the substring when
	 *         measured.
	 * @exception NullPointerException
	 *                if str is null.
	 * @exception IndexOutOfBoundsException
	 *                if <code>start</code>, <code>len</code> does not specify a
	 *                valid range in the <code>String</code> <code>str</code>
	 *                when using the following parameters: (str, start, start +
	 *                len)
	 */
	public int substringWidth(String str, int start, int len) {
		// The ArrayIndexOutOfBoundsException from the bounds check is reported as
		// StringIndexOutOfBoundsException, an IndexOutOfBoundsException as documented.
		try {
			return charsWidth(Immortal.getStringChars(str, start, len), Immortal.getStringOffset(str) + start, len);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new StringIndexOutOfBoundsException();
		}
	}

	/**
	 * Returns the default font.
	 * 
	 * @return a <code>Font</code> which represents the default font.
	 * @exception IllegalStateException
	 *                could not create the font.
	 */
	public static Font getDefaultFont() throws IllegalStateException {
		Font[] loaded = getFonts();
		// Returns null, not an exception, when no font was loaded. The copy keeps ratio changes
		// off the loaded entry.
		if (loaded == null || loaded.length == 0) {
			return null;
		}
		return new Font(loaded[Font.defaultFontIndex]);
	}

	/**
	 * Returns an array of all the available Fonts. Note: the returned fonts
	 * are copies of the loaded fonts.
	 * 
	 * @return an array of all the Fonts.
	 * @exception IllegalStateException
	 *                could not create the font.
	 */
	public static Font[] getAllFonts() throws IllegalStateException {
		// Each entry is copied, so callers changing ratios leave the loaded fonts unchanged.
		Font[] loaded = getFonts();
		Font[] result = new Font[loaded.length];
		System.arraycopy(loaded, 0, result, 0, result.length);
		for (int i = -1; ++i < result.length;) {
			result[i] = new Font(result[i]);
		}
		return result;
	}

	/**
	 * Gets a Font which contains the specified <code>identifier</code>, the
	 * closest fitting <code>height</code> and a <code>style</code> that matches
	 * with the registered <code>font filters</code>.
	 * <p>
	 * Use the following priority:
	 * <ol>
	 * <li>Find at least a font with the <code>identifier</code> using the method
	 * {@link #isIdentifierSupported(int)}. If this font does not exist, the default font is set.</li>
	 * <li>Find the font with an height close to <code>height</code>. If this
	 * font does not exist, the default font is set.</li>
	 * <li>Find the font with an style that matches one of the specified
	 * <code>style</code>.</li>
	 * </ol>
	 * If the height of the found font is different from the requested one and
	 * <code>style</code> contains {@link #STYLE_RESIZED}, the
	 * instantiated font is resized thanks to its initial ratios.
	 * <p>
	 * Note: If a font filter is set on a style not contained in the font, the
	 * style will be changed for that style.
	 * <p>
	 * Note : Even if the returned font is equal which has been found according to
	 * the method <code>equals</code> (see {@link Font#equals}), two different objects may be
	 * returned.
	 * 
	 * @param identifier
	 *            The identifier used to load font.
	 * @param height
	 *            The desired height of font.
	 * @param style
	 *            The desired style of font.
	 * 
	 * @return The font which respect as much as possible previous parameters.
	 * @exception IllegalStateException
	 *                could not create the requested font.
	 */
	public static Font getFont(int identifier, int height, int style) throws IllegalStateException {
		Font[] loaded = getFonts();
		if (loaded == null || loaded.length == 0) {
			return null;
		}

		// The selected font is copied so the ratio changes below never alter a shared loaded font.
		Font result = new Font(getFont(loaded, identifier, height, style));

		// Update dimensions
		int finalHeight = result.getHeight();
		// Applied only when resizing is asked for and the found height differs. Example: request
		// 8, found 12, gives 8 / 12.0 ≈ 0.667 on both axes. The initial ratios are set too, so
		// resetRatios returns to this scale rather than to 1.
		if (((style & STYLE_RESIZED) != 0) && (finalHeight != height)) {
			float stretchValue = height / (float) finalHeight;
			result.xInitialRatio = stretchValue;
			result.yInitialRatio = stretchValue;
			result.setRatios(stretchValue, stretchValue);
		}
		return result;
	}

	/**
	 * Returns the first font that fits to the arguments.
	 * 
	 * @param loaded
	 *            All loaded fonts.
	 * @param identifier
	 *            The char identifier to respect.
	 * @param height
	 *            The desired height as close as possible.
	 * @param style
	 *            The desired style as close as possible.
	 * 
	 * @return the adapted font.
	 */
	private static Font getFont(Font[] loaded, int identifier, int height, int style) {
		// Every loaded font starts eligible. nbOkFontsForIdentifier must be decremented exactly
		// once each time a flag is cleared, because the early returns rely on it.
		int nbFonts = loaded.length;
		boolean[] identifierOK = new boolean[nbFonts];
		int lastOkFontIndex = -1;
		int nbOkFontsForIdentifier = nbFonts;
		for (int i = nbFonts; --i >= 0;) {
			identifierOK[i] = true;
		}

		// Remove fonts that do not offer the 'identifier'
		for (int i = nbFonts; --i >= 0;) {
			Font font = loaded[i];
			if (!font.isIdentifierSupported(identifier)) {
				identifierOK[i] = false;
				nbOkFontsForIdentifier--;
			} else {
				// The loops run downward, so lastOkFontIndex ends on the lowest eligible index.
				// When exactly one font is left, it is that font.
				lastOkFontIndex = i;
			}
		}
		// No font supports the identifier, so the default font is used whatever height and style
		// were asked for.
		if (nbOkFontsForIdentifier == 0) {
			return getDefaultFont();
		}
		if (nbOkFontsForIdentifier == 1) {
			return loaded[lastOkFontIndex];
		}

		// All fonts with 'identifier': find the min height difference and
		// remove the fonts that do not have it
		int minHeightDiff = Integer.MAX_VALUE;
		for (int i = nbFonts; --i >= 0;) {
			if (identifierOK[i]) {
				int fh = loaded[i].getHeight();
				int diff = Math.abs(fh - height);
				minHeightDiff = Math.min(minHeightDiff, diff);
			}
		}
		// Second pass drops fonts whose distance is not the minimum. lastOkFontIndex again ends on
		// the lowest surviving index.
		for (int i = nbFonts; --i >= 0;) {
			if (identifierOK[i]) {
				Font font = loaded[i];
				int fh = font.getHeight();
				int diff = Math.abs(fh - height);
				if (diff != minHeightDiff) {
					// Does not contain height -> remove.
					identifierOK[i] = false;
					nbOkFontsForIdentifier--;
				} else {
					// Contains height.
					lastOkFontIndex = i;
				}
			}
		}

		// All fonts with 'identifier' and min height difference: find the most
		// similar style
		if (nbOkFontsForIdentifier == 0) {
			return getDefaultFont();
		}
		if (nbOkFontsForIdentifier == 1) {
			return loaded[lastOkFontIndex];
		}
		
		// Only the three style bits take part in matching. STYLE_RESIZED is ignored here.
		boolean needBold = (style & STYLE_BOLD) != 0;
		boolean needItalic = (style & STYLE_ITALIC) != 0;
		boolean needUnderline = (style & STYLE_UNDERLINED) != 0;
		boolean needPlain = !needBold && !needItalic && !needUnderline;

		int bestScore = -1;
		int bestScoreIndex = -1;
		for (int i = nbFonts; --i >= 0;) {
			if (identifierOK[i]) {
				Font font = loaded[i];
				int fontStyle = font.style;
				boolean fontHasBold = (fontStyle & STYLE_BOLD) != 0;
				boolean fontHasItalic = (fontStyle & STYLE_ITALIC) != 0;
				boolean fontHasUnderline = (fontStyle & STYLE_UNDERLINED) != 0;
				boolean fontIsPlain = !fontHasBold && !fontHasItalic && !fontHasUnderline;

				// Scoring: a plain request matched by a plain font scores 3. Otherwise each of
				// bold, italic and underlined that agrees adds 1, so the maximum is 3. Example: a
				// bold request against a bold+italic font scores 2 (bold and underline agree).
				int score = 0;
				if (needPlain && fontIsPlain) {
					score = 3;
				} else {
					if (needItalic == fontHasItalic) {
						score++;
					}
					if (needBold == fontHasBold) {
						score++;
					}
					if (needUnderline == fontHasUnderline) {
						score++;
					}
				}
				// The score is 0 only when all three bits disagree, for example a bold request
				// against an italic+underlined font. Such fonts are dropped.
				if (score <= 0) {
					identifierOK[i] = false;
					nbOkFontsForIdentifier--;
				} else {
					// Single pass that keeps the best candidate so far. A higher score removes the
					// previous best and a lower score removes the current font. An equal score
					// leaves both eligible and keeps bestScoreIndex on the one met first. The scan
					// runs downward, so among equal best scores the font with the highest index
					// wins.
					if (bestScoreIndex != -1) {
						if (score > bestScore) {
							// remove previous
							identifierOK[bestScoreIndex] = false;
							nbOkFontsForIdentifier--;
							bestScoreIndex = i;
							bestScore = score;
						} else if (score < bestScore) {
							// remove current
							identifierOK[i] = false;
							nbOkFontsForIdentifier--;
						}
					} else {
						bestScoreIndex = i;
						bestScore = score;
					}
				}
			}
		}

		// All fonts with 'identifier' and min height difference: still some
		// fonts equivalent
		if (nbOkFontsForIdentifier == 0) {
			// Reached only when every candidate scored 0. It falls back to the lowest-index font
			// in the closest-height group.
			return loaded[lastOkFontIndex];
		}
		if (nbOkFontsForIdentifier == 1) {
			return loaded[bestScoreIndex];
		}
		// Whether one or several equivalent fonts remain, the best-scored index is returned.
		return loaded[bestScoreIndex];
	}

	/**
	 * Sets the x and y ratio for drawing String.
	 * 
	 * @param xRatio
	 *            real > 0, set to 1.0 by default.
	 * @param yRatio
	 *            real > 0, set to 1.0 by default.
	 * @see Graphics#drawChar(char,int,int,int)
	 * @see Graphics#drawString(String,int,int,int)
	 */
	public void setRatios(float xRatio, float yRatio) {
		// Values are stored without any check.
		this.xRatio = xRatio;
		this.yRatio = yRatio;
	}

	/**
	 * Gets the x-ratio for drawing String.
	 * 
	 * @see #setRatios(float, float)
	 * @return the x-ratio.
	 */
	public float getXRatio() {
		return this.xRatio;
	}

	/**
	 * Gets the y-ratio for drawing String.
	 * 
	 * @see #setRatios(float, float)
	 * @return the y-ratio.
	 */
	public float getYRatio() {
		return this.yRatio;
	}

	/**
	 * Sets current xRatio and yRatio using the initial ratios
	 */
	public void resetRatios() {
		// The initial ratios are 1 except for resized fonts returned by getFont.
		this.xRatio = this.xInitialRatio;
		this.yRatio = this.yInitialRatio;
	}

	/**
	 * Gets the standard height of a line of text in this font.
	 * 
	 * @return the height of this <code>Font</code>.
	 */
	public int getHeight() {
		return this.data.height;
	}

	/**
	 * Gets the baseline position of the font relatively to the top of its
	 * height.
	 * 
	 * @return the baseline position of this <code>Font</code>.
	 */
	public int getBaselinePosition() {
		return this.data.baseline;
	}

	/**
	 * @return Returns the systemFontAttributes.
	 */
	public int getFontSystemAttributes() {
		return this.systemFontAttributes;
	}

	/**
	 * Sets the default font.
	 * 
	 * @param font
	 *            to set as the default font.
	 * @exception IllegalArgumentException
	 *                if <code>font</code> is not a system loaded font.
	 * @exception NullPointerException
	 *                if <code>font</code> is <code>null</code>
	 * @exception IllegalStateException
	 *                could not create the fonts.
	 */
	public static void setDefaultFont(Font font) throws IllegalStateException {
		// Fonts are loaded before the null check, so a null argument can still trigger loading.
		Font[] loaded = getFonts();
		if (font == null) {
			throw new NullPointerException();
		}
		for (int i = loaded.length; --i >= 0;) {
			// A loaded font matches itself and the copies of it returned by getDefaultFont,
			// getAllFonts and getFont, which share its data and style.
			if (loaded[i].data == font.data && loaded[i].style == font.style) {
				Font.defaultFontIndex = i;
				return;
			}
		}
		throw new IllegalArgumentException();
	}

	/**
	 * @return whether or not the font is an external font.
	 */
	public boolean isExternal() {
		return BitFieldHelper.getBooleanProperty(this.data.flags, FLAGS_EXTERNAL);
	}

	/**
	 * Gets all declared fonts.
	 * 
	 * @return the font's array.
	 * @exception IllegalStateException
	 *                could not create the fonts.
	 */
	private synchronized static Font[] getFonts() {
		// The static synchronized method locks Font.class, so concurrent first calls load the
		// fonts only once.
		return getFontsInternal();
	}

	/**
	 * @return all declared fonts (requires synchronization).
	 * @exception IllegalStateException
	 *                could not create the fonts.
	 */
	public static Font[] getFontsInternal() {
		// Lazy initialization, done once. An empty result is still a non-null array, so loading is
		// not retried. Callers must hold the Font class lock, as getFonts does.
		if (Font.Fonts == null) {
			Font.Fonts = DisplayFontKF.initializeDisplayFonts();
		}
		return Font.Fonts;
	}

	/**
	 * Creates a font from the given attributes, style, filters and data. The
	 * styles kept in the system attributes are the given style restricted to
	 * the filters.
	 * 
	 * @param fontAttributes
	 *            the font attributes.
	 * @param style
	 *            the style attributes.
	 * @param filters
	 *            the filters.
	 * @param data
	 *            the relative data (if any).
	 */
	private Font(int fontAttributes, int style, int filters, DisplayFontsData data) {
		// The full requested style is kept in style. Only the style bits that also have a filter
		// go into systemFontAttributes. Example: id 3, bold+italic, bold filter gives 0x03000001.
		this.style = style;
		style = (style & filters);
		this.systemFontAttributes = fontAttributes | (style & 0x7);
		this.data = data;
		this.xInitialRatio = 1;
		this.yInitialRatio = 1;
		// A new font starts at scale 1 on both axes.
		resetRatios();
	}

	/**
	 * Creates copy of given font
	 * @param font
	 *            The font to copy.
	 */
	private Font(Font font) {
		// The copy shares data and takes the initial ratios. Current ratios are not copied; they
		// are reset to the initial ones.
		this.style = font.style;
		this.systemFontAttributes = font.systemFontAttributes;
		this.data = font.data;
		this.xInitialRatio = font.xInitialRatio;
		this.yInitialRatio = font.yInitialRatio;
		resetRatios();
	}

	/**
	 * Creates the fonts array: the system fonts are added first, then the
	 * user fonts.
	 * 
	 * @param putInImmortal
	 *            whether the returned array is made immortal.
	 * @return the created fonts.
	 */
	public static Font[] initializeAllFonts(boolean putInImmortal) {

		MicroUI.checkRunning();
		ArrayList<Font> microUIFontsVect = new ArrayList<>();

		// Initiate system fonts
		String prop = MicroUIProperties.getProperty("ej.microui.system.fonts");
		// System fonts are added before user fonts. Index 0, the initial default, is therefore the
		// first system font when any exist.
		addMicroUIFonts(prop, microUIFontsVect);

		// Initiate user fonts
		prop = MicroUIProperties.getProperty(MICROUI_USERFONTS);
		addMicroUIFonts(prop, microUIFontsVect);

		// Set default font
		Font.defaultFontIndex = 0;

		Font[] result = microUIFontsVect.toArray(new Font[microUIFontsVect.size()]);
		if (putInImmortal) {
			// The array that setImmortal returns is the one kept.
			result = (Font[]) Immortals.setImmortal(result);
		}
		return result;
	}
	
	/**
	 * Loads the fonts in property and add them to the array.
	 * 
	 * @param prop
	 *            The property that contains the font name.
	 * @param microUIFontsVect
	 *            The array that receive microUI fonts.
	 */
	public static void addMicroUIFonts(String prop, ArrayList<Font> microUIFontsVect) {
		// Without FontPermission the call adds nothing and reports no error.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			try {
				sm.checkPermission(new FontPermission());
			} catch (SecurityException e) {
				return;
			}
		}
		if (prop == null) {
			return;
		}
		// A separator is appended so the last path is also cut by the loop. Example: "/a:/b"
		// becomes "/a:/b:", giving "/a" and "/b". An empty property yields no path. Empty entries
		// such as "::" reach the path overload and are skipped there.
		prop = prop.trim();
		int length = prop.length();
		if (prop.length() > 0 && prop.charAt(length - 1) != USER_FONT_SEPARATOR) {
			prop += USER_FONT_SEPARATOR;
		}
		for (int index = 0;;) {
			int sepIndex = prop.indexOf(USER_FONT_SEPARATOR, index);
			if (sepIndex == -1) {
				break;
			}
			String path = prop.substring(index, sepIndex);
			addMicroUIFonts(microUIFontsVect, path);
			index = sepIndex + 1;
		}
	}

	/**
	 * Creates a MicroEJ font from the path.
	 * 
	 * @param microUIFontsVect
	 *            The list of microui fonts that contain this one (in output).
	 * @param path
	 *            The path to the font. Must start with '/'.
	 */
	private static void addMicroUIFonts(ArrayList<Font> microUIFontsVect, String path) {
		path = path.trim();
		if (path.length() == 0) {
			return;
		}
		// A path not starting with '/' is logged and skipped; loading of the other paths
		// continues.
		if (path.charAt(0) != '/') {
			MicroUI.MicroUI
					.errorLog(new IOException(Message.at(new MicroUIErrorMessages(), 19)));
			return;
		}

		/*
		 * The shared path buffer is held while the path is copied into it and
		 * the font is loaded.
		 */
		synchronized (Immortal.Bytes) {
			boolean isExternal = false;
			// The internal font is tried first. Any negative result other than TOO_MANY_FILES
			// triggers a retry as an external font. TOO_MANY_FILES is logged by loadFont and ends
			// the attempt.
			int internalFontId = loadFont(path, isExternal);
			if (internalFontId < 0) {
				if (internalFontId != MicroUIConstants.TOO_MANY_FILES) {
					// the internal font has failed to load, try loading an
					// external one.
					isExternal = true;
					internalFontId = loadFont(path, isExternal);
				}
			}

			// Both attempts failed, so this path adds no font. The remaining paths are still
			// processed.
			if (internalFontId < 0) {
				// the last load has also failed
				return;
			}

			// The resource manager is told only after a successful load, before the style variants
			// are created.
			ResourceManager rm = ResourceManager.getResourceManager();
			if (rm != null) {
				// notify the resource manager
				rm.resourceCreated(new DisplayFontResource(internalFontId));
			}
			addMicroUIFonts(microUIFontsVect, internalFontId, isExternal);
		}
	}

	/**
	 * Loads the font located at the indicated path.
	 * 
	 * @param path
	 *            The path to font to load.
	 * @param isExternal
	 *            Should be set to <code>true</code> to load an external
	 *            resource; <code>false</code> to load an internal one.
	 * @return an integer indicating the status of loading.
	 */
	private static int loadFont(String path, boolean isExternal) {
		// An external path gets a trailing NUL character appended before being copied; an internal
		// path is copied as is. A copy failure is logged and returned as INVALID_PATH, which the
		// caller retries as external.
		int length = Immortal.copyPath(path + (isExternal ? "\0" : ""));
		if (length == -1) {
			MicroUI.MicroUI.errorLog(
					new RuntimeException(Message.at(new MicroUIErrorMessages(), 9, path)));
			return MicroUIConstants.INVALID_PATH;
		}

		// copyPath fills Immortal.Bytes from index 0. This is why the caller holds the lock on
		// that buffer across the copy and this call.
		int result = NSystemDisplay.addInternalFont(Immortal.Bytes, 0, length, isExternal);
		// INVALID_PATH is logged only for the external attempt, so an internal miss followed by an
		// external retry logs once.
		if (result == MicroUIConstants.INVALID_PATH) {
			if (isExternal) {
				MicroUI.MicroUI.errorLog(new IOException(
							Message.at(new MicroUIErrorMessages(), 10, path)));
			}
		} else if (result == MicroUIConstants.TOO_MANY_FILES) {
			MicroUI.MicroUI.errorLog(new IOException(Message.at(new MicroUIErrorMessages(), 18, path)));
		}
		return result;
	}

	/**
	 * Gets a display fonts data.
	 * 
	 * @param fontAttributes
	 *            The font attributes.
	 * @param all
	 *            The styles, filters and flags of the font.
	 * @param isExternal
	 *            whether or not the font is an external resource.
	 * @return returns a DisplayFontsData object.
	 */
	private static DisplayFontsData getDisplayFontsData(int fontAttributes, int all, boolean isExternal) {
		int flags = 0;
		// The monospace flag comes from bit 8 of the native word; the external flag comes from how
		// the font was loaded.
		flags = BitFieldHelper.setBooleanProperty(flags, (all & FONT_MONO_MASK) == FONT_MONO_MASK, FLAGS_MONOSPACE);
		flags = BitFieldHelper.setBooleanProperty(flags, isExternal, FLAGS_EXTERNAL);
		// Get identifiers from display
		int[] identifiers = getIdentifiers(fontAttributes);
		byte[] descriptor = getDescriptor(fontAttributes);
		// Returns null when either array could not be read. All variants of that font id are then
		// built with null data.
		if ((identifiers != null) && (descriptor != null)) {
			return new DisplayFontsData(fontAttributes, flags, identifiers, descriptor);
		}
		return null;
	}

	/**
	 * Gets the styles or the filters.
	 * 
	 * @param all
	 *            All styles and filters.
	 * @param mask
	 *            The style or filter mask.
	 * @param shift
	 *            The style or filter shift.
	 * @return the styles or filters contained in 'all'.
	 */
	private static int getStylesOrFilters(int all, int mask, int shift) {
		return (all & mask) >> shift;
	}

	/**
	 * Gets whether or not the styles contains the expected style.
	 * 
	 * @param styles
	 *            The styles.
	 * @param expectedStyleMask
	 *            The mask of the expected style.
	 * @return whether or not the styles contains the expected style.
	 */
	private static boolean isStyle(int styles, int expectedStyleMask) {
		return ((styles & expectedStyleMask) != 0);
	}

	/**
	 * Adds all fonts of the current identifier in the array set.
	 * 
	 * @param microUIFontsVect
	 *            The list of microui fonts that contain this one (in output).
	 * @param internalFontId
	 *            The current identifier.
	 * @param isExternal
	 *            whether or not the font is an external resource.
	 */
	private static void addMicroUIFonts(ArrayList<Font> microUIFontsVect, int internalFontId, boolean isExternal) {

		// The native word packs filters in bits 0-3, styles in bits 4-7 and the monospace flag in
		// bit 8. Example: 0x132 gives styles 3 (bold and italic), filters 2 (italic), and
		// monospace set.
		int all = NSystemDisplay.getFontStylesAndFilters(internalFontId);
		int styles = getStylesOrFilters(all, FONT_STYLES_MASK, FONT_STYLES_SHIFT);
		int filters = getStylesOrFilters(all, FONT_FILTER_MASK, FONT_FILTER_SHIFT);

		boolean hasBold = isStyle(styles, FONT_MASK_BOLD);
		boolean hasItalic = isStyle(styles, FONT_MASK_ITALIC);
		boolean hasUnderlined = isStyle(styles, FONT_MASK_UNDERLINED);

		boolean hasBoldItalicUnderlinedOnly = false;
		boolean hasItalicUnderlinedOnly = false;
		boolean hasBoldUnderlinedOnly = false;
		boolean hasBoldItalicOnly = false;

		boolean hasUnderlinedOnly = false;
		boolean hasItalicOnly = false;
		boolean hasBoldOnly = false;
		boolean hasPlainOnly = false;

		// Get the styles
		if (hasBold) {
			if (hasItalic) {
				if (hasUnderlined) {
					hasBoldItalicUnderlinedOnly = true;
				} else {
					hasBoldItalicOnly = true;
				}
			} else {
				if (hasUnderlined) {
					hasBoldUnderlinedOnly = true;
				} else {
					hasBoldOnly = true;
				}
			}
		} else {
			if (hasItalic) {
				if (hasUnderlined) {
					hasItalicUnderlinedOnly = true;
				} else {
					hasItalicOnly = true;
				}
			} else {
				if (hasUnderlined) {
					hasUnderlinedOnly = true;
				} else {
					hasPlainOnly = true;
				}
			}
		}

		// Take into account the filters
		if (isStyle(filters, FONT_MASK_BOLD)) {
			hasPlainOnly |= hasBoldOnly;
			hasItalicOnly |= hasBoldItalicOnly;
			hasUnderlinedOnly |= hasBoldUnderlinedOnly;
			hasItalicUnderlinedOnly |= hasBoldItalicUnderlinedOnly;
		}
		if (isStyle(filters, FONT_MASK_ITALIC)) {
			hasPlainOnly |= hasItalicOnly;
			hasBoldOnly |= hasBoldItalicOnly;
			hasUnderlinedOnly |= hasItalicUnderlinedOnly;
			hasBoldUnderlinedOnly |= hasBoldItalicUnderlinedOnly;
		}
		if (isStyle(filters, FONT_MASK_UNDERLINED)) {
			hasPlainOnly |= hasUnderlinedOnly;
			hasBoldOnly |= hasBoldUnderlinedOnly;
			hasItalicOnly |= hasItalicUnderlinedOnly;
			hasBoldItalicOnly |= hasBoldItalicUnderlinedOnly;
		}
		// Add fonts
		int fontAttributes = internalFontId << FONT_ID_SHIFT;
		DisplayFontsData data = getDisplayFontsData(fontAttributes, all, isExternal);
		// One Font is added per enabled combination, in this fixed order. The order fixes array
		// indices and therefore the tie-breaking in getFont.
		if (hasPlainOnly) {
			// Add plain (not mixed) font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_PLAIN, filters, data));
		}
		if (hasBoldOnly) {
			// Add bold (not mixed) font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_BOLD, filters, data));
		}
		if (hasItalicOnly) {
			// Add italic (not mixed) font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_ITALIC, filters, data));
		}
		if (hasUnderlinedOnly) {
			// Add underlined (not mixed) font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_UNDERLINED, filters, data));
		}
		if (hasBoldItalicOnly) {
			// Add bold and italic (not underlined) font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_BOLD | Font.STYLE_ITALIC, filters, data));
		}
		if (hasBoldUnderlinedOnly) {
			// Add bold and underlined (not italic) font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, filters, data));
		}
		if (hasBoldItalicUnderlinedOnly) {
			// Add bold, italic and underlined font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, filters, data));
		}
		if (hasItalicUnderlinedOnly) {
			// Add italic and underlined (not bold) font to array
			microUIFontsVect.add(new Font(fontAttributes, Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, filters, data));
		}
	}

	/**
	 * Gets the font identifiers.
	 * 
	 * @param fontAttributes
	 *            The font attributes.
	 * @return the font list of identifiers.
	 */
	private static int[] getIdentifiers(int fontAttributes) {
		// first get the size of the identifiers vector
		int count = NSystemDisplay.getArraySize(fontAttributes, ARRAY_IDENTIFIER);
		// A size that is not positive defaults to LATIN only. A native error while filling yields
		// null through checkArray.
		if (count > 0) {
			int[] array = new int[count];
			int ret = NSystemDisplay.getFontIdentifiers(fontAttributes, array);
			return (int[]) checkArray(ret, array);
		} else {
			// by default return latin font
			return new int[] { LATIN };
		}
	}

	/**
	 * Gets the font descriptor.
	 * 
	 * @param fontAttributes
	 *            The font attributes.
	 * @return the font descriptor.
	 */
	private static byte[] getDescriptor(int fontAttributes) {
		// first get the size of the descriptor
		int count = NSystemDisplay.getArraySize(fontAttributes, ARRAY_DESCRIPTOR);
		// A size that is not positive gives an empty descriptor.
		if (count > 0) {
			byte[] array = new byte[count];
			int ret = NSystemDisplay.getFontDescriptor(fontAttributes, array);
			return (byte[]) checkArray(ret, array);
		} else {
			return new byte[0];
		}
	}

	/**
	 * Called after font allocation.
	 * 
	 * @param ret
	 *            Return code after native initialization.
	 * @param array
	 *            Allocated array.
	 * @return the checked array.
	 */
	private static Object checkArray(int ret, Object array) {
		// Errors are logged and turned into a null result instead of being thrown.
		try {
			checkFontRuntimeError(ret);
			return array;
		} catch (RuntimeException e) {
			MicroUI.MicroUI.errorLog(e);
		}
		return null;
	}

	/**
	 * Compute error.
	 * 
	 * @param ret
	 *            Error code.
	 * @return the error code.
	 */
	static int checkFontRuntimeError(int ret) {
		// Only INVALID_FILE and OUT_OF_MEMORY throw. Any other value, including other negatives, is
		// returned unchanged.
		if (ret == MicroUIConstants.INVALID_FILE) {
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 21));
		} else if (ret == MicroUIConstants.OUT_OF_MEMORY) {
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 22));
		}
		return ret;
	}
}
