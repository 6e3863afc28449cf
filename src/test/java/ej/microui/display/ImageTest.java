package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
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
 * black. /images/opaque.png is 3x3, and /images/opaque.png_raw is 1x1.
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
		assertEquals(WHITE, image.readPixel(9, 4));
		GraphicsContext g = image.getGraphicsContext();
		g.setColor(0xFF0000);
		g.fillRect(2, 2, 3, 3);
		g.translate(5, 0);
		assertEquals(RED, image.readPixel(4, 4));
		assertEquals(WHITE, image.readPixel(5, 4));
		// each context starts reset
		assertEquals(0, image.getGraphicsContext().getTranslateX());
		int[] argb = new int[2];
		image.getARGB(argb, 0, 2, 1, 2, 2, 1);
		assertEquals(WHITE, argb[0]);
		assertEquals(RED, argb[1]);

		assertEquals(3, Image.createImage(display, 3, 4).getWidth());
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(0, 5));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(display, 5, -1));
		Image immutable = Image.createImage("/images/dot.png");
		assertThrows(IllegalArgumentException.class, immutable::getGraphicsContext);
	}

	@Test
	void imagesFromAPathAreCached() throws IOException {
		Image dot = Image.createImage("/images/dot.png");
		assertFalse(dot.isMutable());
		assertEquals(4, dot.getWidth());
		assertEquals(2, dot.getHeight());
		assertEquals(RED, dot.readPixel(0, 0));
		assertEquals(0, dot.readPixel(2, 0) >>> 24);
		assertSame(dot, Image.createImage(" /images/dot.png "));
		assertSame(dot, Image.createImage("/images/dot.png", OutputFormat.ARGB8888));
		assertSame(dot, Image.createImage("/images/dot.png", null));
		Image rgb565 = Image.createImage("/images/dot.png", OutputFormat.RGB565);
		assertNotSame(dot, rgb565);
		// recorded as asked (RGB565 is 4)
		assertEquals(4, rgb565.format);
		// the raw image comes first
		assertEquals(1, Image.createImage("/images/opaque.png").getWidth());

		// a collected image is wrapped again from the cache, without reloading
		int sd = dot.sd;
		WeakReference<Image> reference = new WeakReference<>(dot);
		dot = null;
		collect(reference);
		Image again = Image.createImage("/images/dot.png");
		assertEquals(sd, again.sd);
		assertSame(again, Image.createImage("/images/dot.png"));

		assertThrows(IOException.class, () -> Image.createImage("images/dot.png"));
		assertThrows(IOException.class, () -> Image.createImage("/images/none.png"));
		assertThrows(IOException.class, () -> Image.createImage(""));
		assertThrows(ImageCreationException.class, () -> Image.createImage("/" + "x".repeat(100)));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage("/fonts/device.font"));
	}
}
