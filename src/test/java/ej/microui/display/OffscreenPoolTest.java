/*
 * Checks that images and offscreen graphics contexts, once garbage-collected, give back their
 * native surface ids and their room in the device's image memory. Both tests share one display,
 * started once before all of them.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ej.microui.Platform;

/**
 * The device holds 1024x1024 pixels of offscreens and images.
 */
class OffscreenPoolTest {

	static Display display;

	@BeforeAll
	static void start() {
		display = Platform.start();
	}

	/**
	 * Walks the singly linked list of weak references that starts at offscreensRefs and reports
	 * whether any entry still holds the given surface id; an empty list gives false.
	 */
	static boolean pooled(int sd) {
		for (OffscreenWeakReference ref = OffscreenWeakRefPool.Singleton.offscreensRefs; ref != null; ref = ref.next) {
			if (ref.sd == sd) {
				return true;
			}
		}
		return false;
	}

	@Test
	void collectedImagesAndContextsReleaseTheirNativeSurfaces() throws IOException {
		Image image = Image.createImage("/images/dot.png");
		GraphicsContext offscreen = display.getNewGraphicsContext();
		int imageSd = image.sd;
		int offscreenSd = offscreen.sd;
		WeakReference<Image> imageReference = new WeakReference<>(image);
		WeakReference<GraphicsContext> offscreenReference = new WeakReference<>(offscreen);
		// Clearing the locals leaves only the weak references, so nothing else keeps the image or
		// the context reachable while collect runs.
		image = null;
		offscreen = null;
		ImageTest.collect(imageReference);
		ImageTest.collect(offscreenReference);

		// Purges the references of collected objects before the list is searched, so the two ids
		// must be gone.
		OffscreenWeakRefPool.Singleton.removeOffscreens();
		assertFalse(pooled(imageSd));
		assertFalse(pooled(offscreenSd));
		// the path cache forgot the image: it is loaded again
		assertNotEquals(imageSd, Image.createImage("/images/dot.png").sd);
	}

	@Test
	void aDeviceOutOfMemoryReleasesTheCollectedImagesAndTriesAgain() {
		// The memory holds 1 << 20 = 1,048,576 pixels; this image takes 1,000,000, leaving at most
		// 48,576, fewer than the 90,000 a 300x300 image needs.
		Image all = Image.createImage(1000, 1000);
		assertThrows(OutOfMemoryError.class, () -> Image.createImage(300, 300));
		WeakReference<Image> reference = new WeakReference<>(all);
		all = null;
		ImageTest.collect(reference);
		// Passes only if running out releases the collected 1000x1000 image and the creation is
		// tried again.
		assertEquals(300, Image.createImage(300, 300).getWidth());
	}
}
