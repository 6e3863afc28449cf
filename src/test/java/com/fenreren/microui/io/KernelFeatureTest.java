/*
 * Checks MicroUI running in a kernel with features: the kernel classes in use, and a feature
 * display that shares the kernel display's pump and takes it when a feature displayable is shown.
 * It also checks what a stopped feature gives back (event handlers, the pump's display, the font,
 * offscreen memory), and which fonts a feature sees. Feature.give makes an object the feature's,
 * and Kernel.runUnderContext runs code as the feature. The tests share one started display and one
 * list of uncaught throwables, and before each test the pump goes back to the kernel display.
 */
package com.fenreren.microui.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ej.bon.Immutables;
import ej.kf.DeadFeatureException;
import ej.kf.Feature;
import ej.kf.Kernel;
import ej.microui.MicroUI;
import ej.microui.MicroUIFactory;
import ej.microui.Platform;
import ej.microui.Platform.Screen;
import ej.microui.display.Display;
import ej.microui.display.Font;
import ej.microui.display.Image;
import ej.microui.display.ImageWeakReference;
import ej.microui.display.OffscreenWeakRefPool;
import ej.microui.display.OffscreenWeakReference;
import ej.microui.display.WaitForEventRunnable;
import ej.microui.event.EventGenerator;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Command;
import ej.microui.util.EventHandler;

/**
 * MicroUI in the kernel, with features created, given objects and stopped by the tests.
 */
class KernelFeatureTest {

	static Display display;

	/**
	 * Filled by the uncaught exception handler set in start; a test removes what it expects.
	 */
	static final List<Throwable> uncaught = new ArrayList<>();

	@BeforeAll
	static void start() {
		display = Platform.start();
		MicroUI.setUncaughtExceptionHandler(uncaught::add);
	}

	@BeforeEach
	void kernelDisplay() {
		// each test starts with the pump on the kernel display
		display.requestPhysicalDisplayAccess();
		Platform.flushed(display);
	}

	/** Waits for the pump to run a runnable of the feature, which does not switch the display. */
	static void waitForEvent(Feature feature, Display display) {
		// Giving the runnable to the feature makes it the feature's; waitForExecution blocks until
		// the pump has run it.
		WaitForEventRunnable run = feature.give(new WaitForEventRunnable());
		display.callSerially(run);
		run.waitForExecution();
	}

	@Test
	void theKernelRunsOnTheKernelClasses() {
		assertTrue(MicroUIFactory.getInstance() instanceof MicroUIFactoryKF);
		assertTrue(display.pump instanceof DisplayPumpKF);
		assertTrue(display.graphics instanceof GraphicsContextKernel);
		assertTrue(OffscreenWeakRefPool.Singleton instanceof OffscreenWeakRefPoolKernel);
	}

