/*
 * Wraps a shell session opened through the ShellFactory taken from the application registry, and
 * exposes its input and output streams and passes size changes to it. connect must run first:
 * until then the stream getters return null and resize does nothing. After connecting, a timer
 * sends an ignore message every two seconds and cancels itself once the session reports it is no
 * longer connected.
 */
package com.lannevan.ui.m.b.a;

import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.session.ShellSession;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Terminal connection backed by a shell session.
 */
public class PseudoTerminal {
	private final ShellDataSource dataSource;
	private final List<OutputListener> listeners = new ArrayList<>();
	private ShellSession session;
	private boolean connected = false;
	private InputStream input;
	private OutputStream output;
	private Timer timer;

	private int columns;
	private int rows;
	private int width;
	private int height;
	/**
	 * Passed to openSession as the session timeout.
	 */
	private static final int TIMEOUT_MS = 5000;

	PseudoTerminal(ShellDataSource dataSource) throws IOException {
		this.dataSource = dataSource;
	}

	void connect() throws IOException {
		ShellFactory shellProvider = ApplicationRegistry.getBean(ShellFactory.class);
		try {
			// connected and the streams are set only after openSession returns; if it throws, the
			// IOException is rethrown, the fields stay unset and disconnect does nothing.
			session = shellProvider.openSession(dataSource,TIMEOUT_MS,new CancellationToken());
			connected = true;
			input = session.getInputStream();
			output = session.getOutputStream();
			timer = new Timer();
			// First run after 2000 ms and then every 2000 ms; the task cancels this timer itself
			// once the session drops.
			timer.scheduleAtFixedRate(new SendIgnoreTimerTask(), 2000, 2000);
		} catch (IOException e) {
			throw e;
		}
	}

	void addListener(OutputListener listener) {
		listeners.add(listener);
	}

	void resize(int columns, int rows, int width, int height) {
		if (session != null) {
			// Only changes reach the session, so calling twice with the same four values sends one
			// resize; the fields start at zero, so a first call with all zeros is not sent.
			if (columns != this.columns || rows != this.rows || width != this.width || height != this.height) {
				session.resize(columns, rows, width, height);
				this.columns = columns;
				this.rows = rows;
				this.width = width;
				this.height = height;
			}
		}
	}

	synchronized void disconnect() {
		// Clearing the flag first makes a second call do nothing, so the session is closed at most
		// once.
		if (connected) {
			connected = false;
			session.close();
		}
	}

	InputStream getInput() {
		return input;
	}

	OutputStream getOutput() {
		return output;
	}

	/**
	 * Sends an ignore message every two seconds while the session is connected
	 */
	private class SendIgnoreTimerTask extends TimerTask {
		@Override
		public void run() {
			if (session.isConnected()) {
				session.sendIgnore();
			} else {
				timer.cancel();
			}
		}
	}
}
