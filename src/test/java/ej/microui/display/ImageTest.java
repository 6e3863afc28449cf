/*
 * Checks how images are created from sizes, resource paths, streams and other images, and covers
 * the path cache, format requests, drawing into mutable images, and pixel collision tests. Pixels
 * are compared as full ARGB values read through readPixel and getARGB. The display started in
 * setup is shared, and so are images loaded by path, which come back from the cache. One test
 * drops its last reference to a cached image and forces collection. It then shows that a new Image
 * is built over the same sd value without loading again.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.microui.Platform;
import ej.microui.display.Image.OutputFormat;

/**
 * Test images: /images/dot.png, 4x2: red, green, transparent, blue / yellow, half red, transparent,
 * black; /images/été.png is the same. /images/opaque.png is 3x3, and /images/opaque.png_raw is 1x1.
 */
class ImageTest {

	static final int RED = 0xFFFF0000;
	static final int GREEN = 0xFF00FF00;
	static final int WHITE = 0xFFFFFFFF;

	static Display display;

	@BeforeAll
	static void start() {
		display = Platform.start();
	}

	static byte[] bytes(String resource) throws IOException {
		try (InputStream in = ImageTest.class.getResourceAsStream(resource)) {
			return in.readAllBytes();
		}
	}

	/** Collects the referent of the given reference. */
	static void collect(WeakReference<?> reference) {
		// System.gc is only a request, so it is retried up to 50 times before asserting that the
		// referent is gone.
		for (int i = 0; i < 50 && reference.get() != null; i++) {
			System.gc();
		}
		assertEquals(null, reference.get());
	}

