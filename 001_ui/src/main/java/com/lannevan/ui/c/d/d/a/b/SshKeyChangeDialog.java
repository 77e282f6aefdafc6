/*
 * A dialog with a user name field, a private key file field with a file chooser, and a passphrase
 * field for a list of hosts. It reuses the field builder and the shared user name logic of the
 * password dialog. On OK, the three values are passed to the owning DataSourceActions together
 * with the hosts, and then the dialog closes.
 */
package com.lannevan.ui.c.d.d.a.b;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.datasource.actions.DataSourceActions;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Sets one user name, private key file and key passphrase on all the given hosts that log in with a key.
 */
public class SshKeyChangeDialog extends Dialog {

	private final List<ShellDataSource> sources;
	private final DataSourceActions owner;
	private Text usernameText;
	private Text keyText;
	private Text keyPasswordText;

	public SshKeyChangeDialog(Shell parentShell, List<ShellDataSource> sources, DataSourceActions owner) {
		super(parentShell);
		this.sources = sources;
		this.owner = owner;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Change the key of " + sources.size() + " host(s)");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 3;
		usernameText = PasswordChangeDialog.addField(area, "User name:", SWT.BORDER);
		usernameText.setText(PasswordChangeDialog.sharedUsername(sources));
		// Fills the third cell of the user name row, so the key file row starts in the first
		// column.
		new Label(area, SWT.NONE);
		keyText = PasswordChangeDialog.addField(area, "Private key file:", SWT.BORDER);
		Button browse = new Button(area, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The file dialog returns null when it is cancelled, and then the key field keeps
				// its text.
				String file = new FileDialog(getShell(), SWT.OPEN).open();
				if (file != null) {
					keyText.setText(file);
				}
			}
		});
		keyPasswordText = PasswordChangeDialog.addField(area, "Key passphrase:", SWT.BORDER | SWT.PASSWORD);
		return area;
	}

	@Override
	protected void okPressed() {
		// The user name and key path are trimmed, while the passphrase is passed exactly as typed.
		owner.setKeyCredentials(sources, usernameText.getText().trim(), keyText.getText().trim(),
				keyPasswordText.getText());
		super.okPressed();
	}
}
