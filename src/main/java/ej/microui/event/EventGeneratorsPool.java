package ej.microui.event;

import com.fenreren.debug.Assert;
import com.fenreren.tools.ArrayTools;

import ej.error.Message;
import ej.microui.err.MicroUIErrorMessages;

import java.util.ArrayList;

/**
 * Maps generator ids to generators through an array whose slot index plus startId is the id.
 */
public class EventGeneratorsPool {
	/**
	 * 255 is the largest value the 8-bit generator field of an event can hold. It marks an
	 * unregistered generator and also serves as the "no free slot" value while searching.
	 */
	public static final int NO_ID = 255; // 0xFF
	
	public EventGenerator[] generators;
	public int startId;
	
	public EventGeneratorsPool(int startId){
		this.startId = startId;
		this.generators = new EventGenerator[0];
	}
	
	/** 
	 * Add a new generator to the pool of generators.
	 *
	 * @param gen The EventGenerator to add.
	 * @return The id of the generator in the pool of generators.
	 */
	public int add(EventGenerator gen){
		int id = gen.id;
		if(id != NO_ID){
			return id;
		}
		EventGenerator[] generators = this.generators;
		int i, l = generators.length;
		int place = NO_ID;
		// Look for an empty place
		for(i = l ; --i >= 0 ; ){
			if(generators[i] == null){
				 place = i;
				 break;
			 }
		}
		if(place == NO_ID) {
			// no empty place to insert the generator, we grow the array
			int newSize = l + 1;
			// The array never reaches 255 slots: a pool of 254 can still grow, and the next add
			// throws. With startId 0, every id therefore stays below NO_ID.
			if(newSize >= NO_ID) {
				// Too many IDs... we can't add any more
				throw new RuntimeException(Message.at(new MicroUIErrorMessages(), 8));
			}
			// The array grows by one slot at a time and keeps every existing slot index, so
			// assigned ids do not change.
			EventGenerator[] newGenerators = new EventGenerator[newSize];
			System.arraycopy(generators, 0, newGenerators, 0, l);
			generators = newGenerators;
			place = l;
		}
		generators[place] = gen;
		// The generator's id is its slot plus startId.
		gen.id = place + this.startId;
		this.generators = generators;
		return gen.id;
	}
	
	/** 
	 * Remove a generator from the pool of generators.
	 * @param gen the generator to remove
	 */
	public void remove(EventGenerator gen){
		int id = gen.id;
		if(id == NO_ID) {
			return;
		}
		// The slot is emptied for reuse, but the array never shrinks.
		gen.id = NO_ID;
		generators[id - this.startId] = null;
	}
	
	private void sanityCheck(int id){
		int oops = 0; 
		try {
			Object o = Event.getGenerator(id);
			if(o != this){
				oops = 1;
			}
		} catch (NullPointerException ex) {
			oops = 2;
		}
		Assert.check("SystemPool sanity failure", oops == 0);
	}
	
	/**
	 * Gets the generator associated to a given id.
	 * @param id the id
	 * @return the generator associated to that identifier.
	 * @throws IndexOutOfBoundsException in case no generator is associated to id.
	 */
	public EventGenerator get(int id){
		// An id beyond the array throws ArrayIndexOutOfBoundsException, a subclass of
		// IndexOutOfBoundsException, so callers catching the latter handle both cases.
		EventGenerator ret = generators[id - this.startId];
		if(ret == null) {
			throw new IndexOutOfBoundsException();
		}
		return ret;
	}
	
	/**
	 * Returns an EventGenerator with the type clazz.
	 * @param clazz The requested EventGenerator type.
	 * @param fromIndex The id from which to start.
	 * @return The first generator found with type clazz from id fromIndex or null if no generator corresponds.
	 */
	public <E extends EventGenerator> E get(Class<E> clazz, int fromIndex){
		EventGenerator[] pool = this.generators;
		if(pool != null){
			EventGenerator gen;
			int poolLength = pool.length;
			// Starts at slot fromIndex - startId, inclusive.
			for(int i=fromIndex - this.startId - 1;++i < poolLength;){
				gen = pool[i];
				if(gen != null && clazz.isAssignableFrom(gen.getClass())){
					return (E) gen;
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets all the instances of the specified class.
	 * @param clazz the class
	 * @return an array containing all the instances of the specified class.
	 */
	public <E extends EventGenerator> EventGenerator[] get(Class<E> clazz){
		EventGenerator[] pool = this.generators;
		EventGenerator gen;
		EventGenerator[] generators = new EventGenerator[0];
		int generatorsPtr = -1;
		for(int i = pool.length ; --i >= 0 ;){
			gen = pool[i];
			if(gen != null && clazz.isAssignableFrom(gen.getClass())){
				generators= (EventGenerator[]) ArrayTools.add(generators, gen, ++generatorsPtr);
			}
		}

		return (EventGenerator[]) ArrayTools.copy(generators, generatorsPtr);
	}
	
	/**
	 * Gets all the instances of the specified class.
	 * @param clazz the class
	 * @return a list containing all the instances of the specified class.
	 */
	public <E extends EventGenerator> ArrayList<E> getList(Class<E> clazz){
		EventGenerator[] pool = this.generators;
		EventGenerator gen;
		ArrayList<E> generatorsList = new ArrayList<E>(1);
		if(pool != null){
			// The walk runs from the highest slot down, so the list is in descending id order.
			for(int i = pool.length ; --i >= 0 ;){
				gen = pool[i];
				if(gen != null && clazz.isAssignableFrom(gen.getClass())){
					generatorsList.add((E)gen);
				}
			}
		}
		return generatorsList;
	}
}
