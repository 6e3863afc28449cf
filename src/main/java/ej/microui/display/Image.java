package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.MicroUI;
import ej.microui.MicroUIConstants;
import ej.microui.err.MicroUIErrorMessages;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * An image backed by a native offscreen buffer.
 * <p>
 * Images can be loaded from a path, from a stream, created from another image or
 * allocated empty as a {@link MutableImage}. A mutable image has a graphics context
 * which can be used to draw into the image.
 * <p>
 * When an image is no more referenced, its native buffer is released by the
 * {@link OffscreenWeakRefPool pool}.
 */
public class Image {
	/**
	 * Sentinel meaning "let the native choose the format"; it never matches an OutputFormat value,
	 * which start at 2.
	 */
	static final int DEFAULT_FORMAT = -1;
	/**
	 * Format used for mutable images allocated by createImage(int, int).
	 */
	static final int LCD_FORMAT = 0;

	/**
	 * Enumeration of image formats.
	 */
	public enum OutputFormat {
		/**
		 * Alpha-RGB, 32 bits per pixel
		 */
		ARGB8888(2),
		/**
		 * Red-Green-Blue, 24 bits per pixel
		 */
		RGB888(3),
		/**
		 * Red-Green-Blue, 16 bits per pixel
		 */
		RGB565(4),
		/**
		 * Alpha-Red-Green-Blue, 16 bits per pixel
		 */
		ARGB1555(5),
		/**
		 * Alpha-Red-Green-Blue, 16 bits per pixel
		 */
		ARGB4444(6),
		/**
		 * Alpha, 8 bits per pixel
		 */
		A8(8)
		;
		
		/**
		 * Native format code passed as-is to NSystemDisplay; these values are distinct from
		 * DEFAULT_FORMAT and LCD_FORMAT.
		 */
		private int val;

		private OutputFormat(int val) {
			this.val = val;
		}
	}

	/**
	 * Native identifier corresponding to the image.
	 */
	public final int sd;
	
	/**
	 * Image pixel format.
	 */
	public final int format;

	/**
	 * Opens no native buffer itself; it delegates to Image(int, int) with identifier 0 and format
	 * 0, so it still registers an entry in the pool.
	 */
	private Image() {
		this(0, 0);
	}

	/**
	 * Creates a mutable image on the default display.
	 *
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 * @exception SecurityException
	 *                if caller does not have the {@link ImagePermission}
	 * @exception IllegalArgumentException
	 *                if the width or the height is negative or 0
	 * @exception ImageCreationException
	 *                when the native image cannot be allocated
	 * @return the newly created mutable image
	 */
	public static Image createImage(int width, int height) {
		// The permission check and the size check happen in the overload below.
		return createImage(Display.getDefaultDisplay(), width, height);
	}

	/**
	 * Same as {@link #createImage(int, int)} but uses the specified
	 * {@link Display display}.
	 *
	 * @param d
	 *            the {@link Display}
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 * @exception IllegalArgumentException
	 *                if the width or the height is negative or 0
	 * @exception OutOfMemoryError
	 *                when there is not enough memory to allocate the image
	 * @return the newly created mutable image
	 */
	public static Image createImage(Display d, int width, int height) {
		// The permission check runs before any native allocation, so a denied caller never
		// consumes native memory.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
			sm.checkPermission(new ImagePermission());

		// Throws IllegalArgumentException when a size is 0 or negative and ImageCreationException
		// when allocation fails, before the buffer is cleared.
		int isd = allocateImage(width, height, LCD_FORMAT);
		
		// clear the buffer
		NSystemDisplay.setAvailableColor(isd, 0xffffffff);
		// Fills the whole new buffer with 0xffffffff, because a freshly opened offscreen may hold
		// leftover pixels.
		NSystemDisplay.drawRect(isd, 0, 0, width, height, GraphicsContext.FILL_MODE);
		
		// LCD_FORMAT is recorded here, which is the same format passed to allocateImage.
		return new MutableImage(d, isd, LCD_FORMAT);
	}

