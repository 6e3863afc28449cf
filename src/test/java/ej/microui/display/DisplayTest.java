/*
 * Exercises a started display through several checks: its fixed properties and clamped settings,
 * and the pump thread that runs serial runnables in order. It also covers showing, hiding and
 * repainting displayables, coalescing of repaints, and the bounded event queue. The display and
 * the list of uncaught errors are shared by all tests. Setup points the screen dump property at a
 * temporary file before starting the platform. Tests that cause an error remove it from the list,
 * so other tests can still see that list empty.
 */
package ej.microui.display;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ej.microui.MicroUI;
import ej.microui.Platform;
import ej.microui.Platform.Screen;

class DisplayTest {

	static Display display;

	/**
	 * Filled by MicroUI's uncaught exception handler. A true result from remove proves the
	 * expected error was reported.
	 */
	static final List<Throwable> uncaught = new ArrayList<>();

	@TempDir
	static File dir;

	@BeforeAll
	static void start() {
		// Set before start, so each flush writes the screen to a file under the JUnit temporary
		// directory, which Platform.screen reads back.
		System.setProperty("microui.screen.png", new File(dir, "screen.png").getPath());
		display = Platform.start();
		MicroUI.setUncaughtExceptionHandler(uncaught::add);
	}

	@Test
	void displayQueriesAndSettings() throws InterruptedException {
		assertEquals(320, display.getWidth());
		assertEquals(240, display.getHeight());
		assertEquals(24, display.getBPP());
		assertTrue(display.isColor());
		// 24 bits per pixel gives 1 << 24 = 16777216 colours.
		assertEquals(1 << 24, display.getNumberOfColors());
		assertTrue(display.isDoubleBuffered());
		// The alpha byte is dropped: 0xFF123456 maps to 0x123456.
		assertEquals(0x123456, display.getDisplayColor(0xFF123456));

		// Contrast and backlight are clamped to 0..100: 150 reads back as 100, -5 as 0 and 101 as
		// 100, while 30 is kept.
		display.setContrast(150);
		assertEquals(100, display.getContrast());
		display.setContrast(-5);
		assertEquals(0, display.getContrast());
		display.setBacklight(101);
		assertEquals(100, display.getBacklight());
		display.setBacklight(30);
		assertEquals(30, display.getBacklight());

		Display[] all = Display.getAllDisplays();
		assertArrayEquals(new Display[] { display }, all);
		// Overwriting the returned array must not change what the next call returns.
		all[0] = null;
		assertSame(display, Display.getAllDisplays()[0]);
		assertSame(display, Display.getDefaultDisplay());

		assertFalse(display.isDisplayThread());
		boolean[] onPump = new boolean[1];
		// The runnable records whether it ran on the display thread. The test relies on
		// waitForEvent returning only after the pump has run it.
		display.callSerially(() -> onPump[0] = display.isDisplayThread());
		display.waitForEvent();
		assertTrue(onPump[0]);
	}

	@Test
	void displayablesAreShownPaintedRepaintedAndHidden() throws Exception {
		int[] clip = new int[5];
		Screen first = Platform.show(display, g -> {
			clip[0] = g.getClipX();
			clip[1] = g.getClipWidth();
			clip[2] = g.getClipHeight();
			clip[3] = g.getTranslateX();
			clip[4] = g.getTransparency();
			g.setColor(0x00FF00);
			g.fillRect(0, 0, 320, 240);
			g.translate(5, 5);
			g.setClip(0, 0, 1, 1);
		});
		assertTrue(first.isShown());
		assertSame(first, display.getDisplayable());
		assertEquals(1, first.shows);
		assertEquals(1, first.paints);
		// the graphics context was reset and clipped to the display
		assertArrayEquals(new int[] { 0, 320, 240, 0, 255 }, clip);
		assertEquals(0x00FF00, Platform.screen().getRGB(100, 100) & 0xFFFFFF);

		first.repaint();
		Platform.flushed(display);
		assertEquals(2, first.paints);
		// The second paint sees the same reset values, so the translate(5, 5) and the 1x1 clip
		// from the first paint did not carry over.
		assertArrayEquals(new int[] { 0, 320, 240, 0, 255 }, clip);

		// showing the current one again does nothing
		first.show();
		Platform.flushed(display);
		assertEquals(1, first.shows);
		assertEquals(2, first.paints);

		Screen second = Platform.show(display, g -> {
		});
		assertEquals(1, first.hides);
		assertFalse(first.isShown());
		assertTrue(second.isShown());

		// hiding or repainting one that is not shown does nothing
		first.hide();
		first.repaint();
		Platform.flushed(display);
		assertSame(second, display.getDisplayable());
		assertEquals(2, first.paints);

		second.hide();
		display.waitForEvent();
		assertEquals(1, second.hides);
		assertNull(display.getDisplayable());
	}

