package com.lannevan.ui.f.d;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.desktop.ManageViewsController;
import com.lannevan.ui.f.c.ManageViewsModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that lists the saved desktop views so the user can rename or remove them.
 */
public class ShellDialog extends Dialog {

	private ManageViewsComponent component;

	public ShellDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		ManageViewsController controller = ApplicationRegistry.getBean(ManageViewsController.class);
		component = ManageViewsComponent.create(area, new ManageViewsModel(controller));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	public boolean close() {
		if (component != null) {
			component.dispose();
			component = null;
		}
		return super.close();
	}
}
