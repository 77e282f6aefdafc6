package com.lannevan.ui.m.b.a;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.terminal.control.model.core.CellRange;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Joins a terminal control to a {@link PseudoTerminal}: opens the session, reads its output through an
 * {@link OutputStreamMonitor} and passes size changes on.
 */
public class TerminalAdapter implements IAdaptable {
	private static final int ROWS = 24;
	private static final int COLUMNS = 80;

	private final ShellDataSource dataSource;
	private PseudoTerminal terminal;
	private volatile OutputStreamMonitor monitor;

	public TerminalAdapter(ShellDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** The screen size a console starts with, before its widget is laid out. */
	public static CellRange createDimensions(ShellDataSource dataSource) {
		return new CellRange(ROWS, COLUMNS);
	}

	public synchronized void connect(ContentListener content, OutputListener closed) throws IOException {
		PseudoTerminal pty = new PseudoTerminal(dataSource);
		pty.connect();
		String encoding = dataSource.getTerminalEncoding() == null ? "UTF-8" : dataSource.getTerminalEncoding();
		OutputStreamMonitor reader = new OutputStreamMonitor(pty.getInput(), encoding);
		reader.addListener(content);
		// the monitor of an earlier session may end after a reconnect: only the current one counts
		reader.addListener(() -> {
			if (monitor == reader) {
				closed.outputClosed();
			}
		});
		terminal = pty;
		monitor = reader;
		reader.start();
	}

	public synchronized void disconnect() {
		if (monitor != null) {
			monitor.stop();
		}
		if (terminal != null) {
			terminal.disconnect();
		}
	}

	public synchronized OutputStream getOutput() {
		return terminal == null ? null : terminal.getOutput();
	}

	public synchronized void resize(int columns, int rows, int width, int height) {
		if (terminal != null) {
			terminal.resize(columns, rows, width, height);
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