	@Test
	void mutableImagesAreWhiteAndDrawnIntoByTheirGraphicsContext() throws IOException {
		Image image = Image.createImage(10, 5);
		assertTrue(image.isMutable());
		assertEquals(10, image.getWidth());
		// A new mutable image is filled white.
		assertEquals(WHITE, image.readPixel(9, 4));
		GraphicsContext g = image.getGraphicsContext();
		g.setColor(0xFF0000);
		g.fillRect(2, 2, 3, 3);
		g.translate(5, 0);
		// The translate comes after the fill, so the red square stays at 2..4 and (5, 4) is still
		// white.
		assertEquals(RED, image.readPixel(4, 4));
		assertEquals(WHITE, image.readPixel(5, 4));
		// each context starts reset
		assertEquals(0, image.getGraphicsContext().getTranslateX());
		int[] argb = new int[2];
		// Reads 2 pixels from (1, 2): (1, 2) is white and (2, 2) is red.
		image.getARGB(argb, 0, 2, 1, 2, 2, 1);
		assertEquals(WHITE, argb[0]);
		assertEquals(RED, argb[1]);

		assertEquals(3, Image.createImage(display, 3, 4).getWidth());
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(0, 5));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(display, 5, -1));
		Image immutable = Image.createImage("/images/dot.png");
		// An image loaded from a path has no graphics context.
		assertThrows(IllegalArgumentException.class, immutable::getGraphicsContext);
	}

	@Test
	void imagesFromAPathAreCached() throws IOException {
		Image dot = Image.createImage("/images/dot.png");
		assertFalse(dot.isMutable());
		assertEquals(4, dot.getWidth());
		assertEquals(2, dot.getHeight());
		assertEquals(RED, dot.readPixel(0, 0));
		// Pixel (2, 0) is transparent, with alpha byte 0.
		assertEquals(0, dot.readPixel(2, 0) >>> 24);
		// The path is trimmed before lookup. ARGB8888 or a null format returns the cached image,
		// while RGB565 builds a separate one.
		assertSame(dot, Image.createImage(" /images/dot.png "));
		assertSame(dot, Image.createImage("/images/dot.png", OutputFormat.ARGB8888));
		assertSame(dot, Image.createImage("/images/dot.png", null));
		Image rgb565 = Image.createImage("/images/dot.png", OutputFormat.RGB565);
		assertNotSame(dot, rgb565);
		// recorded as asked (RGB565 is 4)
		assertEquals(4, rgb565.format);
		// the raw image comes first
		assertEquals(1, Image.createImage("/images/opaque.png").getWidth());
		// a path longer in bytes than in characters
		assertEquals(4, Image.createImage("/images/été.png").getWidth());

		// a collected image is wrapped again from the cache, without reloading
		int sd = dot.sd;
		// The weak reference shows when dot, the only strong reference, has been dropped and
		// collected.
		WeakReference<Image> reference = new WeakReference<>(dot);
		dot = null;
		collect(reference);
		Image again = Image.createImage("/images/dot.png");
		assertEquals(sd, again.sd);
		// The rebuilt image is cached again, so the next lookup returns the same object.
		assertSame(again, Image.createImage("/images/dot.png"));

		// A path without a leading '/', a missing resource and an empty path all fail with
		// IOException. A path 101 characters long fails with ImageCreationException, and a
		// resource that is not an image fails with IllegalArgumentException.
		assertThrows(IOException.class, () -> Image.createImage("images/dot.png"));
		assertThrows(IOException.class, () -> Image.createImage("/images/none.png"));
		assertThrows(IOException.class, () -> Image.createImage(""));
		assertThrows(ImageCreationException.class, () -> Image.createImage("/" + "x".repeat(100)));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage("/fonts/device.font"));
	}

	@Test
	void imagesFromStreams() throws IOException {
		byte[] png = bytes("/images/opaque.png");
		// The length passed is the exact byte count of the PNG.
		Image image = Image.createImage(new ByteArrayInputStream(png), png.length);
		assertEquals(3, image.getWidth());
		assertEquals(0xFF102030, image.readPixel(0, 0));
		assertEquals(3, image.format);
		// An explicit RGB565 request is recorded as 4, unlike the format used by default.
		assertEquals(4, Image.createImage(new ByteArrayInputStream(png), png.length, OutputFormat.RGB565).format);

		// a DataInputStream is read and left open, another stream is read and closed
		boolean[] closed = new boolean[2];
		DataInputStream data = new DataInputStream(new ByteArrayInputStream(png)) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertEquals(3, Image.createImage(data, png.length).getHeight());
		InputStream other = new FilterInputStream(new BufferedInputStream(new ByteArrayInputStream(png))) {
			@Override
			public void close() {
				closed[1] = true;
			}
		};
		assertEquals(3, Image.createImage(other, png.length).getHeight());
		assertFalse(closed[0]);
		assertTrue(closed[1]);

		// Asking for one byte more than the stream holds ends in EOFException.
		assertThrows(EOFException.class, () -> Image.createImage(new BufferedInputStream(new ByteArrayInputStream(png)), png.length + 1));
		byte[] text = "no image".getBytes();
		// Bytes that are not an image give IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(new ByteArrayInputStream(text), text.length));
	}

	@Test
	void imagesFromImages() throws IOException {
		Image dot = Image.createImage("/images/dot.png");
		// A full-size region of an immutable image, or a null format, returns the source itself.
		assertSame(dot, Image.createImage(dot, 0, 0, 4, 2));
		assertSame(dot, Image.createImage(dot, null));
		Image converted = Image.createImage(dot, OutputFormat.RGB565);
		assertNotSame(dot, converted);
		assertEquals(4, converted.format);
		// The region starts at column 1 of dot, so its first pixel is the green one.
		Image part = Image.createImage(dot, 1, 0, 2, 2);
		assertEquals(2, part.getWidth());
		assertEquals(GREEN, part.readPixel(0, 0));
		assertEquals(dot.format, part.format);
		assertFalse(part.isMutable());

		// a mutable source is always copied
		Image mutable = Image.createImage(4, 4);
		Image copy = Image.createImage(mutable, null);
		assertNotSame(mutable, copy);
		assertFalse(copy.isMutable());
		assertNotSame(mutable, Image.createImage(mutable, 0, 0, 4, 4));

		// Width 5 exceeds dot's 4 and width 0 is refused, both with IllegalArgumentException. x 3
		// with width 2 reaches column 4 and fails with ImageCreationException.
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(dot, 0, 0, 5, 2));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(dot, 0, 0, 0, 2));
		assertThrows(ImageCreationException.class, () -> Image.createImage(dot, 3, 0, 2, 2));
	}

	@Test
	void imagesAreDrawnAtTheirAnchorClippedAndBlended() throws IOException {
		Image dot = Image.createImage("/images/dot.png");
		Image target = Image.createImage(20, 10);
		GraphicsContext g = target.getGraphicsContext();
		// target is a 20x10 mutable image, so it starts white.
		g.drawImage(dot, 0, 0, GraphicsContext.LEFT | GraphicsContext.TOP);
		assertEquals(RED, target.readPixel(0, 0));
		// transparent pixels leave the target, half transparent ones blend
		assertEquals(WHITE, target.readPixel(2, 0));
		// Pixel (1, 1) of dot is half red, so over white its green channel drops to about 0x7F.
		assertEquals(0x7F, target.readPixel(1, 1) >> 8 & 0xFF, 1);

		// RIGHT|BOTTOM at (19, 9) places dot at 16..19 by 8..9, so its red corner lands at (16,
		// 8).
		g.drawImage(dot, 19, 9, GraphicsContext.RIGHT | GraphicsContext.BOTTOM);
		assertEquals(RED, target.readPixel(16, 8));
		// The last argument is an alpha. At 0 the centred image, at 8..11 by 4..5, leaves (8, 4)
		// white, and 256 is out of range and refused.
		g.drawImage(dot, 10, 5, GraphicsContext.HCENTER | GraphicsContext.VCENTER, 0);
		assertEquals(WHITE, target.readPixel(8, 4));
		// cut at the source's left edge and at the target's left edge
		g.drawRegion(dot, -1, 0, 2, 1, 10, 0, 0);
		assertEquals(WHITE, target.readPixel(10, 0));
		assertEquals(RED, target.readPixel(11, 0));
		assertEquals(WHITE, target.readPixel(12, 0));
		// Drawn at x -1, column 0 falls off the target, so green column 1 lands at (0, 4).
		g.drawImage(dot, -1, 4, 0);
		assertEquals(GREEN, target.readPixel(0, 4));
		assertThrows(IllegalArgumentException.class, () -> g.drawImage(dot, 0, 0, GraphicsContext.BASELINE));
		assertThrows(IllegalArgumentException.class, () -> g.drawImage(dot, 0, 0, 0, 256));

		// from the display
		Platform.show(display, d -> {
			d.setColor(0x0000FF);
			d.fillRect(0, 0, 320, 240);
		});
		// The display, painted blue, is the source region. Its pixel (1, 1) lands at (19, 1).
		g.drawRegion(display, 0, 0, 2, 2, 18, 0, 0);
		assertEquals(0xFF0000FF, target.readPixel(19, 1));
	}

	@Test
	void collisionsOfDrawnPixels() throws IOException {
		Image dot = Image.createImage("/images/dot.png");
		Image one = Image.createImage(1, 1);
		// the transparent pixel of dot is at (2, 0), its black one at (3, 1)
		assertFalse(dot.collidesWith(0, 0, 4, 2, one, 2, 0, 0, 0, 1, 1, true));
		assertTrue(dot.collidesWith(0, 0, 4, 2, one, 2, 0, 0, 0, 1, 1, false));
		assertTrue(dot.collidesWith(0, 0, 4, 2, one, 1, 0, 0, 0, 1, 1, true));
		// With 0xFF000000 the black pixel at (3, 1) does not collide, while with -1 it does.
		assertFalse(dot.collidesWith(0, 0, 4, 2, one, 3, 1, 0, 0, 1, 1, 0xFF000000));
		assertTrue(dot.collidesWith(0, 0, 4, 2, one, 3, 1, 0, 0, 1, 1, -1));
		// The checked region of dot is only 2x2, so one at (2, 1) lies outside it and does not
		// collide.
		assertFalse(dot.collidesWith(0, 0, 2, 2, one, 2, 1, 0, 0, 1, 1, false));
	}
}
