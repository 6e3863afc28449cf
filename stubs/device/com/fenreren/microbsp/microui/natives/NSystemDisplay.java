/*
 * Stand-in for the device's native display layer (com.fenreren.microbsp.microui.natives.NSystemDisplay),
 * in plain Java: it takes the place of the native class on the test and example class path.
 *
 * The device is a 24-bit colour screen of a fixed size. Every surface (the display's graphics
 * context, offscreens, images, flying images) is an id in one table, drawn with java.awt. Glyphs are
 * drawn as boxes measured from the device's font files; images are decoded with javax.imageio. A
 * flush copies a surface to the screen, draws the visible flying images over it and, when the
 * system property microui.screen.png names a file, writes the screen there as PNG.
 * Only the natives that the Java code calls are here, with the argument order of their callers.
 */
package com.fenreren.microbsp.microui.natives;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import ej.microui.MicroUIConstants;

public abstract class NSystemDisplay implements MicroUIConstants {

	/** Size of the screen. */
	private static final int WIDTH = 320;
	private static final int HEIGHT = 240;

	/** Pixels of the memory that holds the offscreens, images and flying images. */
	private static final int IMAGES_HEAP = 1 << 20;

	/** Drawing flags: fill the shape, draw a dotted outline. */
	private static final int FILL = 1;
	private static final int DOTTED = 2;

	private static final String SCREEN_PNG = "microui.screen.png";

	/**
	 * A surface: an image with its drawing colour and clip. A flying image is the surface of its
	 * back image, with a skin drawn at a position over the screen when shown.
	 */
	private static final class Surface {
		final BufferedImage image;
		final boolean inHeap;
		int color;
		Rectangle clip;
		Surface skin;
		int x;
		int y;
		boolean shown;

		Surface(BufferedImage image, boolean inHeap) {
			this.image = image;
			this.inHeap = inHeap;
			this.clip = new Rectangle(image.getWidth(), image.getHeight());
		}

		int pixels() {
			return this.image.getWidth() * this.image.getHeight();
		}
	}

	/**
	 * A font: its glyphs are boxes of one width.
	 */
	private static final class DeviceFont {
		final int height;
		final int baseline;
		final int charWidth;
		final int stylesAndFilters;
		final int[] identifiers;
		final byte[] descriptor;

		DeviceFont(Properties p) {
			this.height = Integer.parseInt(p.getProperty("height").trim());
			this.baseline = Integer.parseInt(p.getProperty("baseline").trim());
			this.charWidth = Integer.parseInt(p.getProperty("charWidth").trim());
			this.stylesAndFilters = Integer.decode(p.getProperty("stylesAndFilters").trim());
			String[] ids = p.getProperty("identifiers").split(",");
			this.identifiers = new int[ids.length];
			for (int i = 0; i < ids.length; i++) {
				this.identifiers[i] = Integer.parseInt(ids[i].trim());
			}
			this.descriptor = p.getProperty("descriptor").trim().getBytes();
		}
	}

	private static final Map<Integer, Surface> SURFACES = new LinkedHashMap<>();
	private static int nextSurfaceId;
	private static int usedPixels;

	private static final Map<Integer, DeviceFont> FONTS = new LinkedHashMap<>();
	private static int nextFontId = 1;

	private static BufferedImage screen;
	private static int contrast = 50;
	private static int backlight = 100;
	private static boolean backlightOn = true;

	/*
	 * Display
	 */