	@Test
	void aFeatureDisplaySharesThePumpAndTakesItWhenShown() throws InterruptedException {
		Screen kernelScreen = Platform.show(display, g -> {
		});
		Feature feature = new Feature("display");
		DisplayFeature featureDisplay = feature.give(new DisplayFeature(display));
		// Both displays use one pump, and the feature display reports the kernel display and its
		// width.
		assertSame(display.pump, featureDisplay.pump);
		assertSame(display, featureDisplay.getKernelDisplay());
		assertEquals(320, featureDisplay.getWidth());

		Screen featureScreen = feature.give(new Screen(featureDisplay, g -> {
			g.setColor(0x00FF00);
			g.fillRect(0, 0, 320, 240);
		}));
		// show switches the pump to the feature display before it returns, which hides the
		// kernel's displayable.
		featureScreen.show();
		// the switch has run: the kernel's displayable is hidden
		assertSame(featureDisplay, display.pump.display);
		assertEquals(1, kernelScreen.hides);
		assertFalse(kernelScreen.isShown());
		// Two rounds let the pump run what the show queued and then the repaint that this queued,
		// so the paint count and the pixel are settled.
		waitForEvent(feature, featureDisplay);
		waitForEvent(feature, featureDisplay);
		assertTrue(featureScreen.isShown());
		assertEquals(1, featureScreen.paints);
		// The colour 0x00FF00 reads back with a full alpha byte, as 0xFF00FF00.
		assertEquals(0xFF00FF00, display.graphics.readPixel(5, 5));

		// events queued before a switch are dropped
		CountDownLatch release = new CountDownLatch(1);
		boolean[] ran = new boolean[1];
		// The first runnable holds the pump until release is counted down; the second would set
		// ran.
		display.callSerially(feature.give((Runnable) () -> await(release)));
		display.callSerially(feature.give((Runnable) () -> ran[0] = true));
		Thread switcher = new Thread(display::requestPhysicalDisplayAccess);
		switcher.start();
		// Loops until the switch has happened or the switcher thread is waiting behind the busy
		// pump, so the switch is requested while the second runnable is still queued.
		while (display.pump.display != display && switcher.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		release.countDown();
		switcher.join();
		assertSame(display, display.pump.display);
		assertEquals(1, featureScreen.hides);
		display.waitForEvent();
		// The switch cleared the queue, so the second runnable did not run even after the pump
		// went idle.
		assertFalse(ran[0]);

		// on the pump's own thread the switch runs at once (and clears the queue: no marker is
		// queued behind it)
		Display[] current = new Display[1];
		CountDownLatch switched = new CountDownLatch(1);
		// Runs on the pump, where the switch to the feature display is done before the next line
		// reads the pump's display.
		display.callSerially(() -> {
			featureDisplay.requestPhysicalDisplayAccess();
			current[0] = display.pump.display;
			switched.countDown();
		});
		switched.await();
		assertSame(featureDisplay, current[0]);
	}

	@Test
	void aStoppedFeatureLeavesTheDisplayTheGeneratorsAndTheFonts() {
		Feature feature = new Feature("stopped");
		Buttons buttons = EventGenerator.get(Buttons.class, 0);
		EventHandler handler = feature.give((EventHandler) event -> true);
		buttons.setEventHandler(handler);
		assertSame(handler, buttons.getEventHandler());
		// a feature's handler does not become the default
		assertSame(display.getEventSerializer(), buttons.defaultEventHandler);

		DisplayFeature featureDisplay = feature.give(new DisplayFeature(display));
		feature.give(new Screen(featureDisplay, g -> {
		})).show();
		assertSame(featureDisplay, display.pump.display);
		display.graphics.setFont(feature.give(Font.getDefaultFont()));

		// Stopping gives back the serializer as the buttons handler and the pump to the kernel
		// display, and clears the feature's font from the graphics context.
		feature.stop();
		assertEquals(Feature.State.INSTALLED, feature.getState());
		assertSame(display.getEventSerializer(), buttons.getEventHandler());
		assertSame(display, display.pump.display);
		assertNull(display.graphics.getFont());
	}

	@Test
	void kernelHandlersBecomeDefaultsAndDefaultsComeBackWithTheDisplay() {
		Feature feature = new Feature("handlers");
		Command command = new Command();
		command.addToSystemPool();
		EventHandler kernelHandler = event -> true;
		// A feature's handler leaves the default unset; the kernel handler set next becomes the
		// default.
		command.setEventHandler(feature.give((EventHandler) event -> true));
		assertNull(command.defaultEventHandler);
		command.setEventHandler(kernelHandler);
		assertSame(kernelHandler, command.defaultEventHandler);

		// switching to a display gives each of its generators its default handler back, unless the
		// display's owner set the handler
		Buttons buttons = EventGenerator.get(Buttons.class, 0);
		buttons.setEventHandler(feature.give((EventHandler) event -> true));
		// The feature's handler gives way to the default, the display's serializer, while the
		// kernel handler set next is kept.
		MicroUIFactory.getInstance().resetEventHandlers(display);
		assertSame(display.getEventSerializer(), buttons.getEventHandler());
		buttons.setEventHandler(kernelHandler);
		MicroUIFactory.getInstance().resetEventHandlers(display);
		assertSame(kernelHandler, buttons.getEventHandler());
		// Puts the serializer back so later tests find the generator as they expect.
		buttons.setEventHandler(display.getEventSerializer());

		// a removed generator leaves an empty slot, which the resets pass over
		command.removeFromSystemPool();
		MicroUIFactory.getInstance().resetEventHandlers(display);
		feature.stop();
	}

	@Test
	void offscreensOfAFeatureAreClosedWhenItStops() {
		// the device holds 1024x1024 pixels: two of these images fit, not three
		Image kernelImage = Image.createImage(700, 700);
		Feature first = new Feature("first");
		Feature second = new Feature("second");
		OffscreenWeakRefPool firstPool = first.give(newFeaturePool(first));
		OffscreenWeakRefPool secondPool = second.give(newFeaturePool(second));
		assertTrue(firstPool instanceof OffscreenWeakRefPoolFeature);
		// A 700 by 700 image is 490000 pixels: the kernel image and this one take 980000 of
		// 1048576, and a third would need 1470000.
		Image firstImage = Image.createImage(700, 700);
		firstPool.addOffscreen(new ImageWeakReference(firstImage, firstImage.sd));

		first.stop();
		// Fits only because stopping the first feature closed firstImage.
		Image more = Image.createImage(700, 700);

		// through a feature's pool, the kernel pool releases what was collected
		int kernelSd = kernelImage.sd;
		WeakReference<Image> reference = new WeakReference<>(kernelImage);
		kernelImage = null;
		// Forces collection of the kernel image until its weak reference is cleared.
		while (reference.get() != null) {
			System.gc();
		}
		secondPool.removeOffscreens();
		// No reference with the kernel image's sd is left in the kernel pool.
		for (OffscreenWeakReference ref = OffscreenWeakRefPool.Singleton.offscreensRefs; ref != null; ref = ref.next) {
			assertFalse(ref.sd == kernelSd);
		}

		// the slot of the stopped feature serves the next one
		Feature third = new Feature("third");
		OffscreenWeakRefPool thirdPool = third.give(newFeaturePool(third));
		// Fits next to more, in the memory that the collected kernel image left.
		Image thirdImage = Image.createImage(700, 700);
		thirdPool.addOffscreen(new ImageWeakReference(thirdImage, thirdImage.sd));
		third.stop();
		// With thirdImage closed by the stop, a 700 by 700 copy of more fits again.
		assertEquals(700, Image.createImage(more, null).getWidth());
		second.stop();
	}

	static OffscreenWeakRefPool newFeaturePool(Feature feature) {
		OffscreenWeakRefPool[] pool = new OffscreenWeakRefPool[1];
		// Creating the pool under the feature's context gives a feature pool; the one-element
		// array carries it out of the lambda.
		Kernel.runUnderContext(feature, () -> pool[0] = OffscreenWeakRefPoolKernel.newOffscreenWeakRefPool());
		return pool[0];
	}

	@Test
	void aDeadFeatureExceptionOnThePumpGoesToTheHandler() {
		DeadFeatureException dead = new DeadFeatureException();
		display.callSerially(() -> {
			throw dead;
		});
		display.waitForEvent();
		// remove is true only if the exception reached the handler, and it also clears it from the
		// shared list.
		assertTrue(uncaught.remove(dead));
	}

	@Test
	void aFeatureGetsTheKernelFontsAndItsOwnUserFonts() {
		Feature feature = new Feature("fonts");
		Font[] kernelFonts = Font.getAllFonts();
		Font[][] fonts = new Font[1][];
		// A feature with no user fonts gets as many fonts as the kernel.
		Kernel.runUnderContext(feature, () -> fonts[0] = DisplayFontKF.initializeDisplayFonts());
		assertEquals(kernelFonts.length, fonts[0].length);

		Immutables.define("ej.microui.user.fonts", "/fonts/greek.font");
		Kernel.runUnderContext(feature, () -> fonts[0] = DisplayFontKF.initializeDisplayFonts());
		// With user fonts defined, the feature's list is the kernel fonts in order followed by the
		// one user font.
		assertEquals(kernelFonts.length + 1, fonts[0].length);
		assertArrayEquals(kernelFonts, java.util.Arrays.copyOf(fonts[0], kernelFonts.length));
		assertEquals("greek", fonts[0][kernelFonts.length].getDescriptor());
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch (InterruptedException e) {
			// Rethrows unchecked so the wait can be used inside a Runnable lambda.
			throw new IllegalStateException(e);
		}
	}
}
