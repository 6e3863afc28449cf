package ej.microui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.display.Font;
import ej.microui.display.Image;
import ej.microui.event.EventGenerator;
import ej.microui.event.generator.Buttons;

class PermissionTest {

	/**
	 * Refuses the MicroUI permissions (MicroUIPermission, ImagePermission, EventPermission,
	 * FontPermission...), grants the others. Told by their package: a check that loads a class
	 * would check again.
	 */
	static class Refusing extends SecurityManager {
		@Override
		public void checkPermission(Permission permission) {
			if (permission.getClass().getPackageName().startsWith("ej.microui")) {
				throw new SecurityException(permission.getClass().getSimpleName());
			}
		}
	}

	@Test
	void refusedPermissionsStopTheirCalls() {
		System.setSecurityManager(new Refusing());
		try {
			assertEquals("MicroUIPermission", assertThrows(SecurityException.class, MicroUI::start).getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertFalse(MicroUI.MicroUI.isRunning);

		Platform.start();
		List<Throwable> uncaught = new ArrayList<>();
		MicroUI.setUncaughtExceptionHandler(uncaught::add);
		System.setSecurityManager(new Refusing());
		try {
			assertEquals("MicroUIPermission", assertThrows(SecurityException.class, MicroUI::stop).getMessage());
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
		MicroUI.stop();
	}
}
