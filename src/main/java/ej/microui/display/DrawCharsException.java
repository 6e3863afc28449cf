package ej.microui.display;

/**
 * Runtime exception thrown when drawing characters fails.
 *
 */
public class DrawCharsException extends RuntimeException {

}
