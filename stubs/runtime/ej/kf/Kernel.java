/*
 * Stand-in for the device runtime's ej.kf.Kernel. On this JVM each thread has a context, the
 * kernel's unless runUnderContext puts it in a feature's, and an object is owned by the kernel
 * unless it was given to a feature (Feature.give, stand-in only).
 */
package ej.kf;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kernel: the module that owns the system and runs the features.
 */
public final class Kernel extends Module {

	private static final Kernel INSTANCE = new Kernel();

	private static final ThreadLocal<Module> CONTEXT = ThreadLocal.withInitial(() -> INSTANCE);

	/** Owners of the objects given to features. */
	static final Map<Object, Feature> OWNERS = Collections.synchronizedMap(new IdentityHashMap<Object, Feature>());

	static final List<FeatureStateListener> LISTENERS = new CopyOnWriteArrayList<>();

	private Kernel() {
	}

	/**
	 * Gets the kernel.
	 *
	 * @return the kernel.
	 */
	public static Kernel getInstance() {
		return INSTANCE;
	}

	/**
	 * Puts the current thread in the kernel's context.
	 */
	public static void enter() {
		CONTEXT.set(INSTANCE);
	}

	/**
	 * Tells whether the current thread runs in the kernel's context.
	 *
	 * @return true in the kernel's context.
	 */
	public static boolean isInKernelMode() {
		return CONTEXT.get() == INSTANCE;
	}

	/**
	 * Gets the module in whose context the current thread runs.
	 *
	 * @return the context owner.
	 */
	public static Module getContextOwner() {
		return CONTEXT.get();
	}

	/**
	 * Gets the owner of an object.
	 *
	 * @param object
	 *            the object.
	 * @return the feature it was given to, else the kernel.
	 */
	public static Module getOwner(Object object) {
		Feature owner = OWNERS.get(object);
		return owner == null ? INSTANCE : owner;
	}

	/**
	 * Runs the given runnable in the context of the given module, then puts the current thread back
	 * in its context.
	 *
	 * @param module
	 *            the module.
	 * @param runnable
	 *            what to run.
	 */
	public static void runUnderContext(Module module, Runnable runnable) {
		Module previous = CONTEXT.get();
		CONTEXT.set(module);
		try {
			runnable.run();
		} finally {
			CONTEXT.set(previous);
		}
	}

	/**
	 * Adds a listener told of each state change of the features.
	 *
	 * @param listener
	 *            the listener.
	 */
	public static void addFeatureStateListener(FeatureStateListener listener) {
		LISTENERS.add(listener);
	}
}
