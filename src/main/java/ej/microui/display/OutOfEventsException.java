package ej.microui.display;

/**
 * An exception which is raised when no more native events can be managed.
 */
@SuppressWarnings("serial")
class OutOfEventsException extends RuntimeException {
}
