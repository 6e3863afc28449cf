/*
 * Checks the system pool of event generators: ids given in order of adding, lookup by id or by
 * class, removal that frees a slot for reuse, the size limit of a pool, and how Event packs a
 * type, a generator id and data into one int. The first test uses the shared system pool, so its
 * ids 0, 1 and 2 hold only when that pool starts empty.
 */
package ej.microui.event;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.event.generator.Buttons;
import ej.microui.event.generator.Command;
import ej.microui.event.generator.Pointer;
import ej.microui.event.generator.States;

class EventGeneratorsPoolTest {

	@Test
	void generatorsAreAddedFoundAndRemovedByIdAndClass() {
		Command command = new Command();
		Buttons buttons = new Buttons();
		Pointer pointer = new Pointer(10, 10);
		assertEquals(0, command.addToSystemPool());
		assertEquals(1, buttons.addToSystemPool());
		assertEquals(2, pointer.addToSystemPool());
		// a second add keeps the id and adds no copy
		assertEquals(1, buttons.addToSystemPool());
		// Three generators added, and only three slots: the second add of buttons made no copy.
		assertEquals(3, EventGenerator.SystemPool.generators.length);

		assertSame(buttons, EventGenerator.get(1));
		// Pointer is a Buttons: both are found, from the highest id down
		assertArrayEquals(new EventGenerator[] { pointer, buttons }, EventGenerator.get(Buttons.class));
		assertEquals(List.of(pointer, buttons), EventGenerator.getList(Buttons.class));
		assertSame(buttons, EventGenerator.get(Buttons.class, 1));
		// Id 2 holds the Pointer, which is a Buttons, so the lookup by Buttons finds it.
		assertSame(pointer, EventGenerator.get(Buttons.class, 2));
		// Id 1 holds a Buttons, not a Command, so the class lookup gives null rather than
		// throwing.
		assertNull(EventGenerator.get(Command.class, 1));
		assertEquals(0, EventGenerator.get(States.class).length);

		buttons.removeFromSystemPool();
		assertEquals(EventGeneratorsPool.NO_ID, buttons.getID());
		// A freed slot and an id past the end both throw.
		assertThrows(IndexOutOfBoundsException.class, () -> EventGenerator.get(1));
		assertThrows(IndexOutOfBoundsException.class, () -> EventGenerator.get(7));
		// An event built from the removed generator carries its cleared id and resolves to no
		// generator.
		assertThrows(NullPointerException.class, () -> Event.getGenerator(Event.buildEvent(Event.BUTTON, buttons, 0)));
		// the free slot is reused
		Command other = new Command();
		assertEquals(1, other.addToSystemPool());
		assertSame(other, Event.getGenerator(Event.buildEvent(Event.COMMAND, other, 0)));
	}

	@Test
	void aPoolHoldsAtMost254Generators() {
		// 254 adds fill the pool; the next add throws and the array stays at 254.
		EventGeneratorsPool pool = new EventGeneratorsPool(0);
		for (int i = 0; i < 254; i++) {
			pool.add(new Command());
		}
		assertThrows(RuntimeException.class, () -> pool.add(new Command()));
		assertEquals(254, pool.generators.length);
	}

	@Test
	void eventsPackTypeGeneratorAndDataWithoutSpilling() {
		Command gen = new Command();
		gen.id = 2;
		// Type in the top byte, generator id in the next, data in the low 16 bits: POINTER 0x03,
		// id 0x02, data 0x0107.
		int event = Event.buildEvent(Event.POINTER, gen, 0x0107);
		assertEquals(0x03020107, event);
		assertEquals(Event.POINTER, Event.getType(event));
		assertEquals(2, Event.getGeneratorID(event));
		assertEquals(0x0107, Event.getData(event));
		// data is cut to 16 bits, the type to 8 bits, and a top bit gives no negative type
		assertEquals(0x0302FFFF, Event.buildEvent(Event.POINTER, gen, -1));
		// 0x1FF is cut to 0xFF, and the type is read back unsigned as 255.
		assertEquals(0xFF, Event.getType(Event.buildEvent(0x1FF, gen, 0)));
	}
}
