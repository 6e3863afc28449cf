package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;
import com.fenreren.tools.GeometryTools;

import ej.bon.Immortals;
import ej.bon.XMath;
import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.ImmortalArrayAction;
import ej.microui.MicroUIConstants;
import ej.microui.err.MicroUIErrorMessages;

/**
 * The <code>GraphicsContext</code> class provide methods used to draw <i>geometrical</i> shapes (texts, images,
 * lines, polygons, ellipses, etc.) on an offscreen buffer. This class is used by the Display object to draw the shapes
 * on the screen.
 *
 */
public class GraphicsContext {
	
	/*
	 * It's for alignment rendering.
	 */
	/**
	 * Align the anchor point horizontally to the center of the bounding box. This flag may only be combined with a
	 * vertical flag (TOP, BOTTOM, BASELINE, VCENTER).
	 */
	public static final int HCENTER = 1;
	
	/**
	 * Align the anchor point vertically to the center of the bounding box. This flag may only be combined with a
	 * horizontal flag (LEFT, RIGHT, HCENTER).
	 */
	public static final int VCENTER = 2;
	
	/**
	 * Align the anchor point horizontally to the left of the bounding box.
	 */
	public static final int LEFT = 4;
	/**
	 * Align the anchor point horizontally to the right of the bounding box.
	 */
	public static final int RIGHT = 8;
	/**
	 * Align the anchor point vertically to the top of the bounding box.
	 */
	public static final int TOP = 16;
	/**
	 * Align the anchor point vertically to the bottom of the bounding box.
	 */
	public static final int BOTTOM = 32;
	/**
	 * Align the anchor point vertically to the baseline of the bounding box.
	 */
	public static final int BASELINE = 64;
	
	/**
	 * The solid stroke style.
	 */
	public static final int SOLID = 0;
	
	/**
	 * The dotted stroke style.
	 */
	public static final int DOTTED = 1;
	
	/**
	 * Transparency value that means the color is opaque. An opaque color completely hides the destination display
	 * behind it.
	 */
	public static final int OPAQUE = 255;
	/**
	 * Transparency value that means the color is transparent. A transparent color does not affect the destination
	 * display behind it.
	 */
	public static final int TRANSPARENT = 0;
	
	/**
	 * Drawing mode passed to the native layer to fill shapes.
	 */
	public static final int FILL_MODE = 1;
	
	/**
	 * Display ID
	 */
	public final int sd;
	
	/**
	 * Display object
	 */
	public final Display display;
	
	/**
	 * Default Graphics font - can not be set to public.
	 */
	private Font defaultFont;

	/** Current color (RGB format) */
	/* package */ int currentColor;

	/** Has the background */
	/* package */ boolean hasBackground;

	/** Background color (RGB format) */
	/* package */ int backgroundColor;

	/** Current stroke style (SOLID or DOTTED) */
	/* package */ int currentStrokeStyle;

	/* package */ int clipX;
	/* package */ int clipY;
	/* package */ int clipWidth;
	/* package */ int clipHeight;

	/* package */ int translateX;
	/* package */ int translateY;
	
	/** does this ctx support ellipsis */
	/* package */ boolean ellipsis;

	/** Current font */
	protected Font currentFont;
	
	/**
	 * Package constructor.
	 */
	/* package */ GraphicsContext() {
		// No display is set and the native id is 0; the clip and color are left unset.
		this(null, 0);
	}

	/**
	 * Gets the corresponding alpha value from an opacity percentage between 0 and 100.
	 *
	 * @param opacityPercent
	 *            the opacity percentage.
	 * @return the corresponding alpha value.
	 */
	public static int getAlpha(int opacityPercent) {
		// The multiplication comes before the division to keep precision. For example, 50 percent
		// gives 127. Values outside 0..100 are clamped to 0..255.
		return XMath.limit(opacityPercent * 255 / 100, 0, 255);
	}

	/**
	 * Translates the origin of the graphics context to the point (x, y) in the current coordinate system. All coordinates
	 * used in subsequent rendering operations on this graphics context are relative to this new origin. Translation is
	 * an incremental operation: each call to translate adds a delta to the previous translation.
	 *
	 * @param x
	 *            int Signed horizontal origin of the translation.
	 * @param y
	 *            int Signed vertical origin of the translation.
	 * @see #getTranslateX()
	 * @see #getTranslateY()
	 */
	public final void translate(int x, int y) {
		translateX += x;
		translateY += y;
	}

	/**
	 * Gets the translated X of the current origin (relative to the upper left corner of the screen).
	 *
	 * @return int the translated X of the current origin.
	 * @see #getTranslateY()
	 * @see #translate(int, int)
	 */
	public final int getTranslateX() {
		return translateX;
	}

	/**
	 * Gets the translated Y of the current origin (relative to the upper left corner of the screen).
	 *
	 * @return int the translated Y of the current origin.
	 * @see #getTranslateX()
	 * @see #translate(int, int)
	 */
	public final int getTranslateY() {
		return translateY;
	}

	/**
	 * Sets the current color.
	 *
	 * @param rgbColor
	 *            the color to be set.
	 * @see #getColor()
	 */
	public final void setColor(int rgbColor) {
		/* Keep the alpha information. */
		int currentAlpha = currentColor & 0xff000000;
		currentColor = currentAlpha | (rgbColor & 0xffffff);
		NSystemDisplay.setAvailableColor(sd, currentColor);
	}

	/**
	 * Sets the background color.
	 *
	 * @param rgbColor
	 *            the background color.
	 */
	public final void setBackgroundColor(int rgbColor) {
		hasBackground = true;
		// The alpha byte is dropped; the background is stored as RGB only.
		backgroundColor = (rgbColor & 0x00FFFFFF);
		
		NSystemDisplay.setBackgroundColor(sd, backgroundColor, true);
	}

	/**
	 * Remove the background color.
	 *
	 * @see #getBackgroundColor()
	 */
	public final void removeBackgroundColor() {
		hasBackground = false;
		// The last background color is still passed to the native side and kept, so
		// getBackgroundColor returns it after removal.
		NSystemDisplay.setBackgroundColor(sd, backgroundColor, false);
	}
	
	/**
	 * Gets the current color.
	 *
	 * @return the current color.
	 * @see #setColor(int)
	 */
	public final int getColor() {
		return currentColor & 0xffffff;
	}

	/**
	 * Gets the background color.
	 *
	 * @return int the last background color set
	 * @see #removeBackgroundColor()
	 */
	public final int getBackgroundColor() {
		return backgroundColor;
	}
	
	/**
	 * Test if the graphic context has a background.
	 *
	 * @return <code>true</code> if the graphic context has a background; <code>false</code> otherwise.
	 */
	public final boolean hasBackgroundColor() {
		return hasBackground;
	}

	/**
	 * Gets the displayed color of the specified color when the current color was set.
	 *
	 * @param color
	 *            the RGB color.
	 * @return the displayed color.
	 */
	public final int getDisplayColor(int color) {
		return NSystemDisplay.getDisplayColor(sd, color & 0xffffff);
	}

