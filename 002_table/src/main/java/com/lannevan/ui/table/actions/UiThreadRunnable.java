/*
 * Progress runnable that hands its work to the UI thread with syncExec, so run blocks until
 * execute finishes there.
 */
package com.lannevan.ui.table.actions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public abstract class UiThreadRunnable implements IRunnableWithProgress {

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		runOnUiThread(monitor);
	}

	private void runOnUiThread(IProgressMonitor monitor) {
		// Execute declares no checked exceptions, so none reach run from here.
		Display.getDefault().syncExec(() -> execute(monitor));
	}

	/**
	 * Execute this method in the UI thread.
	 * 
	 * @param monitor
	 */
	public abstract void execute(IProgressMonitor monitor);

}
