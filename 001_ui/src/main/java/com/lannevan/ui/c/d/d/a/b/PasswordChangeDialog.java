/*
 * A dialog with a user name field and a password field for a list of hosts. The user name field is
 * prefilled when all the hosts share one. On OK, both values are passed to the owning
 * DataSourceActions together with the list of hosts, and then the dialog closes. addField and
 * sharedUsername are package-visible so that the key dialog can reuse them.
 */
package com.lannevan.ui.c.d.d.a.b;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.datasource.actions.DataSourceActions;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Sets one user name and password on all the given hosts that log in with a password.
 */
public class PasswordChangeDialog extends Dialog {

	private final List<ShellDataSource> sources;
	private final DataSourceActions owner;
	private Text usernameText;
	private Text passwordText;

	public PasswordChangeDialog(Shell parentShell, List<ShellDataSource> sources, DataSourceActions owner) {
		super(parentShell);
		this.sources = sources;
		this.owner = owner;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title shows how many hosts were passed in.
		shell.setText("Change the login of " + sources.size() + " host(s)");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(area);
		// Rows are a label cell followed by a text cell, which matches the two-column grid.
		usernameText = addField(area, "User name:", SWT.BORDER);
		usernameText.setText(sharedUsername(sources));
		passwordText = addField(area, "Password:", SWT.BORDER | SWT.PASSWORD);
		return area;
	}

	static Text addField(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, style);
		// The field takes the spare width of its column and asks for 220 pixels of width by
		// default.
		GridDataFactory.fillDefaults().grab(true, false).hint(220, SWT.DEFAULT).applyTo(text);
		return text;
	}

	/** The user name of the hosts when they all have the same one, else empty. */
	static String sharedUsername(List<ShellDataSource> sources) {
		// Counts the distinct user names. For ["root", "root"] the count is 1 and the result is
		// "root". For ["root", "admin"] the result is "". For an empty list the count is 0, so
		// get(0) is never reached.
		return sources.stream().map(source -> source.getAuthenticator().getUsername()).distinct().count() == 1
				? sources.get(0).getAuthenticator().getUsername() : "";
	}

	@Override
	protected void okPressed() {
		// The user name is trimmed but the password is not, so spaces around the password are
		// kept. The owner is called before super.okPressed() closes the dialog.
		owner.setPasswordCredentials(sources, usernameText.getText().trim(), passwordText.getText());
		super.okPressed();
	}
}