	/**
	 * Sets the current stroke style to <code>SOLID</code> or <code>DOTTED</code>. This stroke style is for drawing
	 * lines, rectangles, rounded rectangles, circles, and ellipses. This stroke is not for filling, drawing, or setting
	 * text.
	 *
	 * @param style
	 *            the new stroke style. It must be either <code>SOLID</code> or <code>DOTTED</code>.
	 * @exception IllegalArgumentException
	 *                if <code>style</code> does not match a legal value set forth in the preceding paragraph
	 * @see #getStrokeStyle()
	 */
	public final void setStrokeStyle(final int style) {
		if (style == SOLID || style == DOTTED) {
			this.currentStrokeStyle = style;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Gets the current stroke style.
	 *
	 * @return int the current stroke style. It is either <code>SOLID</code> or <code>DOTTED</code>.
	 * @see #setStrokeStyle(int)
	 */
	public final int getStrokeStyle() {
		return currentStrokeStyle;
	}

	/**
	 * Sets the current font for rendering text.
	 *
	 * @param font
	 *            the new font.
	 * @see #getFont()
	 */
	public void setFont(Font font) {
		// null means the default font, so currentFont is never null after this call.
		currentFont = (font == null)? getDefaultFont() : font;
	}

	/**
	 * Gets the font being used to render characters.
	 *
	 * @return the font used.
	 * @see #setFont(Font)
	 */
	public final Font getFont() {
		return currentFont;
	}

	/**
	 * Intersects the current clip with the specified rectangle.
	 *
	 * @param x
	 *            the x coordinate of the rectangle to intersect the clip with.
	 * @param y
	 *            the y coordinate of the rectangle to intersect the clip with.
	 * @param width
	 *            the width of the rectangle to intersect the clip with.
	 * @param height
	 *            the height of the rectangle to intersect the clip with.
	 * @see #setClip(int, int, int, int)
	 */
	public final void clipRect(int x, int y, int width, int height) {
		setClip(x, y, width, height, clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Sets the current clip to the rectangle specified by the given coordinates, bounded by the system clip.
	 *
	 * @param x
	 *            the x coordinate of the new clip rectangle.
	 * @param y
	 *            the y coordinate of the new clip rectangle.
	 * @param width
	 *            the width of the new clip rectangle.
	 * @param height
	 *            the height of the new clip rectangle.
	 * @see #clipRect(int, int, int, int)
	 * @see #getClipX()
	 * @see #getClipY()
	 * @see #getClipWidth()
	 * @see #getClipHeight()
	 */
	public final void setClip(int x, int y, int width, int height) {
		setClip(x, y, width, height, systemClipX, systemClipY, systemClipWidth, systemClipHeight);
	}
	
	/**
	 * Gets the x-coordinate of the rectangle that represents the clip area, translated relative to the origin of this
	 * graphic context.
	 *
	 * @return int the x-coordinate of the clip area.
	 * @see #getClipY()
	 * @see #setClip(int, int, int, int)
	 * @see #clipRect(int, int, int, int)
	 */
	public final int getClipX() {
		return clipX - translateX;
	}
	
	/**
	 * Gets the y-coordinate of the rectangle that represents the clip area, translated relative to the origin of this
	 * graphic context.
	 *
	 * @return int the y-coordinate of the clip area.
	 * @see #getClipX()
	 */
	public final int getClipY() {
		return clipY - translateY;
	}
	
	/**
	 * Gets the width of the rectangle that represents the clip area.
	 *
	 * @return int the width of the clip area.
	 * @see #getClipHeight()
	 * @see #getClipX()
	 * @see #getClipY()
	 */
	public final int getClipWidth() {
		return clipWidth;
	}
	
	/**
	 * Gets the height of the rectangle that represents the clip area.
	 *
	 * @return int the height of the clip area.
	 * @see #getClipWidth()
	 * @see #getClipX()
	 * @see #getClipY()
	 */
	public final int getClipHeight() {
		return clipHeight;
	}
	
	/**
	 * Draws a pixel at the specified position.
	 *
	 * @param x
	 *            the x coordinate of the position.
	 * @param y
	 *            the y coordinate of the position.
	 */
	public final void drawPixel(final int x, final int y) {
		NSystemDisplay.drawPixel(sd, x + translateX, y + translateY);
	}
	
	/**
	 * Reads the displayed RGB color of the pixel at the specified position. If the display is grayscale or black & white,
	 * the value returned is also a RGB color, and two different surrounding colors could return the same code.
	 *
	 * @param x
	 *            the x coordinate of the position.
	 * @param y
	 *            the y coordinate of the position.
	 * @return the color represented by the RGB color code at this position.
	 */
	public final int readPixel(int x, int y) {
		x += translateX;
		y += translateY;
		// The position is checked against the display size after translation, not against the
		// clip.
		if (x < 0 || y < 0 || x >= NSystemDisplay.getWidth(sd) || y >= NSystemDisplay.getHeight(sd)) {
			throw new IllegalArgumentException();
		}
		return NSystemDisplay.readPixel(sd, x, y);
	}

	/**
	 * Draws an horizontal line with the current stroke style.
	 *
	 * @param x
	 *            the starting x position.
	 * @param y
	 *            the starting y position.
	 * @param width
	 *            the width of the line (the end x position is <code>x+width</code>).
	 * @see #drawLine(int, int, int, int)
	 * @see #drawVerticalLine(int, int, int)
	 * @see #setStrokeStyle(int)
	 */
	public final void drawHorizontalLine(int x, int y, int width) {
		// A zero width is still drawn, since the end is x plus width inclusive. Only a negative
		// width draws nothing.
		if (width < 0) {
			return;
		}
		x += translateX;
		int endX = x + width;
		int rawy = y + translateY;
		// The stroke style is shifted left by one to form the native flags. Bit 0 is the fill
		// flag, which is FILL_MODE.
		NSystemDisplay.drawHLine(sd, x, endX, rawy, currentStrokeStyle << 1);
	}
	
	/**
	 * Draws a vertical line with the current stroke style.
	 *
	 * @param x
	 *            the starting x position.
	 * @param y
	 *            the starting y position.
	 * @param height
	 *            of the line (the end y position is <code>y+height</code>).
	 * @see #drawLine(int, int, int, int)
	 * @see #drawHorizontalLine(int, int, int)
	 */
	public final void drawVerticalLine(int x, int y, int height) {
		if (height < 0) {
			return;
		}
		y += translateY;
		int endY = y + height;
		int rawx = x + translateX;
		NSystemDisplay.drawVLine(sd, rawx, y, endY, currentStrokeStyle << 1);
	}

	/**
	 * Draws a line from the specified start point (x1, y1) to the specified end point (x2, y2). For horizontal or
	 * vertical lines, <code>drawHorizontalLine()</code> or <code>drawVerticalLine()</code> can be used instead.
	 *
	 * @param x1
	 *            the x coordinate of the start point.
	 * @param y1
	 *            the y coordinate of the start point.
	 * @param x2
	 *            the x coordinate of the end point.
	 * @param y2
	 *            the y coordinate of the end point.
	 * @see #drawHorizontalLine(int, int, int)
	 * @see #drawVerticalLine(int, int, int)
	 */
	public final void drawLine(int x1, int y1, int x2, int y2) {
		NSystemDisplay.drawLine(sd, x1+translateX, y1+translateY, x2+translateX, y2+translateY, currentStrokeStyle << 1);
	}

	/**
	 * Draws the outline of a rectangle using the current color. If the method has a transparent color, the outline of
	 * rectangle will be transparent too. The dimension of the rectangle is width full pixels by height full pixels.
	 *
	 * @param x
	 *            the x coordinate of the rectangle.
	 * @param y
	 *            the y coordinate of the rectangle.
	 * @param width
	 *            the width of the rectangle.
	 * @param height
	 *            the height of the rectangle.
	 */
	public final void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			// Draw nothing
			return;
		}

		NSystemDisplay.drawRect(sd, x+translateX, y+translateY, width, height, currentStrokeStyle << 1);
	}

	/**
	 * Draws a filled rectangle using the current color (including alpha). If the method has a transparent color, the
	 * outline of rectangle will be transparent too. The dimension of the rectangle is width full pixels by height full
	 * pixels.
	 *
	 * @param x
	 *            the x coordinate of the rectangle.
	 * @param y
	 *            the y coordinate of the rectangle.
	 * @param width
	 *            the width of the rectangle.
	 * @param height
	 *            the height of the rectangle.
	 */
	public final void fillRect(int x, int y, int width, int height) {
		// Fills skip zero sizes, while outlines (drawRect) still draw them.
		if (width <= 0 || height <= 0) {
			return;
		}
		
		NSystemDisplay.drawRect(sd, x+translateX, y+translateY, width, height, FILL_MODE);
	}

	/**
	 * Draws a rounded rectangle (rectangle with rounded corners) using the current color.
	 *
	 * @param x
	 *            the x coordinate of the rectangle.
	 * @param y
	 *            the y coordinate of the rectangle.
	 * @param width
	 *            the width of the rectangle.
	 * @param height
	 *            the height of the rectangle.
	 * @param arcWidth
	 *            the width of the arc.
	 * @param arcHeight
	 *            the height of the arc.
	 */
	public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width < 0 || height < 0) {
			return;
		}

		NSystemDisplay.drawRoundRect(sd, x+translateX, y+translateY, width, height, arcWidth, arcHeight, 
										currentStrokeStyle << 1);
	}				
	
