package ej.microui.err;

/**
 * The set of the MicroUI error messages. Messages are referred to by their number through
 * {@link ej.error.Message#at(Object, int)}; their texts are not kept in the application.
 */
public class MicroUIErrorMessages {
}