	public static synchronized int initAndGetNextGraphicsContextId(int displayId) {
		if (displayId != 0 || screen != null) {
			return -1;
		}
		screen = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		return add(new Surface(new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB), false));
	}

	public static synchronized int getDisplayPumpSize(int displayId) {
		return 100;
	}

	public static synchronized int getHeight(int sd) {
		return surface(sd).image.getHeight();
	}

	public static synchronized int getWidth(int sd) {
		return surface(sd).image.getWidth();
	}

	public static synchronized int getNbBitsPerPixel(int displayId) {
		return 24;
	}

	public static synchronized boolean isColor(int displayId) {
		return true;
	}

	public static synchronized int getNumberOfColors(int displayId) {
		return 1 << 24;
	}

	public static synchronized int getNumberOfAlphaLevels(int displayId) {
		return 256;
	}

	public static synchronized boolean isDoubleBuffered(int displayId) {
		return true;
	}

	public static synchronized boolean hasBacklight(int displayId) {
		return true;
	}

	public static synchronized void setContrast(int displayId, int value) {
		contrast = value;
	}

	public static synchronized int getContrast(int displayId) {
		return contrast;
	}

	public static synchronized void setBacklight(int displayId, int value) {
		backlight = value;
	}

	public static synchronized int getBacklight(int displayId) {
		return backlightOn ? backlight : 0;
	}

	public static synchronized void backlightOn(int displayId, boolean on) {
		backlightOn = on;
	}

	public static synchronized int getDisplayColor(int displayId, int rgb) {
		// 24 bits: every colour is shown as it is
		return rgb & 0xFFFFFF;
	}

	/**
	 * Copies the surface to the screen, draws the visible flying images over it, and writes the
	 * screen as PNG when {@value #SCREEN_PNG} names a file.
	 */
	public static synchronized void flushScreen(int sd) {
		Graphics2D g = screen.createGraphics();
		g.drawImage(surface(sd).image, 0, 0, null);
		for (Surface s : SURFACES.values()) {
			if (s.skin != null && s.shown) {
				g.drawImage(s.skin.image, s.x, s.y, null);
			}
		}
		g.dispose();
		String png = System.getProperty(SCREEN_PNG);
		if (png != null) {
			// written aside, then moved, so that a reader never sees half a file
			Path file = Paths.get(png);
			Path written = file.resolveSibling(file.getFileName() + ".tmp");
			try {
				ImageIO.write(screen, "png", written.toFile());
				Files.move(written, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/*
	 * Drawing
	 */

	public static synchronized void setAvailableColor(int sd, int color) {
		surface(sd).color = color;
	}

	public static synchronized void setBackgroundColor(int sd, int color, boolean hasBackground) {
		// glyphs are plain boxes: no anti-aliasing blends them with a background
	}

	public static synchronized void setEllipsis(int sd, boolean ellipsis) {
		// glyphs are drawn whole: text is never cut with an ellipsis
	}

	public static synchronized void changeBackground(int sd, boolean background) {
		// flying images are drawn over the screen at each flush: no background is saved
	}

	public static synchronized void setClipRect(int sd, int x, int y, int width, int height) {
		surface(sd).clip = new Rectangle(x, y, width, height);
	}

	public static synchronized void drawPixel(int sd, int x, int y) {
		Graphics2D g = graphics(sd, 0);
		g.fillRect(x, y, 1, 1);
		g.dispose();
	}

	public static synchronized void drawHLine(int sd, int x1, int x2, int y, int flags) {
		drawLine(sd, x1, y, x2, y, flags);
	}

	public static synchronized void drawVLine(int sd, int x, int y1, int y2, int flags) {
		drawLine(sd, x, y1, x, y2, flags);
	}

	public static synchronized void drawLine(int sd, int x1, int y1, int x2, int y2, int flags) {
		Graphics2D g = graphics(sd, flags);
		g.drawLine(x1, y1, x2, y2);
		g.dispose();
	}

	public static synchronized void drawRect(int sd, int x, int y, int width, int height, int flags) {
		Graphics2D g = graphics(sd, flags);
		if ((flags & FILL) != 0) {
			g.fillRect(x, y, width, height);
		} else {
			g.drawRect(x, y, width, height);
		}
		g.dispose();
	}

	public static synchronized void drawRoundRect(int sd, int x, int y, int width, int height, int arcWidth, int arcHeight, int flags) {
		Graphics2D g = graphics(sd, flags);
		if ((flags & FILL) != 0) {
			g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		} else {
			g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		}
		g.dispose();
	}

	public static synchronized void drawArc(int sd, int x, int y, int width, int height, int startAngle, int arcAngle, int flags) {
		Graphics2D g = graphics(sd, flags);
		g.drawArc(x, y, width, height, startAngle, arcAngle);
		g.dispose();
	}

	public static synchronized void fillArc(int sd, int x, int y, int width, int height, int startAngle, int arcAngle) {
		Graphics2D g = graphics(sd, 0);
		g.fillArc(x, y, width, height, startAngle, arcAngle);
		g.dispose();
	}

	public static synchronized void drawEllipse(int sd, int x, int y, int width, int height, int flags) {
		Graphics2D g = graphics(sd, flags);
		g.drawOval(x, y, width, height);
		g.dispose();
	}

	public static synchronized void fillEllipse(int sd, int x, int y, int width, int height) {
		Graphics2D g = graphics(sd, 0);
		g.fillOval(x, y, width, height);
		g.dispose();
	}

	public static synchronized void drawCircle(int sd, int x, int y, int diameter, int flags) {
		drawEllipse(sd, x, y, diameter, diameter, flags);
	}

	public static synchronized void fillCircle(int sd, int x, int y, int diameter) {
		fillEllipse(sd, x, y, diameter, diameter);
	}

	public static synchronized void drawPolygon(int sd, int[] points, int length, int flags) {
		Graphics2D g = graphics(sd, flags);
		int n = length / 2;
		g.drawPolygon(coordinates(points, n, 0), coordinates(points, n, 1), n);
		g.dispose();
	}

	public static synchronized boolean fillPolygon(int sd, int[] points, int length) {
		Graphics2D g = graphics(sd, 0);
		int n = length / 2;
		g.fillPolygon(coordinates(points, n, 0), coordinates(points, n, 1), n);
		g.dispose();
		return true;
	}

	public static synchronized void drawARGB(int sd, int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		pixels.setRGB(0, 0, width, height, argb, offset, scanlength);
		Graphics2D g = graphics(sd, 0);
		g.drawImage(pixels, x, y, null);
		g.dispose();
	}

	public static synchronized int readPixel(int sd, int x, int y) {
		return surface(sd).image.getRGB(x, y);
	}

	public static synchronized void getARGB(int sd, int[] argb, int offset, int scanlength, int x, int y, int width, int height) {
		surface(sd).image.getRGB(x, y, width, height, argb, offset, scanlength);
	}

	public static synchronized void drawRegion(int srcSd, int xSrc, int ySrc, int width, int height, int destSd, int xDest, int yDest, int alpha, boolean ellipsis) {
		BufferedImage src = surface(srcSd).image;
		BufferedImage region = copy(src.getSubimage(xSrc, ySrc, width, height));
		Graphics2D g = graphics(destSd, 0);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
		g.drawImage(region, xDest, yDest, null);
		g.dispose();
	}

	/**
	 * Tells whether the drawn pixels of a region of the first image meet those of a region of the
	 * second image placed at <code>(posX, posY)</code> in the first one. <code>checkColor</code>: 0
	 * when every pixel is drawn, bit 24 when a pixel is drawn unless transparent, bit 25 when a
	 * pixel is drawn unless its RGB colour is the low 24 bits.
	 */
	public static synchronized boolean collidesWith(int sd, int x0, int y0, int w, int h, int otherSd, int posX, int posY, int ix0, int iy0, int iw, int ih, int checkColor) {
		BufferedImage a = surface(sd).image;
		BufferedImage b = surface(otherSd).image;
		Rectangle area = new Rectangle(x0, y0, w, h).intersection(new Rectangle(a.getWidth(), a.getHeight()));
		Rectangle other = new Rectangle(ix0, iy0, iw, ih).intersection(new Rectangle(b.getWidth(), b.getHeight()));
		other.translate(posX, posY);
		Rectangle both = area.intersection(other);
		for (int y = both.y; y < both.y + both.height; y++) {
			for (int x = both.x; x < both.x + both.width; x++) {
				if (isDrawn(a.getRGB(x, y), checkColor) && isDrawn(b.getRGB(x - posX, y - posY), checkColor)) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * Offscreens and images
	 */

	public static synchronized int openOffScreen(int width, int height, int format) {
		return addImage(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
	}

	public static synchronized int linkOffscreen(int displaySd, boolean explicitFlush) {
		BufferedImage display = surface(displaySd).image;
		return addImage(new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB));
	}

	public static synchronized void closeOffScreen(int sd) {
		Surface s = SURFACES.get(sd);
		if (s != null && s.inHeap) {
			SURFACES.remove(sd);
			usedPixels -= s.pixels();
		}
	}

	public static synchronized int convertImage(int srcSd, int x, int y, int width, int height, int format) {
		BufferedImage src = surface(srcSd).image;
		if (x < 0 || y < 0 || x + width > src.getWidth() || y + height > src.getHeight()) {
			return INVALID_FILE;
		}
		return addImage(copy(src.getSubimage(x, y, width, height)));
	}

	/**
	 * Loads an image from a class path resource; an external resource ends in a NUL and is looked
	 * for on the class path too. <code>format[0]</code> holds the wanted format, -1 for the default
	 * one, and is set to the format chosen: the one the image was decoded in.
	 */
	public static synchronized int loadImageFromPath(byte[] path, int length, boolean dynamic, boolean isResource, int[] format) {
		InputStream in = resource(path, 0, length);
		if (in == null) {
			return INVALID_PATH;
		}
		return loadImage(in, format);
	}

	public static synchronized int loadImageFromBytes(byte[] data, int offset, int length, int[] format) {
		return loadImage(new ByteArrayInputStream(data, offset, length), format);
	}

	/*
	 * Flying images
	 */

	/**
	 * Makes the back image a flying image showing the skin; the flying image is then named by the
	 * back image's id.
	 */
	public static synchronized int openFlyingImage(int skinSd, int backSd, int displaySd) {
		Surface back = SURFACES.get(backSd);
		Surface skin = SURFACES.get(skinSd);
		if (back == null || skin == null) {
			return INVALID_FILE;
		}
		back.skin = skin;
		return backSd;
	}

	public static synchronized void closeFlyingImage(int sd) {
		Surface s = SURFACES.get(sd);
		if (s != null) {
			s.skin = null;
			s.shown = false;
		}
	}

	public static synchronized void showFlyingImage(int sd, boolean show) {
		surface(sd).shown = show;
	}

	public static synchronized void setFlyingImagePosition(int sd, int x, int y) {
		Surface s = surface(sd);
		s.x = x;
		s.y = y;
	}

	public static synchronized boolean isShownFlyingImage(int sd) {
		return surface(sd).shown;
	}

	/*
	 * Fonts
	 */

	/**
	 * Loads a font file from the class path; an external one ends in a NUL and is looked for on the
	 * class path too.
	 *
	 * @return the font id, or -4 if there is no such file, -3 if it is no font.
	 */
	public static synchronized int addInternalFont(byte[] path, int offset, int length, boolean external) {
		InputStream in = resource(path, offset, length);
		if (in == null) {
			return INVALID_PATH;
		}
		if (nextFontId > 0xFF) {
			return TOO_MANY_FILES;
		}
		try (InputStream file = in) {
			Properties p = new Properties();
			p.load(file);
			FONTS.put(nextFontId, new DeviceFont(p));
		} catch (IOException | RuntimeException e) {
			return INVALID_FILE;
		}
		return nextFontId++;
	}

	public static synchronized void closeFont(int fontId) {
		FONTS.remove(fontId);
	}

	public static synchronized int getFontStylesAndFilters(int fontId) {
		return FONTS.get(fontId).stylesAndFilters;
	}

	public static synchronized int getFontHeight(int fontAttributes) {
		return font(fontAttributes).height;
	}

	public static synchronized int getFontBaseline(int fontAttributes) {
		return font(fontAttributes).baseline;
	}

	/**
	 * @param mode
	 *            0 for the identifiers, 1 for the descriptor.
	 */
	public static synchronized int getArraySize(int fontAttributes, int mode) {
		DeviceFont font = font(fontAttributes);
		return mode == 0 ? font.identifiers.length : font.descriptor.length;
	}

	public static synchronized int getFontIdentifiers(int fontAttributes, int[] dest) {
		int[] identifiers = font(fontAttributes).identifiers;
		System.arraycopy(identifiers, 0, dest, 0, identifiers.length);
		return identifiers.length;
	}

	public static synchronized int getFontDescriptor(int fontAttributes, byte[] dest) {
		byte[] descriptor = font(fontAttributes).descriptor;
		System.arraycopy(descriptor, 0, dest, 0, descriptor.length);
		return descriptor.length;
	}

	public static synchronized int charsWidth(int fontAttributes, char[] chars, int offset, int length) {
		return length * font(fontAttributes).charWidth;
	}

	/**
	 * Draws the characters as boxes from the top of the line to the baseline.
	 *
	 * @return the x after the drawn text, or -6, -7 or -8 when the text lies wholly left of, right
	 *         of, or above or below the clip.
	 */
	public static synchronized int drawChars(int sd, int fontAttributes, int x, int y, char[] chars, int offset, int length, int width, boolean ellipsis) {
		return drawBoxes(sd, fontAttributes, x, y, chars, offset, length, 1, 1);
	}

	/**
	 * Draws the characters as boxes scaled by the ratios.
	 *
	 * @see #drawChars(int, int, int, int, char[], int, int, int, boolean)
	 */
	public static synchronized int drawDeformedChars(int sd, int fontAttributes, int x, int y, char[] chars, int offset, int length, int width, float xRatio, float yRatio, boolean ellipsis) {
		return drawBoxes(sd, fontAttributes, x, y, chars, offset, length, xRatio, yRatio);
	}

	/*
	 * Internal
	 */

	private static Surface surface(int sd) {
		Surface s = SURFACES.get(sd);
		if (s == null) {
			throw new IllegalArgumentException("no surface " + sd);
		}
		return s;
	}

	private static int add(Surface s) {
		int sd = nextSurfaceId++;
		SURFACES.put(sd, s);
		return sd;
	}

	/**
	 * Adds an image to the heap of images.
	 *
	 * @return its id, or -2 when the heap has no room for it.
	 */
	private static int addImage(BufferedImage image) {
		Surface s = new Surface(image, true);
		if (usedPixels + s.pixels() > IMAGES_HEAP) {
			return OUT_OF_MEMORY;
		}
		usedPixels += s.pixels();
		return add(s);
	}

	private static int loadImage(InputStream in, int[] format) {
		BufferedImage decoded;
		try (InputStream stream = in) {
			decoded = ImageIO.read(stream);
		} catch (IOException e) {
			return INVALID_FILE;
		}
		if (decoded == null) {
			return INVALID_FILE;
		}
		// the image keeps the format it was decoded in, whatever the format wanted: ARGB8888 for
		// an image with transparency, RGB888 otherwise
		format[0] = decoded.getColorModel().hasAlpha() ? 2 : 3;
		return addImage(copy(decoded));
	}

	private static InputStream resource(byte[] path, int offset, int length) {
		String name = new String(path, offset, length);
		if (name.endsWith("\0")) {
			name = name.substring(0, name.length() - 1);
		}
		return NSystemDisplay.class.getResourceAsStream(name);
	}

	private static BufferedImage copy(BufferedImage image) {
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}

	private static boolean isDrawn(int argb, int checkColor) {
		if ((checkColor & 0x1000000) != 0) {
			return (argb >>> 24) != 0;
		}
		if ((checkColor & 0x2000000) != 0) {
			return (argb & 0xFFFFFF) != (checkColor & 0xFFFFFF);
		}
		return true;
	}

	private static int[] coordinates(int[] points, int n, int first) {
		int[] c = new int[n];
		for (int i = 0; i < n; i++) {
			c[i] = points[2 * i + first];
		}
		return c;
	}

	/**
	 * A graphics on the surface with its colour and clip; a dotted stroke when the flags ask for
	 * one.
	 */
	private static Graphics2D graphics(int sd, int flags) {
		Surface s = surface(sd);
		Graphics2D g = s.image.createGraphics();
		g.setColor(new Color(s.color, true));
		g.setClip(s.clip);
		if ((flags & DOTTED) != 0) {
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 1, 1 }, 0));
		}
		return g;
	}

	private static DeviceFont font(int fontAttributes) {
		DeviceFont font = FONTS.get(fontAttributes >>> 24);
		if (font == null) {
			throw new IllegalArgumentException("no font " + (fontAttributes >>> 24));
		}
		return font;
	}

	private static int drawBoxes(int sd, int fontAttributes, int x, int y, char[] chars, int offset, int length, float xRatio, float yRatio) {
		DeviceFont font = font(fontAttributes);
		int boxWidth = Math.round(font.charWidth * xRatio);
		int boxHeight = Math.round(font.baseline * yRatio);
		int end = x + length * boxWidth;
		Rectangle clip = surface(sd).clip;
		if (y + Math.round(font.height * yRatio) <= clip.y || y >= clip.y + clip.height) {
			return OUT_OF_CLIP_Y;
		}
		if (end <= clip.x) {
			return OUT_OF_CLIP_X_LEFT;
		}
		if (x >= clip.x + clip.width) {
			return OUT_OF_CLIP_X_RIGHT;
		}
		Graphics2D g = graphics(sd, 0);
		for (int i = 0; i < length; i++) {
			if (!Character.isWhitespace(chars[offset + i])) {
				g.fillRect(x + i * boxWidth, y, boxWidth - 1, boxHeight);
			}
		}
		g.dispose();
		return end;
	}
}
