/*
 * Declares the static native calls through which the Java display layer reaches the platform's C
 * display code; no method has a Java body, so all behaviour lies on the native side. Calls are
 * keyed by one of two integer handles: a display id, as passed to SystemDisplay's constructor, or
 * a graphics-context id, which SystemDisplay gets from initAndGetNextGraphicsContextId and hands
 * to the MicroUI factory. The class is abstract with only static members, so it cannot be
 * instantiated and acts as a namespace.
 */
package com.fenreren.microbsp.microui.natives;

public abstract class NSystemDisplay {
	/**
	 * SystemDisplay's constructor treats a return of -1 as failure and throws a RuntimeException;
	 * any other value becomes the handle of that display's graphics context.
	 */
	public static native int initAndGetNextGraphicsContextId(int displayId);
	
	/**
	 * SystemDisplay replaces a result of zero or below with a pump capacity of 100, so 0 or -5
	 * gives 100 while 64 stays 64.
	 */
	public static native int getDisplayPumpSize(int displayId);
	
	/**
	 * Height and width are queried by graphics-context id, unlike the capability, contrast and
	 * backlight calls that follow, which take a display id.
	 */
	public static native int getHeight(int graphicsContextId);
	
	public static native int getWidth(int graphicsContextId);
	
	public static native int getNbBitsPerPixel(int displayId);
	
	public static native boolean isColor(int displayId);
	
	public static native int getNumberOfColors(int displayId);
	
	public static native int getNumberOfAlphaLevels(int displayId);
	
	public static native boolean isDoubleBuffered(int displayId);
	
	public static native boolean hasBacklight(int displayId);
	
	public static native void setContrast(int displayId, int contrast);
	
	public static native int getContrast(int displayId);
	
	public static native void setBacklight(int displayId, int backlight);
	
	public static native int getBacklight(int displayId);
	
	public static native void backlightOn(int displayId, boolean on);
	
	public static native int linkOffscreen(int graphicsContextId, boolean explicitFlush); 
	
	public static native int openOffScreen (int width, int height, int format);
	
	public static native void closeOffScreen (int offscreenId); 
	
	public static native void flushScreen(int graphicsContextId);
	
	public static native void drawPixel(int graphicsContextId, int x, int y); 
	
	/**
	 * The outline primitives from here on take a trailing int flags argument interpreted natively;
	 * the fill variants and drawPixel take none.
	 */
	public static native void drawHLine(int graphicsContextId, int x1, int x2, int y, int flags);
	
	public static native void drawVLine(int graphicsContextId, int x, int y1, int y2, int flags);
	
	public static native void drawLine(int graphicsContextId, int x1, int y1, int x2, int y2, int flags);
	
	public static native void drawRect(int graphicsContextId, int x, int y, int width, int height, int flags);
	
	public static native void drawArc(int graphicsContextId, int x, int y, int width, int height, int startAngle, int arcAngle, int flags);
	
	public static native void fillArc(int graphicsContextId, int x, int y, int width, int height, int startAngle, int arcAngle);
	
	public static native void drawEllipse(int graphicsContextId, int x, int y, int width, int height, int flags);
	
	public static native void fillEllipse(int graphicsContextId, int x, int y, int width, int height);
	
	public static native void drawCircle(int graphicsContextId, int x, int y, int diameter, int flags);
	
	public static native void fillCircle(int graphicsContextId, int x, int y, int diameter);
	
	public static native void drawRoundRect(int graphicsContextId, int x, int y, int width, int height, int arcWidth, int arcHeight, int flags);
	
	/**
	 * The polygon calls pass the coordinate array with a separate count; fillPolygon, unlike
	 * drawPolygon, returns a boolean, and getFillPolygonMaxEdges needs no context id.
	 */
	public static native void drawPolygon(int graphicsContextId, int[] points, int length, int flags) ;
	
	public static native boolean fillPolygon(int graphicsContextId, int[] polyValues, int polyValuesSize);
	
	public static native int getFillPolygonMaxEdges();
	
	/**
	 * The drawAA calls take an explicit color and alpha on every call, and the line and arc forms
	 * also a lineWidth.
	 */
	public static native void drawAAPoint(int graphicsContextId, int x, int y, int color, int alpha);
	
	public static native void drawAALine(int graphicsContextId, int x1, int y1, int x2, int y2, int color, int alpha, int lineWidth);
	
	public static native void drawAACircleArc(int graphicsContextId, int x, int y, int radius,
			int startAngle, int arcAngle, int color, int alpha, int lineWidth);
	
	public static native void drawAAEllipse(int graphicsContextId, int x, int y, int width, int height, int color, int alpha);
	