	/**
	 * Draws a filled rounded rectangle in the current drawing color.
	 *
	 * @param x
	 *            the x position of the rectangle.
	 * @param y
	 *            the y position of the rectangle.
	 * @param width
	 *            the width of the rounded rectangle.
	 * @param height
	 *            the height of the rounded rectangle.
	 * @param arcWidth
	 *            the diameter of the ellipse used to draw the rounded corners.
	 * @param arcHeight
	 *            the diameter of the ellipse used to draw the rounded corners.
	 */
	public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width <= 0 || height <= 0) {
			return;
		}

		NSystemDisplay.drawRoundRect(sd, x+translateX, y+translateY, width, height, arcWidth, arcHeight, FILL_MODE);
	}
	
	/**
	 * Draws the closed-outlined polygon defined by the specified points.
	 *
	 * @param points
	 *            the <code>points[(0, 0) .. (U, V)]</code> are U couples of ordered x and y points.
	 */
	public final void drawPolygon(int[] points) {
		drawPolygon(points, 0, points.length);
	}
	
	/**
	 * Draws the closed-outlined polygon defined by the specified point. If the length is greater than 32, then a
	 * RuntimeException is thrown.
	 *
	 * @param points
	 *            the points
	 * @param offset
	 *            the start offset in <code>points</code>.
	 * @param length
	 *            the length of the points table.
	 */
	public final void drawPolygon(int[] points, int offset, int length) {
		// The shared immortal buffer is filled by checkPolygon and read by the native call, so
		// both steps stay under one lock so other threads cannot overwrite it in between.
		synchronized (Immortal.Ints) {
			if (checkPolygon(points, offset, length)) {
				NSystemDisplay.drawPolygon(this.sd, Immortal.Ints, length, currentStrokeStyle << 1);
			}
		}
	}

	/**
	 * Fills the polygon defined by the specified points.
	 *
	 * @param points
	 *            The array of integers, [(0,0) .. (U,V)] are U couples of ordered x and y points. If the length is
	 *            greater than 32, then a RuntimeException is thrown.
	 */
	public final void fillPolygon(int[] points) {
		fillPolygon(points, 0, points.length);
	}

	/**
	 * Fills the specified polygon defined by the shape of the arrays of integers. If the length is greater than 32,
	 * then a RuntimeException is thrown.
	 *
	 * @param points
	 *            The array of integers defining the shape of the polygon.
	 * @param offset
	 *            The start offset of nodes in the array.
	 * @param length
	 *            The number of integers to read in <code>points</code>.
	 */
	public final void fillPolygon(int[] points, int offset, int length) {
		// Same lock as drawPolygon, because both methods share the same buffer.
		synchronized (Immortal.Ints) {
			if (checkPolygon(points, offset, length)) {
				// A false result from the native fill is reported with the same message as a
				// polygon that is too large.
				if (!NSystemDisplay.fillPolygon(this.sd, Immortal.Ints, length)) {
					throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 4));
				}
			}
		}
	}

	/**
	 * Draws the outline of a circular arc covering the specified square, using the current color.
	 *
	 * @param x
	 *            the x horizontal position of the arc relative to the current origin.
	 * @param y
	 *            the y vertical position of the arc relative to the current origin.
	 * @param diameter
	 *            the diameter of the arc.
	 * @param startAngle
	 *            beginning angle.
	 * @param arcAngle
	 *            angular extent of the arc, relative to the start angle.
	 */
	public final void drawCircleArc(final int x, final int y, final int diameter, final int startAngle, final int arcAngle) {
		if(diameter >= 0 && arcAngle != 0) {
			NSystemDisplay.drawArc(sd, x+translateX, y+translateY, diameter, diameter, startAngle, arcAngle, currentStrokeStyle << 1);
		}
	}
	
	/**
	 * Draws the outline of a elliptical arc covering the specified rectangle, using the current color.
	 *
	 * @param x
	 *            the x horizontal position of the arc relative to the current origin.
	 * @param y
	 *            the y vertical position of the arc relative to the current origin.
	 * @param width
	 *            The width of the arc.
	 * @param height
	 *            The height of the arc.
	 * @param startAngle
	 *            beginning angle.
	 * @param arcAngle
	 *            angular extent of the arc, relative to the start angle.
	 */
	public final void drawEllipseArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
		if (width >= 0 && height >= 0 && arcAngle != 0) {
			NSystemDisplay.drawArc(sd, x+translateX, y+translateY, width, height, startAngle, arcAngle, currentStrokeStyle << 1);
		}
	}

	/**
	 * Fills a circular arc covering the specified square.
	 *
	 * @param x
	 *            the x coordinate of the upper-left corner of the arc to be filled.
	 * @param y
	 *            the y coordinate of the upper-left corner of the arc to be filled.
	 * @param diameter
	 *            the diameter of the arc to be filled.
	 * @param startAngle
	 *            the beginning angle.
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle.
	 */
	public final void fillCircleArc(final int x, final int y, final int diameter, final int startAngle, final int arcAngle) {
		if (diameter >= 0 && arcAngle != 0) {
			NSystemDisplay.fillArc(sd, x + translateX, y + translateY, diameter, diameter, startAngle, arcAngle);
		}
	}

	/**
	 * Fills a elliptical arc covering the specified rectangle.
	 *
	 * @param x
	 *            the x coordinate of the upper-left corner of the arc to be filled.
	 * @param y
	 *            the y coordinate of the upper-left corner of the arc to be filled.
	 * @param width
	 *            The width of the arc.
	 * @param height
	 *            The height of the arc.
	 * @param startAngle
	 *            the beginning angle.
	 * @param arcAngle
	 *            the angular extent of the arc, relative to the start angle.
	 */
	public final void fillEllipseArc(int x, int y, int width, int height, final int startAngle, final int arcAngle) {
		if (width >= 0 && height >= 0 && arcAngle != 0) {
			NSystemDisplay.fillArc(sd, x + translateX, y + translateY, width, height, startAngle, arcAngle);
		}
	}

	/**
	 * Draws a circle.
	 *
	 * @param x
	 *            the x horizontal position of the circle.
	 * @param y
	 *            the y vertical position of the circle.
	 * @param diameter
	 *            the circle diameter.
	 */
	public final void drawCircle(final int x, final int y, final int diameter) {
		if (diameter < 0) {
			return; // Draw nothing
		}
		NSystemDisplay.drawCircle(sd, x+translateX, y+translateY, diameter, currentStrokeStyle << 1);
	}

	/**
	 * Fills a circle with the current color.
	 *
	 * @param x
	 *            the x horizontal position of the circle.
	 * @param y
	 *            the y vertical position of the circle.
	 * @param diameter
	 *            the circle diameter.
	 */
	public final void fillCircle(final int x, final int y, final int diameter) {
		if (diameter < 0) {
			return;
		}
		
		NSystemDisplay.fillCircle(sd, x+translateX, y+translateY, diameter);
	}

	/**
	 * Draws an ellipse.
	 *
	 * @param x
	 *            the x horizontal position of the ellipse's bounding box.
	 * @param y
	 *            the y vertical position of the ellipse's bounding box.
	 * @param width
	 *            the ellipse's bounding box width.
	 * @param height
	 *            the ellipse's bounding box height.
	 */
	public final void drawEllipse(final int x, final int y, final int width, final int height) {
		if (width >= 0 && height >= 0) {
			NSystemDisplay.drawEllipse(sd, x+translateX, y+translateY, width, height, currentStrokeStyle << 1);
		}
	}

	/**
	 * Fills an ellipse with the current color.
	 *
	 * @param x
	 *            the x horizontal position of the ellipse's bounding box.
	 * @param y
	 *            the y vertical position of the ellipse's bounding box.
	 * @param width
	 *            the ellipse's bounding box width.
	 * @param height
	 *            the ellipse's bounding box height.
	 */
	public final void fillEllipse(final int x, final int y, final int width, final int height) {
		if (width >= 0 && height >= 0) {
			NSystemDisplay.fillEllipse(sd, x+translateX, y+translateY, width, height);
		}
	}

	/**
	 * Draws a specified image into this graphic context. The <code>anchor</code> parameter denotes a reference point of
	 * the image that will be positioned at location <code>(x, y)</code> of this context. If it is not a fully opaque
	 * image it will be composited with this graphic context as opposed to the background.
	 *
	 * @param img
	 *            The image to draw.
	 * @param x
	 *            The x coordinate to place the image.
	 * @param y
	 *            The y coordinate to place the image.
	 * @param anchor
	 *            Default LEFT | TOP.
	 */
	public final void drawImage(Image img, int x, int y, int anchor) {
		drawImage(img, x, y, anchor, OPAQUE);
	}

	public final void drawImage(Image img, int x, int y, int anchor, int alpha) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), x, y, anchor, alpha);
	}
	/**
	 * Draws a region of a specified source image into this graphic context. The <code>anchor</code> parameter denotes a
	 * reference point of the source region that will be positioned at location <code>(x, y)</code> of this context. If
	 * the source region is not a fully opaque image it will be composited with this graphics context.
	 *
	 * @param src
	 *            The image from which a region will be drawn into this context.
	 * @param xSrc
	 *            The X coordinate of the region to draw.
	 * @param ySrc
	 *            The Y coordinate of the region to draw.
	 * @param width
	 *            The width of the region.
	 * @param height
	 *            The height of the region.
	 * @param xDest
	 *            The X coordinate to place the region.
	 * @param yDest
	 *            The Y coordinate to place the region.
	 * @param anchor
	 *            The anchor to apply.
	 * @throws IllegalArgumentException
	 *             If the <code>anchor</code> contains <code>BASELINE</code> or is not a legal combination.
	 */
	public final void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int anchor) {
		drawRegion(src, xSrc, ySrc, width, height, xDest, yDest, anchor, OPAQUE);
	}
	
	public final void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int anchor, int alpha) {
		drawRegion(src.sd, xSrc, ySrc, width, height, xDest, yDest, anchor, alpha);
	}
	
	public void drawRegion(Display src, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int anchor) {
		drawRegion(src, xSrc, ySrc, width, height, xDest, yDest, anchor, OPAQUE);
	}

	public void drawRegion(Display src, int xSrc, int ySrc, int width, int height, int xDest, int yDest, int anchor, int alpha) {
		drawRegion(src.graphics.sd, xSrc, ySrc, width, height, xDest, yDest, anchor, alpha);
	}

	/**
	 * Source and destination are sd.
	 */
	private final void drawRegion(final int srcSd, int xSrc, int ySrc, int width, int height, int xDest, int yDest, final int anchor, final int alpha) {
		// Illegal anchor point
		if ((anchor & BASELINE) == BASELINE) {
			throw new IllegalArgumentException();
		}
		
		// Illegal alpha value
		if (alpha < TRANSPARENT || alpha > OPAQUE) {
			throw new IllegalArgumentException();
		}
		
		// Get the dimensions of the dst and src
		final int iw = NSystemDisplay.getWidth(srcSd);
		final int ih = NSystemDisplay.getHeight(srcSd);
		final int gw = NSystemDisplay.getWidth(this.sd);
		final int gh = NSystemDisplay.getHeight(this.sd);
		
		// Compute the real anchor point
		xDest = translateX + computeXTopLeftCorner(xDest, width, anchor);
		yDest = translateY + computeYTopLeftCorner(yDest, height, anchor);
		
		// A negative source origin is cut away. The destination moves right by the same amount so
		// the visible pixels stay where they would have been.
		if (xSrc < 0) {
			width += xSrc;
			xDest -= xSrc;
			xSrc = 0;
		}
		
		if (ySrc < 0) {
			height += ySrc;
			yDest -= ySrc;
			ySrc = 0;
		}
		
		// Limits the region to the right and bottom of the source image after its origin has been
		// made non-negative.
		if (xSrc + width > iw) {
			width = iw - xSrc;
		}
		
		if (ySrc + height > ih) {
			height = ih - ySrc;
		}
		
		// Clipping against the destination goes the other way: the part left of the screen is
		// dropped and the source origin moves forward. For example, with xDest -5, xSrc moves up
		// by 5 and the width shrinks by 5.
		if (xDest < 0) {
			width += xDest;
			xSrc -= xDest;
			xDest = 0;
		}
		
		if (yDest < 0) {
			height += yDest;
			ySrc -= yDest;
			yDest = 0;
		}
		
		// After all cuts the width or height may be zero or negative; the draw below is then
		// skipped.
		if(xDest + width > gw) {
			width = gw - xDest;
		}

		if(yDest + height > gh) {
			height = gh - yDest;
		}

		// Draw the region
		if (width > 0 && height > 0) {
			NSystemDisplay.drawRegion(srcSd, xSrc, ySrc, width, height, this.sd, xDest, yDest, alpha, true);
		}
	}
	
	/**
	 * Gets RGB pixels to the specified region. Each element of the array represents an 32-bit pixel, 4 bytes: alpha red green blue (ARGB).
	 *
	 * @param argbData
	 *            destination buffer to store the pixels.
	 * @param offset
	 *            start offset in the data array at which data is written.
	 * @param scanlength
	 *            elements in the data array that represent each row read of this region.
	 * @param x
	 *            x-coordinate of the upper left corner of the region.
	 * @param y
	 *            y-coordinate of the upper left corner of the region.
	 * @param width
	 *            width of the region.
	 * @param height
	 *            height of the region.
	 * @throws IllegalArgumentException
	 *             if the region is outside of the display bounds.
	 * 
	 * @see #drawARGB(int[], int, int, int, int, int, int, int)
	 */
	public final void getARGB(int[] argbData, int offset, int scanlength, int x, int y, int width, int height) {
		GeometryTools.checkScanBounds(argbData.length, offset, scanlength, width, height);
		// Unlike drawRegion, the region is not clipped to the display: any part outside the
		// display is rejected. The translation is not applied here.
		if (x < 0 || y < 0 || x + width > NSystemDisplay.getWidth(this.sd) || y + height > NSystemDisplay.getHeight(this.sd) ) {
			throw new IllegalArgumentException();
		}
		NSystemDisplay.getARGB(sd, argbData, offset, scanlength, x, y, width, height);
	}
	
	/**
	 * Draws RGB pixels to the region.
	 *
	 * @param argbData
	 *            source buffer to draw into the region.
	 * @param offset
	 *            index of the first pixel to use.
	 * @param scanlength
	 *            stride in the data array between rows of pixels.
	 * @param x
	 *            x-coordinate of the upper left corner of the region.
	 * @param y
	 *            y-coordinate of the upper left corner of the region.
	 * @param width
	 *            width of the region.
	 * @param height
	 *            height of the region.
	 * @param anchor
	 *            the anchor to apply, default LEFT | TOP.
	 * @throws IllegalArgumentException
	 *             if <code>anchor</code> is not a legal combination of the horizontal and vertical anchor point
	 *             constants.
	 * 
	 * @see #getARGB(int[], int, int, int, int, int, int)
	 * @see #drawImage(Image, int, int, int)
	 * @see #drawRegion(Image, int, int, int, int, int, int, int)
	 */
	public void drawARGB(int[] argbData, int offset, int scanlength, int x, int y, int width, int height, int anchor) {
		GeometryTools.checkScanBounds(argbData.length, offset, scanlength, width, height);
		
		// Get the dimensions of the dst
		final int gw = NSystemDisplay.getWidth(sd);
		final int gh = NSystemDisplay.getHeight(sd);
		
		// Compute the real anchor point
		x = translateX + computeXTopLeftCorner(x, width, anchor);
		y = translateY + computeYTopLeftCorner(y, height, anchor);
		
		// In the ARGB array, one pixel to the left is one element. For example, x of -3 skips 3
		// elements.
		if(x < 0) { 
			width += x;
			offset -= x;
			x = 0;
		}
		
		if(y < 0) { 
			height += y;
			// Rows above the top are skipped a whole scanline at a time. For example, y of -2 with
			// scanlength 100 moves the offset by 200.
			offset -= y * scanlength;
			y = 0;
		}
		
		// There is no check against the clip here; the result is only bounded by the display size.
		if(x + width > gw) {
			width = gw - x;
		}

		if(y + height > gh) {
			height = gh - y;
		}

		// Draw the image
		if (width > 0 && height > 0) {
			NSystemDisplay.drawARGB(sd, argbData, offset, scanlength, x, y, width, height);
		}
	}

	/**
	 * Renders a string of characters using the current color and font. The text is positioned at <code>(x, y)</code>
	 * in the graphic context according to <code>anchor</code>. The origin of the graphic context, translated coordinate
	 * system is at position <code>(0, 0)</code>.
	 *
	 * @param str
	 *            the <code>String</code> object to be drawn.
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 * @param anchor
	 *            should be a combination of a flag of the each kind: horizontal ("left", "hcenter" or "right") and
	 *            vertical ("top", "baseline", "vcenter" or "bottom").
	 */
	public final void drawString(String str, int x, int y, int anchor) {
		int length = str.length();
		
		// The length is read before the call, so a null string throws NullPointerException here.
		drawChars(Immortal.getStringChars(str, 0, length), Immortal.getStringOffset(str), length, x, y, anchor);
	}

	/**
	 * This method renders a substring of characters from the given string with the current color and font. The text
	 * is positioned at <code>(x, y)</code> in the graphic context according to <code>anchor</code>. The origin of the
	 * graphic context, translated coordinate system is at position <code>(0, 0)</code>.
	 *
	 * @param str
	 *            the string to be drawn.
	 * @param offset
	 *            the start offset in the string of the text to be drawn.
	 * @param len
	 *            the number of characters to be drawn.
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 * @param anchor
	 *            the anchor to apply.
	 * @exception IllegalArgumentException
	 *                if <code>anchor</code> is not a legal combination of the horizontal and vertical anchor point
	 *                constants.
	 * @see #drawString(java.lang.String, int, int, int)
	 */
	public final void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		// The offset is added to the string's own offset inside its backing array.
		drawChars(Immortal.getStringChars(str, offset, len), Immortal.getStringOffset(str) + offset, len, x, y, anchor);
	}

	/**
	 * Renders the specified character using the current color and font. The character is positioned at
	 * <code>(x, y)</code> in the graphic context according to <code>anchor</code>. The origin of the graphic context,
	 * translated coordinate system is at position <code>(0, 0)</code>.
	 *
	 * @param character
	 *            the character to be drawn.
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 * @param anchor
	 *            the anchor to apply.
	 * @exception IllegalArgumentException
	 *                if <code>anchor</code> is not a legal combination of the horizontal and vertical anchor point
	 *                constants.
	 * @see #drawChars(char[], int, int, int, int, int)
	 */
	public final void drawChar(char character, int x, int y, int anchor) {
		char[] immortalData = Immortal.Chars;
		// The one-character buffer is shared, so it stays locked while drawing.
		synchronized (immortalData) {
			immortalData[0] = character;
			drawChars(immortalData, 0, 1, x, y, anchor);
		}
	}

	/**
	 * This method renders the specified characters using the current color and font. The characters are positioned at
	 * <code>(x, y)</code> in the graphic context according to <code>anchor</code>. The origin of the graphic context,
	 * translated coordinate system is at position <code>(0, 0)</code>.
	 *
	 * @param data
	 *            the array of characters to be drawn.
	 * @param offset
	 *            the start offset in the data of the first character to be drawn.
	 * @param length
	 *            the number of characters to be drawn.
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 * @param anchor
	 *            the anchor to apply.
	 * @exception NullPointerException
	 *                if <code>data</code> is <code>null</code>.
	 * @exception IllegalArgumentException
	 *                if <code>anchor</code> is not a legal combination of the horizontal and vertical anchor point
	 *                constants.
	 * @see #drawChars(char[], int, int, int, int, int)
	 */
	public final void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {

		// If the current font wasn't set before it must be initialized
		if (needToInitializeCurrentFont()) {
			setFont(getDefaultFont());
		}

		// Check offsets
		ArrayTools.checkBounds(data.length, offset, length);
		// Bounds are checked first, so an empty request with a bad offset still throws.
		if (data.length == 0 || length == 0) {
			return;
		}
		
		// If for the current font a specific ratio was set, we use another method
		if(currentFont.getXRatio() != 1.0f || currentFont.getYRatio() != 1.0f) {
			drawDeformedChars(data, offset, length, x, y, currentFont.getXRatio(), currentFont.getYRatio(), anchor);
		} else {
			final Font f = this.currentFont;
			final int fontAttributes = f.getFontSystemAttributes();
			
			// We compute the real anchor point
			final int width = f.charsWidth(data, offset, length);
			x = translateX + computeXTopLeftCorner(x, width, anchor);
			// For a BASELINE anchor the baseline position is passed in place of the height, so
			// that computeYTopLeftCorner puts y on the baseline.
			y = translateY + computeYTopLeftCorner(y, (((anchor & BASELINE) == BASELINE)? f.getBaselinePosition() : f.getHeight()), anchor);
			
			// Data that is not immortal is handed to the native side chunk by chunk through an
			// immortal copy, and x moves forward after each chunk.
			if (!Immortals.isImmortal(data)) {
				final int X = x; // cannot modify x inner class variable
				final int Y = y;
				try {
					Immortal.useArray(data, offset, length, x, new ImmortalArrayAction() {
						
						@Override
						public int action(char[] imArray, int imLength, int srcOffset, int srcLength, int x) {
							// The remaining width shrinks by the distance already drawn since the
							// first chunk.
							int ret = Font.checkFontRuntimeError(NSystemDisplay.drawChars(sd, fontAttributes, x, Y, imArray, 0, imLength, width - (x - X), true));
							switch (ret) {
							// These native results stop drawing entirely. The exception leaves the
							// chunk loop and is swallowed below.
							case MicroUIConstants.OUT_OF_CLIP_Y:
							case MicroUIConstants.OUT_OF_CLIP_X_RIGHT:
								// Stop drawing the remaining chunks
								throw new DrawCharsException();
								
							// This result gives no end position, so x moves forward by the chunk's
							// measured width instead.
							case MicroUIConstants.OUT_OF_CLIP_X_LEFT:
								x += f.charsWidth(imArray, 0, imLength);
								break;
								
							default:
								// Otherwise the native call returns the x where the next chunk
								// starts.
								x = ret;
								break;
							}
							return x;
						}
					});
				} catch (DrawCharsException e) {
					// Nothing to do
				}
			} else {
				Font.checkFontRuntimeError(NSystemDisplay.drawChars(sd, fontAttributes, x, y, data, offset, length, width, true));
			}
		}
	}

	/**
	 * Check if current font is initialized.
	 * 
	 * @return <code>true</code> if current font needs to be initialized; <code>false</code> otherwise.
	 */
	protected boolean needToInitializeCurrentFont() {
		return currentFont == null;
	}

	
	/**
	 * This method renders the specified characters using the current color and font with the horizontal and vertical
	 * ratio parameters. The characters are positioned at <code>(x, y)</code> in the graphic context according to
	 * <code>anchor</code>. The origin of the graphic context, translated coordinate system is at position
	 * <code>(0, 0)</code>.
	 *
	 * @param data
	 *            the array of characters to be drawn.
	 * @param offset
	 *            the start offset in the data of the first character to be drawn.
	 * @param length
	 *            the number of characters to be drawn.
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 * @param xRatio
	 *            ratio of the font to scale horizontally.
	 * @param yRatio
	 *            ratio of the font to scale vertically.
	 * @param anchor
	 *            the anchor to apply.
	 * @exception IllegalArgumentException
	 *                if <code>anchor</code> is not a legal combination of the horizontal and vertical anchor point
	 *                constants.
	 * @see #drawChars(char[], int, int, int, int, int)
	 */
	private final void drawDeformedChars(char[] data, int offset, int length, int x, int y, float xRatio, float yRatio, int anchor) {
		final Font f = this.currentFont;
		final int fontAttributes = f.getFontSystemAttributes();
		
		// We compute the real anchor point (size may differ from x & y ratio : we used the size knowing the metrics
		final int width = (int) (f.charsWidth(data, offset, length) * f.getXRatio());
		x = translateX + computeXTopLeftCorner(x, width, anchor);
		y = translateY + computeYTopLeftCorner(y, (int)((((anchor & BASELINE) == BASELINE)? f.getBaselinePosition() : f.getHeight()) * f.getYRatio()), anchor);

		if (!Immortals.isImmortal(data)) {
			final int Y = y;
			Immortal.useArray(data, offset, length, x, new ImmortalArrayAction() {
				
				@Override
				public int action(char[] imArray, int imLength, int srcOffset, int srcLength, int x) {
					Font.checkFontRuntimeError(NSystemDisplay.drawDeformedChars(sd, fontAttributes, x, Y, imArray, 0, imLength, width, xRatio, yRatio, true));

					// Unlike drawChars, the full scaled width is passed to each chunk, and x moves
					// forward by the scaled chunk width.
					if (srcLength > 0) {
						x += (int) (f.charsWidth(imArray, 0, imLength) * xRatio);
					}
					return x;
				}
			});
		} else {
			Font.checkFontRuntimeError(NSystemDisplay.drawDeformedChars(sd, fontAttributes, x, y, data, offset, length, width, xRatio, yRatio, true));
		}
	}
	
	/** 
	 * Set the ellipsis.
	 * 
	 * @param enable
	 *            <code>true</code> to enable the ellipsis; <code>false</code> otherwise.
	 */
	public void setEllipsis(boolean enable) {
		// The native side is updated before the field, so the field changes only if the native
		// call returns.
		NSystemDisplay.setEllipsis(this.sd, enable);
		ellipsis = enable;
	}
	

	/**
	 * Gets the display of this graphics context.
	 */
	public Display getDisplay() {
		return display;
	}
	
	/**
	 * Is ellipsis enabled.
	 */
	public boolean getEllipsis() {
		return ellipsis;
	}
	
	/**
	 * Create a graphic context associated to the given native graphic context.
	 */
	public GraphicsContext(Display d, int sd, int w, int h) {
		this(d, sd);
		// reset has to come before the clip setup. It sets color, font and translation, and the
		// clip fields below do not depend on it.
		reset();
		setSystemClip(0, 0, w, h);
		clipX = 0;
		clipY = 0;
		clipWidth = w;
		clipHeight = h;
		// At creation the user clip and the system clip both cover the full w by h area.
		NSystemDisplay.setClipRect(sd, 0, 0, w, h);
	}
	
	/**
	 * Create a graphic context associated to the given native graphic context.
	 */
	protected GraphicsContext(Display d, int sd) {
		this.sd = sd;
		this.display = d;
	}

	/**
	 * we have only one ctx per sd
	 */
	@Override
	public int hashCode() {
		return sd;
	}
	
	/**
	 * Restore drawing settings to default values: color, background, transparency, font, stroke style, translation and
	 * ellipsis.
	 */
	public final void reset() {
		setColor(0x000000);
		removeBackgroundColor();
		/* WARNING: setTransparency must be set AFTER setColor !!!!! */
		this.setTransparency(OPAQUE);
		
		// Font reset
		Font f = getDefaultFont();
		// The shared default font gets its scaling ratios reset, which also affects other users of
		// that font.
		f.resetRatios();
		setFont(getDefaultFont());
		
		this.currentStrokeStyle = SOLID;
		this.translateX = 0;
		this.translateY = 0;
		// Only calls the native side when ellipsis was enabled.
		if (ellipsis) {
			setEllipsis(false);
		}
	}
	
	/**
	 * Gets the default font.
	 *
	 * @return Font the default font.
	 */
	private Font getDefaultFont() {
		// Loaded on first use and then kept for this context.
		if (defaultFont == null) {
			defaultFont = Font.getDefaultFont();
		}
		return defaultFont;
	}
	
	/*
	 * Methods for setClips
	 */
	
	/** System clip X */
	int systemClipX;
	/** System clip Y */
	int systemClipY;
	/** System clip width */
	int systemClipWidth;
	/** System clip height */
	int systemClipHeight;
	
	/**
	 * Set the system clip on the screen
	 * 
	 * @param x
	 *            The new max x clip area on the screen
	 * @param y
	 *            The new max y clip area on the screen
	 * @param w
	 *            The new max width clip area on the screen
	 * @param h
	 *            The new max height clip area on the screen
	 * 
	 * @see #setClip(int, int, int, int)
	 */
	public final void setSystemClip(int x, int y, int w, int h) {
		this.systemClipX = x;
		this.systemClipY = y;
		this.systemClipWidth = w;
		this.systemClipHeight = h;
	}
	
	/**
	 * <code>
	 * <pre>
	 *     -------------------
	 *     | a | h | c |   |
	 *     --------------------
	 *     | d | b | f |   |
	 *     --------------------
	 *     | g | e | i |   |
	 *     --------------------
	 *     |   |   |   |   |
	 *     --------------------
	 * </pre>
	 * </code>
	 * 
	 * @param x
	 *            they anchor point
	 * @param width
	 *            the current width
	 * @param anchor
	 *            should be a combination of a flag of the each kind: horizontal ({@link #LEFT} , {@link #HCENTER} or
	 *            {@link #RIGHT} ) and vertical ({@link #TOP} , {@link #BASELINE} , {@link #VCENTER} or {@link #BOTTOM} ).
	 * @return the absolute coordinate of a given point
	 * @see #computeYTopLeftCorner(int, int, int)
	 */
	public final static int computeXTopLeftCorner(int x, int width, int anchor) {
		/* Only one horizontal flag must be set. */
		int isSet = 0;

		/*
		 * Here we compute the new anchor point only if the horizontal flag is set in the anchor parameter. If the
		 * anchor point is left as it was given then anchor remains unchanged.
		 */
		if ((anchor & HCENTER) == HCENTER) {
			// Centering takes off half the width, rounded down. For example, a width of 11 moves x
			// left by 5.
			x -= width >> 1;
			isSet++;
		}
		if ((anchor & RIGHT) == RIGHT) {
			// RIGHT puts the anchor on the last pixel column, not one past it. For example, with x
			// 100 and width 10, the result is 91.
			x -= width - 1;
			isSet++;
		}
		if ((anchor & LEFT) == LEFT) {
			isSet++;
		}
		// Two or more horizontal flags are rejected, but no flag at all is allowed and counts as
		// LEFT.
		if (isSet > 1) {
			throw new IllegalArgumentException();
		}
		return x;
	}
	
	/**
	 * <code>
	 * <pre>
	 *     -------------------
	 *     | a | h | c |   |
	 *     --------------------
	 *     | d | b | f |   |
	 *     --------------------
	 *     | g | e | i |   |
	 *     --------------------
	 *     |   |   |   |   |
	 *     --------------------
	 * </pre>
	 * </code>
	 * 
	 * @param y
	 *            they anchor point
	 * @param height
	 *            the current height
	 * @param anchor
	 *            should be a combination of a flag of the each kind: horizontal ( {@link #LEFT} , {@link #HCENTER} or
	 *            {@link #RIGHT} ) and vertical ( {@link #TOP} , {@link #BASELINE} , {@link #VCENTER} or {@link #BOTTOM}
	 *            ).
	 * @return the absolute coordinate of a given point
	 * @see #computeXTopLeftCorner(int, int, int)
	 */
	public final static int computeYTopLeftCorner(int y, int height, int anchor) {
		/* Only one vertical flag must be set. */
		int isSet = 0;

		/*
		 * Here we compute the new anchor point only if the vertical flag is set in the anchor parameter. If the
		 * anchor point is left as it was given then anchor remains unchanged.
		 */
		if ((anchor & BASELINE) == BASELINE) {
			// For a baseline anchor, callers pass the baseline position as the height, so the
			// anchor lands on the baseline row.
			y -= height - 1;
			isSet++;
		}
		if ((anchor & VCENTER) == VCENTER) {
			y -= height >> 1;
			isSet++;
		}
		if ((anchor & BOTTOM) == BOTTOM) {
			y -= height - 1;
			isSet++;
		}
		if ((anchor & TOP) == TOP) {
			isSet++;
		}
		// Two or more vertical flags are rejected, but no flag at all is allowed and counts as
		// TOP.
		if (isSet > 1) {
			throw new IllegalArgumentException();
		}
		return y;
	}
	
	/**
	 * Sets the transparency of the current color (0 completely transparent, 255 totally opaque).
	 * 
	 * @param alpha
	 *            value (between 0 and 255)
	 * @see #OPAQUE
	 * @see #TRANSPARENT
	 * @see #setColor(int)
	 */
	public final void setTransparency(int alpha) {
		int color = this.currentColor;
		color &= 0x00ffffff;
		// The alpha is not range-checked. Bits above 8 shift out of the top, so only the low 8
		// bits take effect.
		color |= (alpha << 24);
		this.currentColor = color;		
		NSystemDisplay.setAvailableColor(sd, color);
	}

	/**
	 * Gets the transparency of the current color (0 completely transparent, 255 totally opaque).
	 * 
	 * @return value the transparency value (between 0 and 255).
	 * @see #OPAQUE
	 * @see #TRANSPARENT
	 * @see #setColor(int)
	 */
	public final int getTransparency() {
		// The unsigned shift gives 0..255 even when the top bit is set.
		return (this.currentColor >>> 24);
	}
	
	/**
	 * Sets the current clip to the rectangle specified by the given coordinates. Rendering operations have no effect
	 * outside of the clipping area.
	 *
	 * @param newX
	 *            the x coordinate of the new clip rectangle.
	 * @param newY
	 *            the y coordinate of the new clip rectangle.
	 * @param newWidth
	 *            the width of the new clip rectangle.
	 * @param newHeight
	 *            the height of the new clip rectangle.
	 * @param wrappedX
	 *            the absolute x of the current wrapping area
	 * @param wrappedY
	 *            the absolute y of the current wrapping area
	 * @param wrappedWidth
	 *            the width of the current wrapping area
	 * @param wrappedHeight
	 *            the height of the current wrapping area
	 * @see #clipRect(int, int, int, int)
	 * @see #getClipX()
	 * @see #getClipY()
	 * @see #getClipWidth()
	 * @see #getClipHeight()
	 */
	private final void setClip(int newX, int newY, int newWidth, int newHeight, int wrappedX, int wrappedY, int wrappedWidth, int wrappedHeight) {
		// The clip is stored in absolute coordinates, so the user rectangle is first shifted by
		// the current translation; getClipX and getClipY subtract it again when reading back.
		int absNewX = newX + translateX;
		int absNewY = newY + translateY;

		// Compute the real max width and height.
		if (absNewX < wrappedX) {
			// Moving the left edge right to the wrapping area shortens the width by the same
			// amount. For example, with wrappedX 10 and absNewX 4, the width loses 6 and x becomes
			// 10.
			newWidth -= wrappedX - absNewX;
			absNewX = wrappedX;
		}
		if (absNewY < wrappedY) {
			newHeight -= wrappedY - absNewY;
			absNewY = wrappedY;
		}

		// Caps the right edge at the wrapping area's right edge and floors at zero, so a rectangle
		// fully outside the wrapping area yields an empty clip rather than a negative size. For
		// example, with wrappedX 10, wrappedWidth 100 and absNewX 50, the width is at most 60.
		newWidth = Math.max(0, Math.min(newWidth, wrappedX - absNewX + wrappedWidth));
		newHeight = Math.max(0, Math.min(newHeight, wrappedY - absNewY + wrappedHeight));
		
		this.clipX = absNewX;
		this.clipY = absNewY;
		this.clipWidth = newWidth;
		this.clipHeight = newHeight;
		// The native clip always receives the same absolute rectangle that was just stored in the
		// fields, keeping both sides in step.
		NSystemDisplay.setClipRect(sd, absNewX, absNewY, newWidth, newHeight);
	}
	
	/**
	 * Update the current graphics with a new clip and translate values. For internal use only.
	 * 
	 * @param clipX the new non wrapped clip x
	 * @param clipY the new non wrapped clip y
	 * @param clipWidth the new non wrapped clip width
	 * @param clipHeight the new non wrapped clip height
	 * @param absoluteX the added value of translate x
	 * @param absoluteY the added value of translate y
	 */
	public final void setUserClipAndTranslate(int clipX, int clipY, int clipWidth, int clipHeight, int absoluteX, int absoluteY) {
		// Update clip
		this.clipX = clipX;
		this.clipY = clipY;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;

		// Set system clip
		NSystemDisplay.setClipRect(sd, clipX, clipY, clipWidth, clipHeight);
		
		// Update translate
		this.translateX += absoluteX;
		this.translateY += absoluteY;
	}

	/**
	 * Sets the current clip and updates the system clip to the resulting clip. <i>This method is only available to the
	 * system.</i>
	 *
	 * @param x
	 *            the x coordinate of the new clip rectangle.
	 * @param y
	 *            the y coordinate of the new clip rectangle.
	 * @param width
	 *            the width of the new clip rectangle.
	 * @param height
	 *            the height of the new clip rectangle.
	 */
	public final void setClipAndUpdateSystemClip(int x, int y, int width, int height) {
		// The clip is first bounded by the old system clip, and then becomes the new system clip,
		// so later setClip calls can only narrow inside it.
		setClip(x, y, width, height, systemClipX, systemClipY, systemClipWidth, systemClipHeight);
		systemClipX = clipX;
		systemClipY = clipY;
		systemClipWidth = clipWidth;
		systemClipHeight = clipHeight;
	}
	
	/**
	 * Translate and check polygon before rasterization. The translated points are copied into
	 * <code>Immortal.Ints</code>.
	 * @param points The polygon array.
	 * @param offset The start point.
	 * @param length The length of the polygon array.
	 * @return <code>true</code> if the polygon is drawable, <code>false</code> if the method should stop (the
	 *         polygon is empty, a pixel or a line, which are drawn directly).
	 */
	private boolean checkPolygon(int[] points, int offset, int length) {
		// Bounds are checked before the parity and size tests, so a bad offset or length fails
		// before any drawing.
		ArrayTools.checkArrayBounds(points.length, offset, length);
		
		/* Check the polygon parity */
		if ((length & 0x01) != 0) {
			throw new IllegalArgumentException();
		}
		
		/* Handle degenerate polygons directly */
		if (length == 0) {
			return false;
		} else if (length == 2) {
			drawPixel(points[offset], points[offset + 1]);
			return false;
		} else if (length == 4) {
			drawLine(points[offset], points[offset + 1], points[offset + 2], points[offset + 3]);
			return false;
		}

		/* Too many points for the immortal buffer */
		if (length > Immortal.INTS_LENGTH) {
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 4));
		}

		/* Copy the points */
		int[] out = Immortal.Ints;
		// Copying keeps the caller's array unchanged while the translation is added in place
		// below.
		System.arraycopy(points, offset, out, 0, length);

		/* Preprocess for the translation */
		final int tx = translateX;
		final int ty = translateY;
		// The loop is skipped when there is no translation.
		if (tx != 0 || ty != 0) {
			for (int i = 0; i < length; i += 2) {
				out[i] += tx;
				out[i + 1] += ty;
			}
		}
		return true;
	}

}