	/**
	 * Loads an image from given path. Equivalent to {@link #createImage(String, OutputFormat)} with {@code null}.
	 * <p>
	 * Images are looked for using the following search path:
	 * <ol>
	 * <li>Raw image {@code "path_raw"}. If fail, go to next step
	 * <li>Converted image {@code "path"}. If fail, go to next step
	 * <li>Raw image from external resource at {@code "path_raw"}. If fail, go to next step
	 * <li>Converted image from external resource at {@code "path"}
	 * </ol>
	 * If the file is not found, then an {@link IOException} is raised.
	 *
	 * @param path
	 *            the path where the file resides, starting with {@code '/'}.
	 * @exception IOException
	 *                if the path is invalid or cannot be found
	 * @exception ImageCreationException
	 *                when loading the image failed
	 * @exception SecurityException
	 *                if caller does not have the {@link ImagePermission}
	 * @throws NullPointerException
	 *             if {@code path} is {@code null}.
	 * @return the image loaded on success.
	 */

	public static Image createImage(String path) throws IOException {
		// DEFAULT_FORMAT lets the native pick the format; the format it picks becomes the format
		// of the cache entry.
		return createImage(path, DEFAULT_FORMAT);
	}

	/**
	 * Loads an image from given path and try to fit given pixel format.
	 * <p>
	 * See {@link #createImage(String)} for more information.
	 *
	 * @param path
	 *            the path where the file resides.
	 * @param outputFormat
	 *            the wanted pixel format or {@code null}
	 * @exception IOException
	 *                if the path is invalid or cannot be found.
	 * @exception ImageCreationException
	 *                when loading the image failed
	 * @exception SecurityException
	 *                if caller does not have the {@link ImagePermission}
	 * @throws NullPointerException
	 *             if {@code path} is {@code null}.
	 * @return the image loaded on success.
	 */
	public static Image createImage(String path, OutputFormat outputFormat) throws IOException {
		// A null outputFormat maps to DEFAULT_FORMAT.
		return createImage(path, getFormat(outputFormat));
	}

	/**
	 * Same as {@link #createImage(String)} but use given format.
	 *
	 * @param path the path where the file resides.
	 * @param format the wanted pixel format.
	 * 
	 * @exception IOException
	 *                if the path is invalid or cannot be found
	 * @exception SecurityException
	 *                if caller does not have the {@link ImagePermission}
	 * @throws NullPointerException
	 *             if {@code path} is {@code null}.
	 * @return the image on success.
	 * 
	 * @see #createImage(String)
	 */
	private static Image createImage(String path, int format) throws IOException {
		
		// Runs before any argument check, so every call fails while MicroUI is stopped, even one
		// with a bad path.
		MicroUI.checkRunning();
		
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
			sm.checkPermission(new ImagePermission());

		// The same map is updated by ImageFromPathWeakReference.initialize/remove, so every access
		// to it must hold its lock.
		HashMap<ImagePathIdentifier,OffscreenWeakReference> pathToWeakOffscreen = ImageFromPathWeakReference.PathToWeakOffscreen;
		// Leading and trailing spaces are ignored; an empty path or one without a leading '/'
		// throws IOException, and a null path throws NullPointerException here.
		path = path.trim();
		if(path.length() == 0 || path.charAt(0) != '/')
			throw new IOException();
		
		// This is a lookup key only. With DEFAULT_FORMAT it matches any cached entry of this path
		// that was loaded in the native default format.
		ImagePathIdentifier identifier = new ImagePathIdentifier(path, format);
		
		// the cache lookup and the loading are done under the cache lock
		synchronized(pathToWeakOffscreen) {
			// Lookup and load share one critical section, so two threads asking for the same path
			// cannot each load their own copy.
			Image image = getCachedImage(pathToWeakOffscreen, identifier);
			if(image != null)
				return image;

			// Immortal.Bytes is a shared buffer used to pass the path to the native
			byte[] immortalData = Immortal.Bytes;
			// Lock order is cache map first, then Immortal.Bytes. Any other code that takes both
			// locks must use the same order to avoid deadlock.
			synchronized(immortalData) {
				// raw image
				image = loadImage(path, false, false, false, false, format);
				if(image != null)
					return image;
				
				// converted image
				image = loadImage(path, true, false, true, false, format);
				if(image != null)
					return image;
	
				// raw image (from resource)
				image = loadImage(path, false, true, false, false, format);
				if(image != null)
					return image;
				
				// converted image (from resource)
				return loadImage(path, true, true, true, true, format);
			}
		}
	}