	public static native void drawAACircle(int graphicsContextId, int x, int y, int radius, int color, int alpha);
	
	/**
	 * Text is passed as a char array with offset and length plus an int fontAttributes value
	 * rather than a Font object, and both text calls return an int.
	 */
	public static native int drawChars(int graphicsContextId, int fontAttributes, int x, int y, char[] str, int offset, int length, int width, boolean ellipsis);

	public static native int drawDeformedChars(int graphicsContextId, int fontAttributes, int x, int y, char[] str, int offset, int length, int width, float xRatio, float yRatio, boolean ellipsis);

	/**
	 * The source and destination are both graphics-context ids, so the region is copied between
	 * two contexts.
	 */
	public static native void drawRegion(int srcGraphicsContextId,
			int x_src, int y_src, int width, int height, int graphicsContextId, int x_dest, int y_dest, int alpha, boolean ellipsis);

	public static native void drawDeformedImage(int graphicsContextId, int imageID, int[] matrix);

	public static native void drawScaledImage(int graphicsContextId, int imageID, int x_dest, int y_dest, float ratio, int anchor, boolean ellipsis);

	/**
	 * drawARGB and getARGB share the same array, offset, scanlength and rectangle parameter
	 * layout.
	 */
	public static native void drawARGB(int graphicsContextId, int[] rgbData,
			int offset, int scanlength, int x, int y, int width, int height);

	public static native int readPixel(int graphicsContextId, int x, int y);

	public static native void getARGB(int graphicsContextId, int[] rgbData,
			int offset, int scanlength, int x, int y, int width, int height);

	public static native boolean collidesWith(int imageId, int x0, int y0,
			int w, int h, int otherImageId, int posX, int posY, int ix0,
			int iy0, int iw, int ih, int checkColor);

	/**
	 * Keyed by display id, this maps an rgb int to another int.
	 */
	public static native int getDisplayColor(int displayId, int rgb);

	public static native void setEllipsis(int graphicsContextId, boolean ellipsis);

	public static native void setClipRect(int graphicsContextId, int x, int y, int width, int height);

	public static native void setAvailableColor(int graphicsContextId, int color);

	public static native void setBackgroundColor(int graphicsContextId, int color, boolean hasBackground);

	/**
	 * The format is passed as an int array, which native code can write into, unlike a plain int
	 * argument.
	 */
	public static native int loadImageFromPath(byte[] imgName, int length, boolean dynamic, boolean isResource, int[] format);
	
	public static native int loadImageFromBytes(byte[] imagedata, int offset, int length, int[] format);

	public static native int convertImage(int imageID, int x, int y, int width, int height, int format);
	
	/**
	 * The font path arrives as bytes with an offset and a length.
	 */
	public static native int addInternalFont(byte[] path, int offset, int length, boolean external);

	/**
	 * openFlyingImage returns an id that the other flying-image calls take as their handle.
	 */
	public static native int openFlyingImage(int skinImageId, int backImageId, int graphicsContextId);
	
	public static native void closeFlyingImage(int flyingImageId);

	public static native void showFlyingImage(int flyingImageId, boolean show);

	public static native void changeBackground(int graphicsContextId, boolean bg);
	
	public static native void setFlyingImagePosition(int flyingImageId, int x, int y);
	
	public static native boolean isShownFlyingImage(int flyingImageId);
	
	/**
	 * Font queries are keyed by the fontAttributes int, except getFontStylesAndFilters and
	 * closeFont, which take a fontId; the descriptor and identifier calls fill a caller-supplied
	 * array and return an int.
	 */
	public static native int getFontStylesAndFilters(int fontId);
	
	public static native int getFontHeight(int fontAttributes);
	
	public static native int getFontBaseline(int fontAttributes);

	public static native int getArraySize(int fontAttributes, int mode);
	
	public static native int getFontDescriptor(int fontAttributes, byte[] dest);
	
	public static native int getFontIdentifiers(int fontAttributes, int[] dest);
	
	public static native int charsWidth(int fontAttributes, char[] ch, int offset, int length);

	public static native void closeFont(int fontId);

	/**
	 * Both image calls take an arrayId first argument in place of a graphics-context id.
	 */
	public static native void drawImageWithRotation(int arrayId, int imageId, int x_dest, int y_dest,
			int rotate_x, int rotate_y, int angle, int alpha,
			boolean bilinear, boolean ellipsis, boolean transparent);

	public static native void drawImageWithTransformation(int arrayId, int imageId, int x_dest, int y_dest,
			int width, int height, int x_src, int y_src, int transform, int anchor,
			boolean ellipsis);
	
}
