package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microui.io.OffscreenWeakRefPoolKernel;

import ej.microui.MicroUI;

/**
 * A pool of {@link OffscreenWeakReference} which allows to get back all
 * managed native offscreens.
 * <p>
 * The native offscreen of a reference is closed once its referent has been
 * collected.
 */
public class OffscreenWeakRefPool {
	/**
	 * Reference to the Singleton.
	 */
	public static OffscreenWeakRefPool Singleton;

	static {
		// The guard keeps any instance set earlier.
		if(OffscreenWeakRefPool.Singleton == null)
			OffscreenWeakRefPool.Singleton = OffscreenWeakRefPoolKernel.newOffscreenWeakRefPool();
	}

	// head of the doubly linked list of managed references.
	public OffscreenWeakReference offscreensRefs;

	/**
	 * Adds a reference at the head of the pool and initializes it.
	 * 
	 * @param ref
	 *            the reference to be added and managed.
	 */
	public synchronized void addOffscreen(OffscreenWeakReference ref)
	{
		// New entries always go at the head of the list.
		ref.prev = null;
		ref.next = offscreensRefs;
		if (offscreensRefs != null)
			offscreensRefs.prev = ref;
		offscreensRefs = ref;
		
		// Runs under the pool lock, so subclasses can update shared maps here.
		ref.initialize();
		
		if(MicroUI.showLog)
		{
			System.out.print("[MicroUI LOG: add native object]\t");
			System.out.println(ref);
		}
		showList();
	}

	/**
	 * Removes the reference from the managed references.
	 *
	 * @param offscreen
	 *            the reference to be removed.
	 */
	public synchronized void removeOffscreen(OffscreenWeakReference offscreen)
	{
		// A null result means the reference was the head, so the head moves to its successor.
		if(offscreen.remove() == null)
			offscreensRefs = offscreen.next;
	}

	/**
	 * Iterates through the stored references and, for each one whose referent
	 * has been collected, closes the native offscreen and removes the reference.
	 */
	public synchronized void removeOffscreens()
	{
		OffscreenWeakReference offscreen = offscreensRefs;
		
		while(offscreen != null)
		{
			// A reference whose referent is still reachable is skipped.
			if (offscreen.get() != null)
			{
				offscreen = offscreen.next;
				continue ;
			}
			
			if(MicroUI.showLog)
			{
				System.out.print("[MicroUI LOG: delete native object]\t");
				System.out.println(offscreen);
			}
			// The native buffer is closed before the reference is unlinked. remove() leaves
			// this.next intact, so the loop can still advance.
			NSystemDisplay.closeOffScreen(offscreen.sd);
			removeOffscreen(offscreen);
			
			offscreen = offscreen.next;
		}
		showList();
	}
	
	private void showList()
	{
		if(MicroUI.showLog)
		{
			OffscreenWeakReference offscreen = offscreensRefs;

			System.out.println("[MicroUI LOG: available native object]");
			while(offscreen != null)
			{
				System.out.print("\t");
				System.out.println(offscreen);

				offscreen = offscreen.next;
			}
		}
	}
}