	/**
	 * Similar to {@link #createImage(Image, int, int, int, int, OutputFormat)} with {@code null}.
	 * 
	 * @param image the source image the new one will be created from.
	 * @param x the {@code x} position in the source <code>image</code>.
	 * @param y the {@code y} position in the source <code>image</code>.
	 * @param width the {@code width} wanted.
	 * @param height the {@code height} wanted.
	 *
	 * @exception IllegalArgumentException when {@code width} or {@code height} is invalid
	 * @exception ImageCreationException
	 *                when creating the image failed
	 * @return the newly created image.
	 */
	public static Image createImage(Image image, int x, int y, int width, int height) {
		return createImage(image, x, y, width, height, null);
	}

	/**
	 * Creates a new image from a other one and a specified format.
	 * <p>
	 * Parameters {@code width} or {@code height} must be strictly superior of {@code 0} and not greater than source width and height.
	 * <p>
	 * When the area covers the whole source image with the same format and the source image is not mutable, the source image is returned.
	 * 
	 * @param image the source image the new one will be created from.
	 * @param x the {@code x} position in the source <code>image</code>.
	 * @param y the {@code y} position in the source <code>image</code>.
	 * @param width the {@code width} wanted.
	 * @param height the {@code height} wanted.
	 * @param outputFormat the wanted format or {@code null} to keep the same format.
	 *
	 * @exception IllegalArgumentException when {@code width} or {@code height} is invalid
	 * @exception ImageCreationException
	 *                when creating the image failed
	 * @return the newly created image.
	 */
	public static Image createImage(Image image, int x, int y, int width, int height, OutputFormat outputFormat) {
		// Only the size is checked here. x and y are passed to the native unchecked.
		if((width <= 0) || (height <= 0))
			throw new IllegalArgumentException();
		// Each dimension is read through a native call and cached in a local for both checks.
		int iW = image.getWidth();
		int iH = image.getHeight();
		// The area may be as large as the source but not larger. For example, a 100x50 source
		// accepts width 100 and rejects width 101.
		if((iW < width) || (iH < height))
			throw new IllegalArgumentException();

		// Null keeps the source format, so the shortcut below can apply.
		int expectedFormat = getFormat(outputFormat, image);
		// if same size and same format and not mutable, just return the same {@link Image}.
		if(	(x == 0) && (y == 0) && (width == iW) && (height == iH) &&
			(expectedFormat == image.format) && !image.isMutable())
			return image;
		
		// Mutable sources are always copied, so later drawing on the source does not change the
		// result.
		return createImage(image, x, y, width, height, expectedFormat);
	}

	/**
	 * Similar to {@link #createImage(Image, int, int, int, int, OutputFormat)} with {@code 0, 0, image.getWidth(), image.getHeight()}.
	 * 
	 * @param image the source image the new one will be created from.
	 * @param outputFormat the wanted format or {@code null} to keep the same format.
	 *
	 * @exception ImageCreationException
	 *                when creating the image failed
	 * @return the newly created image.
	 */
	public static Image createImage(Image image, OutputFormat outputFormat) {
		// This overload skips the size checks of the area overload, because the area always spans
		// the whole source.
		int expectedFormat = getFormat(outputFormat, image);
		// if same format and not mutable, just return the same {@link Image}.
		if((expectedFormat == image.format) && !image.isMutable())
			return image;
		
		// Delegates straight to the private converter.
		return createImage(image, 0, 0, image.getWidth(), image.getHeight(), expectedFormat);
	}

