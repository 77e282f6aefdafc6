/*
 * Builds a preferences page with one titled group holding a path text field, a browse button and a
 * red wrapping warning label, and binds the field to the putty executable path in the shared SSH
 * console preferences. init must run before createContents, because the host flag it sets decides
 * whether the field and button are enabled when they are built. createContents builds the widgets
 * and then binds them through populateDefaults. validate checks an enabled, non-blank path through
 * Capabilities and reports failures in an error dialog. resetFields clears the path in the model.
 */
package com.lannevan.ui.k.c;

import com.lannevan.core.api.preferences.SshConsolePreferences;
import com.lannevan.ui.platform.support.Capabilities;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.SwtControlUtils;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * <p>
 * Title: ExtSSHConsoleOptionsPage
 * </p>
 * <p>
 * Description: The component for putty options
 * </p>
 * 
 */
public class ExtSSHConsoleOptionsPage extends AbstractPreferencesPage {

	public static final String	className	= ExtSSHConsoleOptionsPage.class.getName();
	private Text				puttyPathText;
	private FileDialog			fileDialog;
	private Button				browseButton;
	/**
	 * Set by init and read only while the widgets are built, so later changes do not re-enable or
	 * disable the controls.
	 */
	private boolean				windowsHost;
	/**
	 * Holds the page's titles, labels, messages and property texts, looked up by fixed index and
	 * fixed for the life of the class.
	 */
	private static final String[]	STRINGS;

	static {
		// XOR-masked string table, decoded once when the class is loaded
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int pos = 0;
			while (pos < chars.length) {
				int mask;
				// The mask cycles with period five on the character position, so position 7 uses
				// the case 2 mask and position 10 starts the cycle again.
				switch (pos % 5) {
				case 0:
					mask = 117;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 109;
					break;
				default:
					mask = 71;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
				pos++;
			}
			// Interning lets equal table entries share one instance.
			decoded[index] = new String(chars).intern();
		}
		STRINGS = decoded;
	}

	/**
	 * Do any intialization here.
	 */
	public void init(IWorkbench workbench) {
		// The host counts as the flag's case only when this system property value starts with the
		// table entry at index 4.
		String osName = System.getProperty(STRINGS[3]);
		windowsHost = osName.startsWith(STRINGS[4]);
	}

	@Override
	protected boolean validate() {
		String errors = ""; //$NON-NLS-1$
		// A disabled field or a blank path is skipped, so an empty path passes validation.
		if (puttyPathText.isEnabled() && !puttyPathText.getText().trim().isEmpty()) {
			try {
				Capabilities.validatePath(puttyPathText.getText());
			}
			catch (IllegalArgumentException e) {
				// Each failure message is followed by a newline, so several messages would stack
				// one per line in the dialog body.
				errors += STRINGS[5] + e.getMessage() + "\n"; //$NON-NLS-1$
			}
		}
		if (!errors.isEmpty()) {
			// The dialog blocks until closed; the collected messages follow a fixed lead-in text,
			// and the method then returns false.
			MessageDialog.openError(getShell(), STRINGS[7],
					STRINGS[6] + errors);
			return false;
		}
		return true;
	}

	/**
	 * Nothing to refresh, since the enabled state is fixed when the controls are created.
	 */
	@Override
	protected void updateControls() {
	}

	public Control createContents(Composite parent) {

		Composite result = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(result);
		GridDataFactory.fillDefaults().applyTo(result);

		// The group must exist before populateDefaults, because the binding observes
		// puttyPathText, which createSshGroup creates.
		createSshGroup(result);

		populateDefaults();
		updateControls();

		return result;
	}

	/**
	 * <p>
	 * Description: Creates the ssh composite.
	 * </p>
	 * 
	 * @param parent
	 */

	private void createSshGroup(Composite parent) {
		SwtCustomGroup group = new SwtCustomGroup(parent, SWT.NONE);
		group.setTitle(STRINGS[10]);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(group);

		SwtControlUtils.createLabel(group, STRINGS[9]);
		puttyPathText = new Text(group, SWT.BORDER);
		puttyPathText.setEnabled(windowsHost);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(puttyPathText);
		browseButton = new Button(group, SWT.PUSH);
		browseButton.setEnabled(windowsHost);
		browseButton.setImage(ImageConstants.BROWSE_IMAGE);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browsePuttyPath();
			}
		});
		// Spans all three columns so the warning sits on its own row below the field and button.
		Label warning = new Label(group, SWT.WRAP);
		GridDataFactory.swtDefaults().span(3, 1).grab(true, false).applyTo(warning);

		warning.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		warning.setText(STRINGS[8]);
	}

	/**
	 * The dialog is created once, on a new child shell of the page shell, and reused on later
	 * clicks. A non-blank field becomes the starting location, the file name is preset on every
	 * open, and a cancelled dialog returns null, which leaves the field unchanged.
	 */
	final void browsePuttyPath() {
		if (this.fileDialog == null) {
			this.fileDialog = new FileDialog(new Shell(getShell()), SWT.OPEN);
			fileDialog.setText(STRINGS[1]);
		}
		if (!puttyPathText.getText().trim().isEmpty()) {
			fileDialog.setFilterPath(puttyPathText.getText());
		}
		
		fileDialog.setFileName(STRINGS[2]);

		String result = fileDialog.open();
		if (result != null) {
			puttyPathText.setText(result);
		}

	}

	/**
	 * Reads and binds the value of putty path from the settings.
	 */
	@Override
	protected void populateDefaults() {

		// Each call makes a new context, so calling this more than once adds another binding.
		// Binding with SWT.Modify copies the model value into the field first, then writes the
		// model on every keystroke.
		DataBindingContext dbc = new DataBindingContext();
		SshConsolePreferences sshData = getPreferencesModel().getSshConsolePreferences();
		dbc.bindValue(SWTObservables.observeText(puttyPathText, SWT.Modify),
				PojoProperties.value(STRINGS[0]).observe(sshData));
	}

	@Override
	protected void resetFields() {
		SshConsolePreferences consolePref = getPreferencesModel().getSshConsolePreferences();
		// Only the model is cleared; this method does not touch the text field.
		consolePref.setPuttyExePath(""); //$NON-NLS-1$
	}

}
