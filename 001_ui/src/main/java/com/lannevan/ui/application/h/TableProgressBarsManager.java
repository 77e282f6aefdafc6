/*
 * Keeps one table progress composite per shell in a process-wide singleton, so code holding only a
 * shell can find that shell's progress display. Registering hooks a dispose listener on the shell
 * that drops its entry when the shell is disposed.
 */
package com.lannevan.ui.application.h;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

public class TableProgressBarsManager
{

private static TableProgressBarsManager instance = new TableProgressBarsManager();
private final Map<Shell, TableProgressComposite> compositesByShell = new HashMap<Shell, TableProgressComposite>();

private final DisposeListener disposeListener = new DisposeListener()
{
	@Override
	public void widgetDisposed( DisposeEvent e )
	{
		Shell shell = (Shell) e.widget;
		compositesByShell.remove(shell);
	}
};


public static TableProgressBarsManager getInstance()
{
	return instance;
}


/**
 * Protected, yet getInstance always returns the single instance created when the class loads.
 */
protected TableProgressBarsManager()
{
}


public void register( TableProgressComposite composite )
{
	Shell shell = composite.getShell();
	shell.addDisposeListener(disposeListener);
	// A second register for the same shell replaces the earlier composite.
	compositesByShell.put(shell, composite);
}


/**
 * Returns null for shells never registered or already disposed; getProgressComposite and forShell
 * perform this same lookup.
 */
public TableProgressComposite getComposite( Shell shell )
{
	return compositesByShell.get(shell);
}


public TableProgressComposite getProgressComposite( Shell shell )
{
	return getComposite(shell);
}


public TableProgressComposite forShell( Shell shell )
{
	return getComposite(shell);
}

}