	/**
	 * Converts an area of given image into a new image with the specified format.
	 * 
	 * @param image the source image the new one will be created from.
	 * @param x the {@code x} position in the source <code>image</code>.
	 * @param y the {@code y} position in the source <code>image</code>.
	 * @param width the {@code width} wanted.
	 * @param height the {@code height} wanted.
	 * @param format the wanted format.
	 *
	 * @exception ImageCreationException
	 *                when creating the image failed
	 * @return the newly created image.
	 */
	private static Image createImage(final Image image, final int x, final int y, final int width, final int height, final int format) {

		// The permission is checked only when a new native image is actually made; the shortcut
		// paths above return without a check.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null)
			sm.checkPermission(new ImagePermission());

		
		// The native call is retried once after freeing unreferenced images if memory runs out.
		int os = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.convertImage(image.sd, x, y, width, height, format);
			}
		}.callRun();

		// Only negative codes left over after the out-of-memory retry reach this check.
		if (os < 0)
			throw new ImageCreationException("openOffscreen "+os);
		
		// The new image is immutable and is not entered in the path cache.
		return new Image(os, format);
	}

	/**
	 * Creates an image from an input stream. Equivalent to {@link #createImage(InputStream, int, OutputFormat)} with {@code null}.
	 *
	 * @param inputStream
	 *            the provider for the bytes (position of read is not reset)
	 * @param streamLength
	 *            the number of bytes that can be read from the stream
	 * @exception IOException
	 *                if the bytes cannot be read or the image cannot be decoded
	 * @exception ImageCreationException
	 *                when loading the image failed
	 * @return the newly create offscreen image
	 */
	public static Image createImage(InputStream inputStream, int streamLength) throws IOException {
		// Uses the native default format.
		return createImage(inputStream, streamLength, DEFAULT_FORMAT);
	}

	/**
	 * Same as {@link #createImage(InputStream, int)} but try to fit given pixel format.
	 *
	 * @param inputStream
	 *            the provider for the bytes (position of read is not reset)
	 * @param streamLength
	 *            the number of bytes that can be read from the stream
	 * @param outputFormat the wanted pixel format or {@code null}.
	 * @exception IOException
	 *                if the bytes cannot be read or the image cannot be decoded
	 * @exception ImageCreationException
	 *                when loading the image failed
	 * @return the newly create offscreen image
	 */
	public static Image createImage(InputStream inputStream, int streamLength, OutputFormat outputFormat) throws IOException {
		// A null outputFormat maps to DEFAULT_FORMAT.
		return createImage(inputStream, streamLength, getFormat(outputFormat));
	}
	
	/**
	 * Same as {@link #createImage(InputStream, int)} but with specified format.
	 *
	 * @param inputStream
	 *            the provider for the bytes (position of read is not reset)
	 * @param streamLength
	 *            the number of bytes that can be read from the stream
	 * @param format the wanted pixel format.
	 * 
	 * @exception IOException
	 *                if the bytes cannot be read or the image cannot be decoded
	 * @exception ImageCreationException
	 *                when loading the image failed
	 * @return the newly create offscreen image
	 * 
	 * @see #createImage(InputStream, int)
	 */
	private static Image createImage(InputStream inputStream, final int streamLength, final int format) throws IOException {

		// Checked before any bytes are read from the stream.
		MicroUI.checkRunning();

		final byte[] data;
		final int offset;
		// A ByteArrayInputStream is read directly: its backing array cannot be reached, so the
		// bytes are copied, and the stream is consumed in the same way as the other path.
		if(inputStream instanceof ByteArrayInputStream) {
			// A stream holding fewer than streamLength bytes is not reported here.
			data = inputStream.readNBytes(streamLength);
			offset = 0;
		}
		else {
			DataInputStream dis;
			if(inputStream instanceof DataInputStream) {
				dis = (DataInputStream) inputStream;
			} else {
				// Wrapping provides readFully, which throws EOFException when fewer than
				// streamLength bytes are available.
				dis = new DataInputStream(inputStream);
			}
			try {
				// A negative streamLength throws NegativeArraySizeException here.
				data = new byte[streamLength];
				offset = 0;
				dis.readFully(data);
			}
			finally {
				// do not close if given DataInputStream
				if(!(inputStream instanceof DataInputStream))
					dis.close();
			}
		}

		// in: wanted format, out: format chosen by the native
		final int[] formatRef = Immortal.Ints;
		int isd;
		int defaultFormat;
		synchronized(formatRef) {
			formatRef[0] = format;

			isd = new ImageOutOfMemoryVisitor() {
				@Override
				public int run() {
					return NSystemDisplay.loadImageFromBytes(data, offset, streamLength, formatRef);
				}
			}.callRun();
			// Read before the lock is released, so another thread cannot overwrite it first.
			defaultFormat = formatRef[0];
		}
		
		// An explicit format is recorded as requested. Only DEFAULT_FORMAT takes the value the
		// native chose.
		int realFormat = (format == DEFAULT_FORMAT) ? defaultFormat : format;
		
		// Maps native error codes to exceptions; INVALID_PATH becomes IOException and INVALID_FILE
		// becomes IllegalArgumentException.
		return new Image(checkError(isd), realFormat);
	}

	/**
	 * Creates an image from ARGB data. Not implemented yet.
	 *
	 * @param argbData
	 *            the argb data
	 * @param offset
	 *            offset between the buffer start and the data
	 * @param scanlength
	 *            scanlength of the buffer
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 * @param processAlpha
	 *            {@code true} to process the alpha value of each pixel {@code false} otherwise
	 * @exception RuntimeException
	 *                always
	 * @return never returns
	 */
	public static Image createImage(int[] argbData, int offset, int scanlength, int width, int height, boolean processAlpha) {
		// Always throws RuntimeException through the overload below.
		return createImage(argbData, offset, scanlength, width, height, null, processAlpha);
	}

	/**
	 * Creates an image from ARGB data with given format. Not implemented yet.
	 *
	 * @param argbData
	 *            the argb data
	 * @param offset
	 *            offset between the buffer start and the data
	 * @param scanlength
	 *            scanlength of the buffer
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 * @param outputFormat the wanted format or {@code null}.
	 * @param processAlpha
	 *            {@code true} to process the alpha value of each pixel {@code false} otherwise
	 * @exception RuntimeException
	 *                always
	 * @return never returns
	 */
	public static Image createImage(int[] argbData, int offset, int scanlength, int width, int height, OutputFormat outputFormat, boolean processAlpha) {
		// Checked first, so a stopped MicroUI is reported instead of "not implemented yet".
		MicroUI.checkRunning();
		// Unconditional: every path through both ARGB overloads ends here.
		throw new RuntimeException("not implemented yet");
	}

	/**
	 * Gets the graphics context to draw into the image.
	 *
	 * @exception IllegalArgumentException
	 *                if called on an {@link Image} which is not a {@link MutableImage}
	 * @return the Graphics to draw into the image
	 */
	public GraphicsContext getGraphicsContext() {
		// Mutability is detected by the cast, so any non-MutableImage is reported as
		// IllegalArgumentException.
		try {
			MutableImage image = (MutableImage)this;
			
			// The context keeps a reference to this image, so the native buffer cannot be released
			// while the context is alive.
			ImageGraphicsContext ret = new ImageGraphicsContext(this, image.display, sd,
						NSystemDisplay.getWidth(sd),
						NSystemDisplay.getHeight(sd));
			// Every returned context starts from reset state, whatever earlier contexts did.
			ret.reset();

			return ret;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Gets the width of the image.
	 *
	 * @return the width of the image
	 */
	public int getWidth() {
		return NSystemDisplay.getWidth(sd);
	}

	/**
	 * Gets the height of the image.
	 *
	 * @return the height of the image
	 */
	public int getHeight() {
		return NSystemDisplay.getHeight(sd);
	}

	/**
	 * Returns whether the image is a mutable image or not.
	 *
	 * @return true if the image is a mutable one, false otherwise
	 */
	public boolean isMutable() {
		// Mutable means exactly "is a MutableImage".
		return (this instanceof MutableImage);
	}

	/**
	 * Reads the pixel located at given {@code x} and {@code y} coordinates.
	 * @param x the X position
	 * @param y the Y position
	 * @return the read pixel
	 */
	public int readPixel(int x, int y) {
		return NSystemDisplay.readPixel(sd, x, y);
	}

	/**
	 * Gets an area of the image in ARGB format.
	 *
	 * @param argbData buffer where to write in ARGB format.
	 * @param offset index in the buffer where the pixel 0 has to be written.
	 * @param scanlength scan length of the buffer, number of integers per line of image.
	 * @param x X position
	 * @param y Y position
	 * @param width number of pixels in width to retrieve.
	 * @param height number of pixels in height to retrieve.
	 */
	public void getARGB(int[] argbData, int offset, int scanlength, int x, int y, int width, int height) {
		// The context is built with a null display only to reuse its ARGB reader; no drawing goes
		// through it.
		new GraphicsContext(null, sd).getARGB(argbData, offset, scanlength, x, y, width, height);
	}

	/**
	 * This method checks to see if the specified region of drawn pixels within this
	 * <code>Image</code> intersect with the specified region of drawn pixels
	 * within another {@link Image}.
	 * @param x0 the X-axis coordinate of the upper-left corner of the specified
     * rectangular area
     * @param y0 the Y-axis coordinate of the upper-left corner of the specified
     * rectangular area
     * @param w the width of the specified rectangular area
     * @param h the height of the specified rectangular area
	 * @param image the specified Image to test for collision intersection
	 * @param posX the X-axis coordinate of the specified {@code image}
	 * @param posY the Y-axis coordinate of the specified {@code image}
	 * @param ix0 the X-axis coordinate of the upper-left corner of the specified
     * rectangular area in the Image parameter
     * @param iy0 the Y-axis coordinate of the upper-left corner of the specified
     * rectangular area in the Image parameter
     * @param iw the width of the specified rectangular area in the Image parameter
     * @param ih the height of the specified rectangular area in the Image parameter
	 * @param checkTransparency {@code true} to take alpha value into account, {@code false} to check collision as if image was opaque.
	 * @return {@code true} if the two specified regions (the region defined by this image and the region defined by the image argument) intersect;  {@code false} otherwise.
	 */
	public boolean collidesWith(int x0, int y0, int w, int h, Image image, int posX, int posY, int ix0, int iy0, int iw, int ih, boolean checkTransparency) {
		// Encodes the flag as bit 24 of the native checkColor argument: 0x1000000 means use alpha,
		// 0 means treat as opaque.
		int checkColor = ((checkTransparency ? 1 : 0) << 24);
		return NSystemDisplay.collidesWith(sd, x0, y0, w, h, image.sd, posX, posY, ix0, iy0, iw, ih, checkColor);
	}

	/**
	 * Similar to {@link #collidesWith(int, int, int, int, Image, int, int, int, int, int, int, boolean)} but the check is done as if using the specified transparency keying.
	 * @param x0 the X-axis coordinate of the upper-left corner of the specified
     * rectangular area
     * @param y0 the Y-axis coordinate of the upper-left corner of the specified
     * rectangular area
     * @param w the width of the specified rectangular area
     * @param h the height of the specified rectangular area
	 * @param image the specified Image to test for collision intersection
	 * @param posX the X-axis coordinate of the specified {@code image}
	 * @param posY the Y-axis coordinate of the specified {@code image}
	 * @param ix0 the X-axis coordinate of the upper-left corner of the specified
     * rectangular area in the Image parameter
     * @param iy0 the Y-axis coordinate of the upper-left corner of the specified
     * rectangular area in the Image parameter
     * @param iw the width of the specified rectangular area in the Image parameter
     * @param ih the height of the specified rectangular area in the Image parameter
	 * @param checkColor if different from {@code -1}, check collision as if image was opaque except for pixel with this color (RGB part only), {@code -1} to check collision as if image was opaque.
	 * @return {@code true} if the two specified regions (the region defined by this image and the region defined by the image argument) intersect;  {@code false} otherwise.
	 */
	public boolean collidesWith(int x0, int y0, int w, int h, Image image, int posX, int posY, int ix0, int iy0, int iw, int ih, int checkColor) {
		// -1 becomes 0, meaning opaque. Any other value keeps its RGB bits and sets bit 25; for
		// example 0xFF123456 becomes 0x2123456.
		checkColor = (checkColor == -1) ? 0 : (0x2000000 | (checkColor & 0x00ffffff));
		return NSystemDisplay.collidesWith(sd, x0, y0, w, h, image.sd, posX, posY, ix0, iy0, iw, ih, checkColor);
	}

	/**
	 * Constructor for image.
	 * @param sd the native identifier
	 * @param format the image format
	 */
	public Image(int sd, int format) {
		// Both fields are final; sd identifies the native buffer that the pool closes once this
		// image is collected.
		this.sd = sd;
		this.format = format;
		
		// register the native image in the pool
		OffscreenWeakRefPool.Singleton.addOffscreen(new ImageWeakReference(this, sd));
	}

	/**
	 * Constructor for image from identifier.
	 * @param sd the native identifier
	 * @param identifier the path identifier
	 */
	public Image(int sd, ImagePathIdentifier identifier) {
		// The format is taken from the identifier, which loadImage fills with the real format.
		this.sd = sd;
		this.format = identifier.format;
		
		// register the native image in the pool and in the path cache
		OffscreenWeakRefPool.Singleton.addOffscreen(new ImageFromPathWeakReference(this, sd, identifier));
	}

	/**
	 * Two images compare equal only by identity, because equals is not overridden; the hash is the
	 * native identifier.
	 */
	@Override
	public int hashCode() {
		// The native identifier doubles as the hash code.
		return sd;
	}

	/**
	 * Allocate an image to be used as an off screen.
	 *
	 * @param width
	 *            width of the off screen
	 * @param height
	 *            height of the off screen
	 * @param format
	 *            format of the off screen
	 * @exception ImageCreationException
	 *                without memory
	 * @return the identifier of the off screen
	 */
	private static int allocateImage(int width, int height, int format) {
		// The size check runs before any native call.
		if((width <= 0) || (height <= 0))
			throw new IllegalArgumentException();
		
		return openOffscreen(width, height, format);
	}

	/**
	 * Creates an off screen.
	 *
	 * @param width
	 *            the width of the off screen
	 * @param height
	 *            the height of the off screen
	 * @param format
	 *            format of the off screen
	 * @exception ImageCreationException
	 *                when the native allocation fails
	 * @return the native identifier of the off screen
	 */
	private synchronized static final int openOffscreen(final int width, final int height, final int format) {
		// Class-level synchronized: offscreen opens are serialized across all threads.
		int os = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.openOffScreen(width, height, format);
			}
		}.callRun();

		// A negative code after the retry means allocation failed.
		if (os < 0)
			throw new ImageCreationException("openOffscreen "+os);
		
		return os;
	}

	/**
	 * Checks errors returned by native functions and raise corresponding exception
	 * @param ret returned code to be checked.
	 * @exception ImageCreationException if invalid return
	 * @exception IOException if the resource is not found
	 * @exception IllegalArgumentException if the image is invalid
	 * @return the given value if valid
	 */
	private static final int checkError(int ret) throws IOException {
		// The codes here are INVALID_TYPE, INVALID_FILE and INVALID_PATH. OUT_OF_MEMORY and
		// TOO_MANY_FILES are handled before this point by ImageOutOfMemoryVisitor.
		if(ret == MicroUIConstants.INVALID_TYPE) {
			throw new ImageCreationException(Message.at(new MicroUIErrorMessages(), 7));
		}
		else if(ret == MicroUIConstants.INVALID_PATH) {
			throw new IOException();
		}
		else if(ret == MicroUIConstants.INVALID_FILE) {
			throw new IllegalArgumentException();
		}
		else if(ret < 0) {
			// Any other negative code is wrapped with its number in the message.
			throw new ImageCreationException("checkError "+ret);
		}
		
		return ret;
	}

	/**
	 * Try to get a cached image.
	 * <p>
	 * Warning: {@code hashtable} must be locked before being passed as parameter.
	 * 
	 * @param hashtable used cache to store image and their path.
	 * @param identifier mapping identifier for {@code hashtable}.
	 *
	 * @return the image from cache or null if not available.
	 */
	private static Image getCachedImage(HashMap<ImagePathIdentifier,OffscreenWeakReference> hashtable, ImagePathIdentifier identifier) {
		// The caller must hold the map lock, because pool removal edits the same map.
		OffscreenWeakReference ref = hashtable.get(identifier);
		if(ref == null)
			return null;
		
		// The native image can outlive its Image: the entry keeps sd until removeOffscreens sees
		// the referent collected.
		Object ret = ref.get();
		// retrieve the desired image which is in the cache
		if(ret != null)
			return (Image)ret;

		// recreate the proxy
		identifier = ((ImageFromPathWeakReference)ref).identifier;
		// remove the weakref to the image
		OffscreenWeakRefPool.Singleton.removeOffscreen(ref);

		// Wraps the same native buffer without reloading the file.
		return new Image(ref.sd, identifier);
	}

	/**
	 * Loads an image from path.
	 *
	 * @param path
	 *            the path to the file
	 * @param dynamic
	 *            {@code true} to load {@code path}, {@code false} to load {@code path_raw}
	 * @param isResource
	 *            {@code true} to look for an external resource
	 * @param exceptionIfPathTooLong
	 *            {@code true} to throw when the path does not fit the shared buffer
	 * @param exceptionIfNoExist
	 *            {@code true} to throw when the image is not found
	 * @param format
	 *            the wanted format
	 * 
	 * @return the image according to given semantics, or {@code null} if not found
	 */
	private static Image loadImage(String path, boolean dynamic, boolean isResource,
			boolean exceptionIfPathTooLong, boolean exceptionIfNoExist, int format) throws IOException {
		// copy the path into the shared Immortal.Bytes buffer; the caller must hold its lock
		final int inId = Immortal.copyPath((dynamic ? path : (path + "_raw"))
				+ (isResource ? "\0" : ""));
		
		// -1 means the path did not fit Immortal.Bytes. Early attempts return null so the search
		// continues; the last attempt throws instead.
		if (inId == -1) {
			if(exceptionIfPathTooLong)
				throw new ImageCreationException(Message.at(new MicroUIErrorMessages(), 6));
			
			return null;
		}

		// in: wanted format, out: format chosen by the native
		final int[] formatRef = Immortal.Ints;
		int isd;
		int defaultFormat;
		synchronized(formatRef) {
			formatRef[0] = format;

			isd = new ImageOutOfMemoryVisitor() {
				@Override
				public int run() {
					return NSystemDisplay.loadImageFromPath(Immortal.Bytes, inId, dynamic,
							isResource, formatRef);
				}
			}.callRun();
			defaultFormat = formatRef[0];
		}
		
		// INVALID_PATH means "not found" and returns null on every attempt except the last. Every
		// other negative code throws from checkError.
		if(isd < 0) {
			if((isd == MicroUIConstants.INVALID_PATH) && !exceptionIfNoExist)
				return null;
			
			checkError(isd);
			// Unreachable, because checkError throws for every negative value; it is still needed
			// because the method must return.
			throw new RuntimeException();
		}
		// An explicit format is recorded as requested even when the native picked another; only
		// DEFAULT_FORMAT records the native choice.
		int realFormat = (format == DEFAULT_FORMAT) ? defaultFormat : format;
		
		// isDefaultFormat lets a later DEFAULT_FORMAT lookup hit this entry.
		return new Image(isd, createIdentifier(isd, path, realFormat,realFormat == defaultFormat));
	}

	/**
	 * Creates the identifier of an image loaded from path.
	 * @param isd the native identifier.
	 * @param path the path to the image.
	 * @param format the retrieved format.
	 * @param isDefaultFormat whether the format is the native default one.
	 * @return the identifier fully filled.
	 */
	private static ImagePathIdentifier createIdentifier(int isd, String path, int format, boolean isDefaultFormat) {
		// isd is not stored in the identifier.
		ImagePathIdentifier identifier = new ImagePathIdentifier(path, format);
		identifier.isDefaultFormat = isDefaultFormat;
		return identifier;
	}
	
	/**
	 * Converts a {@link OutputFormat} to an {@code int}.
	 * @param outputFormat the image format or {@code null}.
	 * @return the format value, {@link #DEFAULT_FORMAT} when {@code outputFormat} is {@code null}.
	 */
	private static int getFormat(OutputFormat outputFormat) {
		// Callers that pass null always get -1.
		return (outputFormat == null) ? DEFAULT_FORMAT : outputFormat.val;
	}
	
	/**
	 * Converts a {@link OutputFormat} to an {@code int}.<br>
	 * <br>
	 * When given {@code outputFormat} is null, then the format of {@code image} is used instead.
	 * @param outputFormat the image format or {@code null}.
	 * @param image the source image
	 * @return the format value.
	 */
	private static int getFormat(OutputFormat outputFormat, Image image) {
		// Null keeps the source format, so unchanged immutable sources can be returned as-is.
		return (outputFormat == null) ? image.format : outputFormat.val;
	}
}
