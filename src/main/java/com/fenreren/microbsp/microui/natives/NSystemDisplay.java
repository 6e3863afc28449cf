package com.fenreren.microbsp.microui.natives;

/**
 * Native entry points for display, drawing, image and font operations.
 */
public abstract class NSystemDisplay {
	/**
	 * SystemDisplay passes its platformId here and treats a result of -1 as failure.
	 */
	public static native int initAndGetNextGraphicsContextId(int displayId);
	
	/**
	 * SystemDisplay replaces a result of 0 or less with a pump size of 100.
	 */
	public static native int getDisplayPumpSize(int displayId);
	
	public static native int getHeight(int displayId);
	
	public static native int getWidth(int displayId);
	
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
	
	public static native int linkOffscreen(int handle, boolean on); 
	
	public static native int openOffScreen (int nbFlyings, int width, int height);
	
	public static native void closeOffScreen (int offscreenId); 
	
	/**
	 * Drawing methods take a graphics context id, not a display id.
	 */
	public static native void flushScreen(int graphicsContextId);
	
	public static native void drawPixel(int graphicsContextId, int x, int y); 
	
	public static native void drawHLine(int graphicsContextId, int x, int y, int w, int color);
	
	public static native void drawVLine(int graphicsContextId, int x, int y, int h, int color);
	
	public static native void drawLine(int graphicsContextId, int x1, int y1, int x2, int y2, int color);
	
	public static native void drawRect(int graphicsContextId, int x, int y, int width, int height, int color);
	
	public static native void drawArc(int graphicsContextId, int x, int y, int width, int height, int startAngle, int arcAngle, int color);
	
	public static native void fillArc(int graphicsContextId, int x, int y, int width, int height, int startAngle, int arcAngle);
	
	public static native void drawEllipse(int graphicsContextId, int x, int y, int width, int height, int color);
	
	public static native void fillEllipse(int graphicsContextId, int x, int y, int width, int height);
	
	public static native void drawCircle(int graphicsContextId, int x, int y, int radius, int color);
	
	public static native void fillCircle(int graphicsContextId, int x, int y, int radius);
	
	public static native void drawRoundRect(int graphicsContextId, int x, int y, int width, int height, int arcWidth, int arcHeight, int color);
	
	public static native void drawPolygon(int graphicsContextId, int[] points, int nPoints, int color) ;
	
	public static native boolean fillPolygon(int graphicsContextId, int[] polyValues, int polyValuesSize);
	
	public static native int getFillPolygonMaxEdges();
	
	public static native void drawAAPoint(int graphicsContextId, int x, int y, int color, int alpha);
	
	public static native void drawAALine(int graphicsContextId, int x1, int y1, int x2, int y2, int color, int alpha, int lineWidth);
	
	public static native void drawAACircleArc(int graphicsContextId, int x, int y, int radius,
			int startAngle, int arcAngle, int color, int alpha, int lineWidth);
	
	public static native void drawAAEllipse(int graphicsContextId, int x, int y, int width, int height, int color, int alpha);
	
	public static native void drawAACircle(int graphicsContextId, int x, int y, int radius, int color, int alpha);
	
	public static native int drawChars(int graphicsContextId, int fntId, int x, int y, char[] str, int offset, int lenght, int color, boolean ellipsis);

	public static native int drawDeformedChars(int graphicsContextId, int fntId, int x, int y, char[] str, int offset, int lenght, int color, float h, float v, boolean ellipsis);

	public static native void drawRegion(int graphicsContextId, int imageID,
			int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, boolean ellipsis);

	public static native void drawDeformedImage(int graphicsContextId, int imageID, int[] matrix);

	public static native void drawScaledImage(int graphicsContextId, int imageID, int x_dest, int y_dest, float ratio, int anchor, boolean ellipsis);

	public static native void drawARGB(int graphicsContextId, int[] rgbData,
			int offset, int scanlength, int x, int y, int width, int height);

	public static native int readPixel(int graphicsContextId, int x, int y);

	public static native void getARGB(int graphicsContextId, int[] rgbData,
			int offset, int scanlength, int x, int y, int width, int height);

	public static native boolean collidesWith(int graphicsContextId, int imageSrcId, int imageDstId,
			int x_src, int y_src, int width_src, int height_src, int transform_src, int x_dest,
			int y_dest, int width_dest, int height_dest, int transform_dest);

	public static native int getDisplayColor(int displayId, int rgb);

	public static native void setEllipsis(int displayId, boolean ellipsis);

	public static native void setClipRect(int graphicsContextId, int i, int i2, int i3, int i4);

	public static native void setAvailableColor(int displayId, int availableColors);

	public static native void setBackgroundColor(int displayId, int bcolor, boolean transp);

	public static native int loadImageFromPath(byte[] imgName, int length, boolean keepOrigin, boolean callerIsOS, int[] result);
	
	public static native int loadImageFromBytes(byte[] imagedata, int offset, int length, int[] result);

	public static native int convertImage(int imageID, int width, int height, int mutable, int indexed, int colorSpace);
	
	public static native int addInternalFont(byte[] fontData, int numberOfBits, int bitsPerPixel, boolean rle);

	public static native int openFlyingImage(int displayId, int width, int height);
	
	public static native void closeFlyingImage(int displayId);

	public static native void showFlyingImage(int displayId, boolean show);

	public static native void changeBackground(int displayId, boolean bg);
	
	public static native void setFlyingImagePosition(int displayId, int x, int y);
	
	public static native boolean isShownFlyingImage(int displayId);
	
	public static native int getFontStylesAndFilters(int fontId);
	
	public static native int getFontHeight(int fontId);
	
	public static native int getFontBaseline(int fontId);

	public static native int getArraySize(int arrayId, int mode);
	
	public static native int getFontDescriptor(int fontId, byte[] dest);
	
	public static native int getFontIdentifiers(int fontId, int[] dest);
	
	public static native int charsWidth(int fontId, char[] ch, int offset, int length);

	public static native void closeFont(int fontId);

	public static native void drawImageWithRotation(int arrayId, int imageId, int x_dest, int y_dest,
			int rotate_x, int rotate_y, int angle, int alpha,
			boolean bilinear, boolean ellipsis, boolean transparent);

	public static native void drawImageWithTransformation(int arrayId, int imageId, int x_dest, int y_dest,
			int width, int height, int x_src, int y_src, int transform, int anchor,
			boolean ellipsis);
	
}
