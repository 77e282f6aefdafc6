package com.lannevan.ui.b.o.e;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Tooltip whose contents are built into a composite of the tooltip shell (by default the text and image label of the
 * {@link DefaultToolTip}). It tells a listener when it hides.
 */
public class SwtCustomToolTip extends DefaultToolTip {

	/** Told when the tooltip has been hidden. */
	public interface TooltipHideListener {
		void handleEvent(Event event);
	}

	private final Control control;
	private TooltipHideListener hideListener;
	private Shell shell;

	protected SwtCustomToolTip(Control control, int style, boolean manualActivation) {
		super(control, style, manualActivation);
		this.control = control;
	}

	/** Shows the tooltip; its shell exists from now on, though it stays invisible for the popup delay. */
	@Override
	public void show(Point location) {
		List<Shell> before = Arrays.asList(control.getShell().getShells());
		super.show(location);
		for (Shell child : control.getShell().getShells()) {
			if (!before.contains(child)) {
				shell = child;
			}
		}
	}

	/**
	 * Fills the contents of the tooltip.
	 * 
	 * @param event
	 *            the event that shows the tooltip
	 * @param composite
	 *            the composite inside the tooltip shell to fill
	 * @return the filled composite
	 */
	protected Composite createContents(Event event, Composite composite) {
		super.createToolTipContentArea(event, composite);
		return composite;
	}

	@Override
	protected final Composite createToolTipContentArea(Event event, Composite parent) {
		shell = parent.getShell();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		return createContents(event, composite);
	}

	@Override
	protected void afterHideToolTip(Event event) {
		super.afterHideToolTip(event);
		if (hideListener != null) {
			hideListener.handleEvent(event);
		}
	}

	public void setHideListener(TooltipHideListener hideListener) {
		this.hideListener = hideListener;
	}

	/** @return the shell of the tooltip while it is open, else null */
	public Shell getShell() {
		return shell != null && !shell.isDisposed() ? shell : null;
	}

	/** @return a listener for the disposal of the contents: the tooltip forgets its shell */
	protected Listener getDisposeListener() {
		return event -> shell = null;
	}
}
