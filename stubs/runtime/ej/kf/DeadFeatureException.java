/*
 * Stand-in for the device runtime's ej.kf.DeadFeatureException.
 */
package ej.kf;

/**
 * Thrown when code or objects of a stopped feature are used.
 */
public class DeadFeatureException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
