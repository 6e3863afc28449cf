/*
 * Checks that MicroUI calls guarded by permissions fail with a SecurityException while a Refusing
 * manager denies them, and pass once a matching permission is granted. Each phase installs a
 * manager and removes it in a finally block, so a failed assertion never leaves it in place for
 * later steps. The first phase refuses start before the platform runs. The second starts the
 * platform, then expects stop, image creation and an event handler change to be refused, while
 * font loading yields no fonts and reports no error. The third grants one Buttons generator and
 * images, and expects only those calls to pass.
 */
package ej.microui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Permission;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.display.Font;
import ej.microui.display.Image;
import ej.microui.display.ImagePermission;
import ej.microui.event.EventGenerator;
import ej.microui.event.EventPermission;
import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Command;

class PermissionTest {

	/**
	 * Refuses the MicroUI permissions (MicroUIPermission, ImagePermission, EventPermission,
	 * FontPermission...) that its grants do not imply, grants the others. Told by their package: a
	 * check that loads a class would check again.
	 */
	static class Refusing extends SecurityManager {
		final Permissions granted = new Permissions();

		@Override
		public void checkPermission(Permission permission) {
			// Only permissions whose class lives under an ej.microui package are judged, and every
			// other permission passes. The message is the permission's simple class name, which
			// the assertions compare against.
			if (permission.getClass().getPackageName().startsWith("ej.microui") && !this.granted.implies(permission)) {
				throw new SecurityException(permission.getClass().getSimpleName());
			}
		}
	}

	@Test
	void refusedPermissionsStopTheirCallsAndGrantedOnesLetThemThrough() {
		System.setSecurityManager(new Refusing());
		try {
			// Refused before anything was built, so once the manager is removed MicroUI must still
			// report that it is not running.
			assertEquals("MicroUIPermission", assertThrows(SecurityException.class, MicroUI::start).getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertFalse(MicroUI.MicroUI.isRunning);

		Platform.start();
		List<Throwable> uncaught = new ArrayList<>();
		// Collects errors reported by the framework, so the test can show that the refused font
		// loading produced none.
		MicroUI.setUncaughtExceptionHandler(uncaught::add);
		System.setSecurityManager(new Refusing());
		try {
			assertEquals("MicroUIPermission", assertThrows(SecurityException.class, MicroUI::stop).getMessage());
			// A refused stop leaves the platform running.
			assertTrue(MicroUI.MicroUI.isRunning);
			assertEquals("ImagePermission", assertThrows(SecurityException.class, () -> Image.createImage(4, 4)).getMessage());
			Buttons buttons = EventGenerator.get(Buttons.class, 0);
			assertEquals("EventPermission", assertThrows(SecurityException.class, () -> buttons.setEventHandler(event -> true)).getMessage());
			// fonts are not loaded, without an error
			assertEquals(0, Font.getAllFonts().length);
			assertEquals(List.of(), uncaught);
		} finally {
			System.setSecurityManager(null);
		}

		// a grant covers the permissions built by the checks for the same generator, and images
		Buttons buttons = EventGenerator.get(Buttons.class, 0);
		Refusing refusing = new Refusing();
		// Built for the same generator instance, so implies matches the EventPermission that the
		// handler check builds for buttons.
		refusing.granted.add(new EventPermission(buttons));
		refusing.granted.add(new ImagePermission());
		System.setSecurityManager(refusing);
		try {
			buttons.setEventHandler(buttons.getEventHandler());
			assertEquals(4, Image.createImage(4, 4).getWidth());
			Command command = EventGenerator.get(Command.class, 0);
			// Command is another generator, so the Buttons grant does not imply its permission and
			// the call is still refused.
			assertThrows(SecurityException.class, () -> command.setEventHandler(command.getEventHandler()));
		} finally {
			System.setSecurityManager(null);
		}
		// Called after the manager is removed, so this stop is not refused.
		MicroUI.stop();
	}
}
