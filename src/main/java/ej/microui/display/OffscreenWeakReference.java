package ej.microui.display;

import ej.lang.Resource;
import ej.lang.ResourceManager;

import java.lang.ref.WeakReference;

/**
 * Weak reference to an object backed by a native offscreen.
 * <p>
 * References are chained in the {@link OffscreenWeakRefPool pool}, which
 * releases the native offscreen once the referent is collected.
 */
public abstract class OffscreenWeakReference extends WeakReference<Object> implements Resource{
	/**
	 * Native ID of the offscreen.
	 */
	public int sd;

	/**
	 * Links to the previous element.
	 */
	public OffscreenWeakReference prev;

	/**
	 * Links to the next element.
	 */
	public OffscreenWeakReference next;
	
	/**
	 * Creates the {@link OffscreenWeakReference}.
	 * 
	 * @param ref the reference.
	 * @param sd the native offscreen representation ID.
	 */
	public OffscreenWeakReference(Object ref, int sd)
	{
		// The weak referent, so holding this reference does not keep the image alive.
		super(ref);
		
		this.sd = sd;
		
		// if available, add the reference to the RM
		ResourceManager rm = ResourceManager.getResourceManager();
		// The resource manager is optional; without one, tracking is skipped.
		if(rm != null)
			rm.resourceCreated(this);
	}
	
	/**
	 * Called once the reference has been added to the pool.
	 */
	public void initialize() { }
	
	/**
	 * Unlinks this reference from the list and notifies the resource manager.
	 * @return the previous element, or {@code null} if there is none.
	 */
	public OffscreenWeakReference remove()
	{
		OffscreenWeakReference previous = prev;
		// Both neighbors are captured before relinking. This node's own links are left as they
		// are.
		OffscreenWeakReference next = this.next;

		if (previous != null)
			previous.next = next;
		if(next != null)
			next.prev = previous;
		
		ResourceManager rm = ResourceManager.getResourceManager();
		if(rm != null)
			rm.resourceReclaimed(this);

		// Null means the node was the head; the pool uses that to move its head.
		return previous;
	}
	
	/**
	 * Nicely writes the native representation ID.
	 * @param buf
	 */
	protected boolean nativeIDToString(StringBuilder buf) {
		buf.append("nativeID = ");
		buf.append(sd);
		return true;
	}

	/**
	 * Default implementation of {@link Resource#getSource()}.
	 */
	@Override
	public Object getSource() {
		// Null once the referent has been collected.
		return get();
	}

	/**
	 * Default implementation that does nothing.<br>
	 * See {@link Resource#reclaim()}.
	 */
	@Override
	public synchronized void reclaim() { }
}
