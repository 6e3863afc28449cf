/*
 * Stand-in for the device runtime's ej.kf.Module.
 */
package ej.kf;

/**
 * A unit of code that owns objects: the {@link Kernel} or a {@link Feature}.
 */
public abstract class Module {
}
