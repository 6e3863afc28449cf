package ej.microui.event;

import com.fenreren.pump._int.IntPump;

import ej.microui.MicroUIFactory;
import ej.microui.util.EventHandler;

import java.util.List;

/**
 * An abstract super class for event generators. The classes extending EventGenerator have to provide
 * the event type and can implement convert() method if necessary.
 */
public abstract class EventGenerator{

	/**
	 * Copied from the pool so a new generator starts as unregistered and add() gives it a slot.
	 */
	final int NO_ID = EventGeneratorsPool.NO_ID;
	
	/**
	 * The pool of all the generators of the application.
	 */
	public static EventGeneratorsPool SystemPool = new EventGeneratorsPool(0);
	
	 /**
	  * The event handler
	  */
	public EventHandler eventHandler;
	
	 /**
	  * The default event handler
	  */
	public EventHandler defaultEventHandler;

	/**
	 * The id of the event generator
	 */
	public int id;
	
	/**
	 * Constructs a new Event Generator.
	 */
	public EventGenerator(){
		// NO_ID marks an unregistered generator; add() only assigns an id while this value is set.
		this.id = NO_ID;
	}

	/**
	 * Adds the current instance to the default pool where generators are available using Event API.
	 * <p>
	 * A generator has to be added to be usable from the Java classes.
	 *
	 * @return The new id of this generator.
	 */
	public int addToSystemPool() {
		// A second call on an already registered generator returns its existing id and adds no
		// duplicate.
		return SystemPool.add(this);
	}
	
	/**
	 * Removes the current instance from the default pool where generators are registered using Event API.
	 * <br>
	 * After that call of the method, {@link #getID()} on the instance will return the value {@link #NO_ID}, meaning
	 * it is no longer registered in the pool.
	 */
	public void removeFromSystemPool() {
		// Does nothing if the generator is not registered.
		SystemPool.remove(this);
	}
	
	/**
	 * Sets the EventHandler associated to this generator if allowed. A generator can only have one single EventHandler associated.
	 * @param eventHandler The EventHandler to be associated to this generator.
	 * @throws SecurityException if the security manager doesn't authorize this operation.
	 */
	public void setEventHandler(EventHandler eventHandler) throws SecurityException {
		// The factory decides whether the handler may be set; setEventHandler0 stores it without
		// any check.
		MicroUIFactory.getInstance().setEventHandler(this, eventHandler);
	}

	/**
	 * Return the EventGenerator with the id generatorId.
	 * @param generatorId The id of the requested EventGenerator.
	 * @return The EventGenerator with the id generatorId.
	 */
	public static EventGenerator get(int generatorId){
		// Throws IndexOutOfBoundsException when the id has no generator or lies beyond the pool
		// array.
		return SystemPool.get(generatorId);
	}

	/**
	 * Returns an EventGenerator with the type clazz.
	 * @param clazz The requested EventGenerator type.
	 * @param fromIndex The index from which to start.
	 * @return The first generator found with type clazz from index fromIndex.
	 */
	public static <E extends EventGenerator> E get(Class<E> clazz, int fromIndex){
		// fromIndex is a generator id, not a raw slot, and that id is itself included in the
		// search.
		return SystemPool.get(clazz, fromIndex);
	}
	
	/**
	 * Gets all the instances of the specified class.
	 * @param clazz the class
	 * @return an array containing all the instances of the specified class.
	 */
	public static <E extends EventGenerator> EventGenerator[] get(Class<E> clazz){
		return SystemPool.get(clazz);
	}
	
	/**
	 * Gets all the instances of the specified class.
	 * @param clazz the class
	 * @return a list containing all the instances of the specified class.
	 */
	public static <E extends EventGenerator> List<E> getList(Class<E> clazz){
		// The list is filled from the highest slot down, so generators come in descending id
		// order.
		return SystemPool.getList(clazz);
	}

	/**
	 * Returns the ID of this generator
	 * @return an id (unique)
	 */
	public int getID() {
		return this.id;
	}

	/**
	 * Returns the EventHandler associated to this generator.
	 * @return the EventHandler associated to this generator or null if this EventGenerator doesn't have an EventHandler associated.
	 */
	public EventHandler getEventHandler() {
		return this.eventHandler;
	}

	/**
	 * Return the type of the events associated with this EventGenerator instance. 
	 * @return the type of the events associated with this EventGenerator instance.
	 * @see Event
	 */
	public abstract int getEventType();

	/**
	 * Converts the inputEvent to an interpreted event. By default, it is not implemented but user
	 * can give a custom implementation.
	 * @param pump the IntPump used to contain the event.
	 * @param inputEvent the inputEvent to be converted.
	 * @throws InterruptedException if an interruption occurs
	 */
	public void convert(IntPump pump, int inputEvent) throws InterruptedException {
		// Nothing to do
	}

	/**
	 * Sets a custom property to this EventGenerator instance.
	 * @param propertyName to be set
	 * @param propertyValue to be set
	 */
	public void setProperty(String propertyName, String propertyValue) {
		// Nothing to do by default
	}

	/**
	 * Sends the given event to the associated EventHandler.
	 * <p>
	 * This method will produce no effect if {@link #getEventHandler()} returns <code>null</code>.
	 * 
	 * @param event the event
	 */
	protected void sendEvent(int event){
		// Reading the field once means a handler cleared between the null check and the call
		// cannot cause a NullPointerException.
		final EventHandler eventHandler = this.eventHandler;
		if (eventHandler != null) {
			eventHandler.handleEvent(event);
		}
	}

	/**
	 * Checks that the current security manager authorizes to set the event handler associated to this generator.
	 */
	public void checkEventHandlerPermission() {
		// With no security manager installed, every caller is allowed.
		SecurityManager sm = System.getSecurityManager();
		if (sm != null) {
			sm.checkPermission(new EventPermission(this));
		}
	}

	/**
	 * Sets the event handler.
	 * @see EventGenerator#setEventHandler
	 * @param handler the handler
	 */
	public void setEventHandler0(EventHandler handler) {
		// Stores the handler without a permission check; setEventHandler goes through the factory
		// instead.
		this.eventHandler = handler;
	}

	/**
	 * Sets the default event handler, only if none has been set yet.
	 * @param handler the handler
	 */
	public void setDefaultEventHandler0(EventHandler handler) {
		// The first non-null handler wins; later calls leave it unchanged.
		if(null == this.defaultEventHandler) {
			this.defaultEventHandler = handler;
		}
	}
		
}