	@Test
	void repaintsAreCoalescedWhileOneIsQueued() throws InterruptedException {
		Screen screen = Platform.show(display, g -> {
		});
		CountDownLatch release = new CountDownLatch(1);
		// The runnable holds the pump until release, so both repaints are queued before either can
		// run.
		display.callSerially(() -> await(release));
		screen.repaint();
		screen.repaint();
		release.countDown();
		Platform.flushed(display);
		// One paint comes from show and one from the two coalesced repaints, giving 2.
		assertEquals(2, screen.paints);
	}

	@Test
	void serialRunnablesRunOnThePumpInOrderAndErrorsGoToTheHandler() throws InterruptedException {
		List<String> ran = new ArrayList<>();
		RuntimeException failure = new RuntimeException("runnable");
		display.callSerially(() -> ran.add("first"));
		display.callSerially(() -> {
			throw failure;
		});
		// A null runnable must not stop the runnables queued after it.
		display.callSerially(null);
		display.callSerially(() -> ran.add("after the failure"));
		display.waitForEvent();
		assertEquals(List.of("first", "after the failure"), ran);
		// The thrown exception reached the handler, and the pump went on to the next runnable.
		assertTrue(uncaught.remove(failure));

		RuntimeException paintFailure = new RuntimeException("paint");
		Platform.show(display, g -> {
			throw paintFailure;
		});
		assertTrue(uncaught.remove(paintFailure));

		// waiting on the pump's own thread is refused
		Throwable[] refused = new Throwable[1];
		display.callSerially(() -> {
			try {
				display.waitForEvent();
			} catch (RuntimeException e) {
				refused[0] = e;
			}
		});
		display.waitForEvent();
		// On the pump's own thread, waitForEvent throws instead of blocking; blocking there would
		// wait on the thread that has to do the work.
		assertTrue(refused[0] instanceof RuntimeException);
	}

	@Test
	void aFullQueueRefusesNewEvents() throws InterruptedException {
		CountDownLatch running = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		display.callSerially(() -> {
			running.countDown();
			await(release);
		});
		// Waits until the pump is busy in the blocking runnable, so every later call stays queued
		// until release.
		running.await();
		AtomicInteger ran = new AtomicInteger();
		int queued = 0;
		try {
			while (queued < 1000) {
				display.callSerially(ran::incrementAndGet);
				queued++;
			}
		} catch (OutOfEventsException e) {
			// the queue is full
		} finally {
			release.countDown();
		}
		// With the pump blocked, 100 runnables are accepted and the 101st call throws
		// OutOfEventsException.
		assertEquals(100, queued);
		// Polls up to 1000 times at 5 ms for the pump to run the queued runnables.
		for (int i = 0; i < 1000 && ran.get() < 100; i++) {
			Thread.sleep(5);
		}
		assertEquals(100, ran.get());
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			// Wraps the checked exception so the helper can be called from a Runnable lambda.
			throw new IllegalStateException(e);
		}
	}
}
