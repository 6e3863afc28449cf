package com.fenreren.pump._int;

/**
 * A bounded first-in-first-out queue of integers.
 * <p>
 * The integers are kept in a ring: {@link #ptrBegin} is the index of the next integer to read,
 * {@link #ptrEnd} the index of the next integer to write, and the queue is empty when both are
 * equal. The ring holds one slot more than the queue, so that a full queue is told from an empty
 * one. The {@link #buffer} is also the lock of the queue.
 */
public class FIFOIntQueue {

	/**
	 * The ring of integers, and the lock of the queue.
	 */
	protected int[] buffer;

	/**
	 * Index of the next integer to read.
	 */
	protected int ptrBegin;

	/**
	 * Index of the next integer to write.
	 */
	protected int ptrEnd;

	/**
	 * Creates a queue.
	 *
	 * @param maxSize
	 *            the number of integers that the queue can hold.
	 */
	public FIFOIntQueue(int maxSize) {
		// The ring has one extra slot. For example, maxSize 4 gives 5 slots, and maxSize 0 gives 1
		// slot, so every offer fails.
		this.buffer = new int[maxSize + 1];
	}

	/**
	 * Adds an integer at the end of the queue, unless it is full.
	 *
	 * @param data
	 *            the integer to add.
	 * @return false if the queue is full, true otherwise.
	 */
	public boolean offer(int data) {
		// The buffer is never replaced, so locking the local copy and locking the field are the
		// same thing.
		int[] buffer = this.buffer;
		synchronized (buffer) {
			int next = (this.ptrEnd + 1) % buffer.length;
			if (next == this.ptrBegin) {
				return false;
			}
			buffer[this.ptrEnd] = data;
			this.ptrEnd = next;
			// Wakes every thread blocked in poll().
			buffer.notifyAll();
			return true;
		}
	}

	/**
	 * Removes the integer at the head of the queue, waiting until there is one.
	 *
	 * @return the integer.
	 * @throws InterruptedException
	 *             if the wait is interrupted.
	 */
	public int poll() throws InterruptedException {
		int[] buffer = this.buffer;
		synchronized (buffer) {
			// The test is a loop, not an if, because another poller may empty the queue first and
			// wait() may wake up with nothing to read.
			while (this.ptrBegin == this.ptrEnd) {
				buffer.wait();
			}
			int data = buffer[this.ptrBegin];
			this.ptrBegin = (this.ptrBegin + 1) % buffer.length;
			return data;
		}
	}
}
