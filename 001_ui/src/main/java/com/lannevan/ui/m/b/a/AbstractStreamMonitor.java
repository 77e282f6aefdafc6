package com.lannevan.ui.m.b.a;

import org.eclipse.core.runtime.ListenerList;

/**
 * Base of the monitors that read a stream on their own thread: content goes to the ContentListeners, the end of
 * the stream to the OutputListeners.
 */
public abstract class AbstractStreamMonitor {
	protected final ListenerList<Object> listeners = new ListenerList<>();

	public void addListener(ContentListener listener) {
		listeners.add(listener);
	}

	public void addListener(OutputListener listener) {
		listeners.add(listener);
	}

	protected abstract void start();

	protected abstract void stop();

	protected abstract void close();

	protected void streamClosed() {
		for (Object candidate : listeners.getListeners()) {
			if (candidate instanceof OutputListener) {
				((OutputListener) candidate).outputClosed();
			}
		}
	}
}
