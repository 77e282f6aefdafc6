package com.lannevan.ui.application.h;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The table progress shown in the status bar of a window. */
public class TableProgressCompositeTest {

	@Test
	public void aSubtaskReportedAfterTheWindowClosedIsIgnored() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout());
		Composite statusBar = new Composite(shell, SWT.NONE);
		statusBar.setLayout(new GridLayout());
		TableProgressComposite progress = new TableProgressComposite();
		progress.createControl(statusBar);
		IProgressMonitor monitor = progress.getMonitor();

		shell.dispose();
		monitor.subTask("reading");

		while (display.readAndDispatch()) {
			// runs the monitor's update, which must not touch the disposed label
		}
	}
}
