package example;

import java.util.concurrent.CountDownLatch;

import com.fenreren.microbsp.microui.natives.NSystemInputPump;

import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.Displayable;
import ej.microui.display.GraphicsContext;
import ej.microui.display.WaitForEventRunnable;
import ej.microui.event.EventGenerator;
import ej.microui.event.controller.DispatchEventHandler;
import ej.microui.event.generator.Buttons;
import ej.microui.util.EventHandler;

/**
 * Shows a screen, presses a button of the device (played by the device stand-in), and prints what
 * the screen's controller did. The screen is written as PNG to the file named by the property
 * <code>microui.screen.png</code>.
 */
public class HelloDisplay {

	public static void main(String[] args) throws InterruptedException {
		MicroUI.start();
		Display display = Display.getDefaultDisplay();
		CountDownLatch pressed = new CountDownLatch(1);

		Displayable screen = new Displayable(display) {
			int presses;

			final DispatchEventHandler controller = new DispatchEventHandler() {
				@Override
				public boolean onButtonPressed(int event) {
					presses++;
					System.out.println("Button " + Buttons.getButtonID(event) + " pressed: repainting");
					repaint();
					pressed.countDown();
					return true;
				}
			};

			@Override
			public EventHandler getController() {
				return this.controller;
			}

			@Override
			public void paint(GraphicsContext g) {
				int width = display.getWidth();
				int height = display.getHeight();
				g.setColor(0x1E3250);
				g.fillRect(0, 0, width, height);
				g.setColor(0xF0B030);
				g.fillCircle(width / 2 - 40, height / 2 - 40, 80);
				g.setColor(0x60C060);
				g.fillRoundRect(20, height - 60, width - 40, 40, 16, 16);
				g.setColor(0xFFFFFF);
				g.drawRect(10, 10, width - 21, height - 21);
				g.drawString("Presses: " + presses, 20, 20, GraphicsContext.LEFT | GraphicsContext.TOP);
				System.out.println("Painted with " + presses + " press(es)");
			}
		};

		screen.show();
		// Waits for the first paint and its flush before the press, so "Painted with 0 press(es)"
		// prints before the button line.
		waitForFlush(display);

		// the device's button 0 is pressed
		int buttons = EventGenerator.get(Buttons.class, 0).getID();
		// The generator's ID goes in the top byte (bits 24 to 31) and the button data in the bits
		// below it.
		NSystemInputPump.sendEvent(buttons << 24 | Buttons.buildEventData(Buttons.PRESSED, 0));
		// Waits until the controller has run and asked for a repaint, so the next wait also covers
		// that repaint.
		pressed.await();
		waitForFlush(display);

		System.out.println("Screen written to " + System.getProperty("microui.screen.png"));
		MicroUI.stop();
	}

	/**
	 * Waits until the display pump has run what is queued, then the repaints that this queued, and
	 * has flushed the screen.
	 */
	public static void waitForFlush(Display display) {
		display.waitForEvent();
		boolean[] pending = new boolean[1];
		// Loops while a flush was pending: a repaint queued in one round is only flushed in a
		// later round.
		do {
			WaitForEventRunnable check = new WaitForEventRunnable() {
				@Override
				public void run() {
					// read on the pump: a flush that is put off clears the flag for a moment
					pending[0] = display.pendingFlush;
					// The flag is read before super.run() releases waitForExecution(), so the
					// waiting thread sees this round's value.
					super.run();
				}
			};
			display.callSerially(check);
			check.waitForExecution();
		} while (pending[0]);
	}
}
