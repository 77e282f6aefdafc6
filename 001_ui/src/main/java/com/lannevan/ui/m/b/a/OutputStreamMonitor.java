package com.lannevan.ui.m.b.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Reads an InputStream on a background thread and passes its content to the
 * registered listeners.
 */
public class OutputStreamMonitor extends AbstractStreamMonitor {

	private final static Logger log = Logger.getLogger(OutputStreamMonitor.class);

	private static final boolean verbose = false;
	private final Reader reader;
	private boolean capturing = true;
	private final StringBuilder buffer = new StringBuilder();
	private Thread thread;
	private static final int BUFFER_SIZE = 8192;
	private volatile boolean stopped = false;
	private long lastFlushTime;

	/**
	 * Creates an output stream monitor.
	 *
	 * @param is       the input stream being monitored
	 * @param encoding the encoding hint
	 */
	public OutputStreamMonitor(InputStream is, String encoding) {
		super();
		try {
			reader = new BufferedReader(new InputStreamReader(is, encoding), BUFFER_SIZE);
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding makes the constructor throw an unchecked exception.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	protected void close() {
		// Waits until the reader thread leaves readLoop. Interruption is ignored, and listeners
		// are only cleared if start ran.
		if (thread != null) {
			Thread t = thread;
			thread = null;
			try {
				t.join();
			} catch (InterruptedException e) {
			}
			listeners.clear();
		}
	}

	private void publish(String content) {
		newNotifier().dispatch(content);
	}

	/**
	 * Return any text that may have been read. If no text has been read an empty string is returned.
	 */
	public synchronized String getOutput() {
		return buffer.toString();
	}

	/**
	 * Continously read and publish the stream input. This method doesn't return until end of stream is detected,
	 * the monitor is stopped or an error occurs.
	 */
	private void readLoop() {

		lastFlushTime = System.currentTimeMillis();
		char[] buf = new char[BUFFER_SIZE];

		int len = 0;
		try {
			while (len >= 0) {
				if (stopped) {
					break;
				}
				try {
					len = reader.read(buf);
					if (len > 0) {
						// Holding the lock makes appending and publishing happen in read order,
						// and getOutput never sees half a chunk. Listeners run while this lock is
						// held.
						synchronized (this) {
							String content = new String(buf, 0, len);
							if (isCapturing()) {
								buffer.append(content);
							}
							publish(content);
						}
					}
				} catch (IOException e) {
					if (!stopped) {
						log.error(e.getMessage(), e);
					}
					break;
				} catch (NullPointerException e) {
					if (stopped) {
						return;
					} else if (thread != null) {
						log.error(e.getMessage(), e);
					}
					return;
				}
				long now = System.currentTimeMillis();
				// yield briefly at most once a second
				if (now - lastFlushTime > 1000) {
					lastFlushTime = now;
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						// ignore
					}
				}
			}
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				log.debug(e);
			}
		}
		// Reached only at end of stream, after stop or after a read error. The null pointer path
		// returns early and skips streamClosed.
		thread = null;
		streamClosed();
	}

	@Override
	protected void stop() {
		// Checked only between reads, so a blocked read still finishes first.
		stopped = true;
	}

	@Override
	protected void start() {
		if (thread == null) {
			// A daemon thread, so it never keeps the JVM alive.
			thread = new Thread(this::readLoop, getClass().getSimpleName());
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	public synchronized boolean isCapturing() {
		return capturing;
	}

	private ContentNotifier newNotifier() {
		return new ContentNotifier();
	}

	/**
	 * Holds the current listener and content in fields, so each dispatch gets a fresh instance.
	 * SafeRunner routes a listener's exception to handleException and continues with the next
	 * listener.
	 */
	class ContentNotifier implements ISafeRunnable {
		private ContentListener listener;
		private String content;

		@Override
		public void handleException(Throwable e) {
			log.error(e.getMessage(), e);
		}

		@Override
		public void run() throws Exception {
			listener.onContent(content);
		}

		public void dispatch(String content) {
			if (content == null) {
				return;
			}
			this.content = content;
			for (Object candidate : listeners.getListeners()) {
				if (candidate instanceof ContentListener) {
					listener = (ContentListener) candidate;
					SafeRunner.run(this);
				}
			}
			listener = null;
			this.content = null;
		}
	}

}
