/*
 * Base for progress runnables whose work lives in doWork. A task either runs doWork at once inside
 * configure with a NullProgressMonitor, or defers it until run is called with a real monitor.
 * Subclasses that must set fields first use the no-argument constructor and call configure
 * themselves.
 */
package com.lannevan.ui.table.actions;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public abstract class AbstractProgressTask implements IRunnableWithProgress {

	private static final Logger log = Logger.getLogger(AbstractProgressTask.class);
	/**
	 * True when doWork waits for run; only configure sets it, so if configure is never called run
	 * does nothing.
	 */
	private boolean deferred;

	protected AbstractProgressTask(boolean defer) {
		configure(defer);
	}

	protected AbstractProgressTask() {
	}

	protected void configure(boolean defer) {
		this.deferred = defer;
		if (!deferred) {
			try {
				doWork(new NullProgressMonitor());
			} catch (InvocationTargetException | InterruptedException e) {
				// Immediate work has no caller to throw to, so failures are only logged.
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			if (deferred) {
				doWork(monitor);
			}
		} catch (InvocationTargetException e) {
			throw e;
		}
	}

	protected abstract void doWork(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

}
