package com.fenreren.microbsp.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemInputPump;
import com.fenreren.pump._int.IntPump;

import ej.error.Message;
import ej.microui.MicroUI;
import ej.microui.MicroUIPump;
import ej.microui.PumpsPool;
import ej.microui.err.MicroUIErrorMessages;
import ej.microui.event.EventGenerator;

/**
 * SystemInputPump class retrieves events from the SystemInputPump natives C code 
 */
public class SystemInputPump extends IntPump implements MicroUIPump {
	
	/** 
	 * the instance of SystemInputPump
	 */
	public static SystemInputPump InputPump;
	
	/** 
	 * the Thread bound to this
	 */
	private final Thread thread;
	
	/**
	 * Constructor of SystemInputPump
	 */
	public SystemInputPump() {
		// Only one instance may exist; a second construction throws while InputPump is set.
		if (InputPump != null)
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), -3));
		// InputPump is set only when native initialization succeeds; the thread is created either
		// way.
		if(NSystemInputPump.initialize()){
			SystemInputPump.InputPump=this;
		}
		this.thread = new Thread(this, "SYSINpmp"); //$NON-NLS-1$
	}
	
	
	@Override
	public void setPriority(int priority) {
		this.thread.setPriority(priority);
	}

	@Override
	public int getPriority() {
		return this.thread.getPriority();
	}

	public void addToSystemPool() {
		PumpsPool.addToSystemPool(this);
	}

	@Override
	public void start() {
		this.thread.start();
	}

	@Override
	public void stop() {
		super.stop();
		// The pump is stopped first, then the native event source is interrupted.
		NSystemInputPump.interrupt();
	}

	@Override
	public boolean isDone() {
		// Also true before start(), because a thread that has not started is not alive.
		return !this.thread.isAlive();
	}

	/**
	 * Dispatches the event to the event generator encoded in its top byte.
	 */
	public final void execute(int event) throws InterruptedException {
		try {
			
			// The top byte selects the generator, e.g. 0x03000012 goes to generator 3; the
			// unsigned shift keeps the index in 0..255.
			EventGenerator converter;
			try {
				converter = EventGenerator.get(event >>> 24);
			} catch (IndexOutOfBoundsException e) {
				// unknown generator: the event is ignored
				return;
			}
			converter.convert(this, event);
			
		} catch (RuntimeException e) {
			MicroUI.MicroUI.errorLog(e);
		}
	}

	@Override
	public int read() throws InterruptedException {
		return NSystemInputPump.getEvent();
	}

	/**
	 * Logs the error.
	 */
	protected void crash(Throwable throwable) {
		MicroUI.MicroUI.errorLog(throwable);
	}
}
