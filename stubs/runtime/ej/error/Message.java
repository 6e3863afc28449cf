/*
 * Stand-in for the device runtime's ej.error.Message. The runtime keeps error texts out of the
 * application: a message is the name of its message set and its number.
 */
package ej.error;

/**
 * Builds the texts of numbered error messages.
 */
public class Message {

	private Message() {
	}

	/**
	 * Returns the text of a message.
	 *
	 * @param messages
	 *            the message set.
	 * @param id
	 *            the number of the message in the set.
	 * @return a short text naming the set and the number.
	 */
	public static String at(Object messages, int id) {
		return messages.getClass().getSimpleName() + ':' + id;
	}

	/**
	 * Returns the text of a message with its argument.
	 *
	 * @param messages
	 *            the message set.
	 * @param id
	 *            the number of the message in the set.
	 * @param argument
	 *            the argument of the message.
	 * @return a short text naming the set, the number and the argument.
	 */
	public static String at(Object messages, int id, Object argument) {
		return at(messages, id) + ' ' + argument;
	}
}
