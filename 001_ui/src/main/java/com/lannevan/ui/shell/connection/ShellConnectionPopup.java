/*
 * Shows a modal popup where the user enters shell connection details, and on success starts file
 * discovery on the connected source. fillDialogArea puts a ShellConnectionFormComponent, bound to
 * a ShellHostFormModel, inside a titled group. A listener turns the form's signals into popup
 * behaviour: enabling or disabling OK, showing the loader and closing the popup. The shell height
 * is recorded each time the shell is activated and reapplied whenever the model changes. Pressing
 * OK hands connecting to the form component, whose success callback starts discovery.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.operation.callback.Consumer;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.labels.FileSystemPaths;
import com.lannevan.ui.dialogs.optional.loading.LoaderAnimation;
import com.lannevan.ui.popup.Popup;
import com.lannevan.ui.callback.Listener2;
import com.lannevan.ui.c.e.c.a.a.FileDiscovery;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ShellConnectionPopup extends Popup {

	/**
	 * Index 0 is the group title with no data source, 1 is the title with one, and 2 is the loader
	 * text; each is turned into its value in the static block and interned.
	 */
	private static final String[] labels;

	// Decodes the XOR-masked strings.
	static {
		String[] encoded = {"", "", ""};
		labels = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int mask;
				// The mask cycles through five values by character position; for example, position
				// 7 gives 7 % 5 = 2 and so is XORed with 30.
				switch (position % 5) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 5;
					break;
				default:
					mask = 28;
					break;
				}
				chars[position] = (char) (chars[position] ^ mask);
			}
			labels[index] = new String(chars).intern();
		}
	}

	/**
	 * Null when no data source was given or it is not a ShellDataSource; null selects the first
	 * title and skips filling the form.
	 */
	private final ShellDataSource dataSource;

	private final FileDiscovery fileDiscovery;

	/**
	 * Controls widget responsible for setup shell connection.
	 */
	private ShellConnectionFormComponent formComponent;

	/**
	 * Remembered dialog height, applied when the password method is not selected.
	 */
	int dialogHeight;

	private Group group;

	private Composite loaderContainer;

	private Button okButton;

	ShellHostFormModel formModel;

	private GridData gridData;

	/**
	 * Passed to the form model in fillDialogArea; it is empty unless the host-taking constructor
	 * supplied one.
	 */
	private Optional<String> presetHost;

	/**
	 * Delegates with a null data source, so this popup is always in new-connection mode; the
	 * preset host then replaces the empty one set by the other constructor.
	 */
	public ShellConnectionPopup(Control control, FileDiscovery fileDiscovery, Optional<String> presetHost) {
		this(control, null, fileDiscovery);
		this.presetHost = presetHost;
	}

	public ShellConnectionPopup(Control control, DataSource dataSource, FileDiscovery fileDiscovery) {
		super(control, false);
		// instanceof is false for null, so a null source and a source of another type both end up
		// as null.
		this.dataSource = dataSource instanceof ShellDataSource ? (ShellDataSource) dataSource : null;
		this.presetHost = Optional.empty();
		this.fileDiscovery = fileDiscovery;
		setCloseWithParent(false);
		// open() blocks until the popup closes, and the popup does not close along with its
		// parent.
		setBlockOnOpen(true);
	}

	@Override
	protected void fillDialogArea(final Composite composite) {
		boolean isStrict = DirectoriesSelectorComponent.strictMode;
		// The parent's GridData is kept so that updateHeightHint can later change its heightHint;
		// the cast expects the parent to use a GridData.
		gridData = (GridData) composite.getParent().getLayoutData();
		group = new Group(composite, SWT.NONE);
		group.setText(dataSource == null ? labels[0] : labels[1]);
		group.setBackgroundMode(SWT.INHERIT_DEFAULT);
		formModel = new ShellHostFormModel(presetHost);
		formComponent = ShellConnectionFormComponent.create(group, formModel, ConnectionOptions.createEnabled());
		formComponent.setBusyCallback(new ShellConnectionFormCompleteListener());
		// Clears the busy callback when the area is disposed, so the form component stops calling
		// into this popup's listener.
		composite.addDisposeListener(e -> formComponent.clearBusyCallback());
		formComponent.initialize();
		adjustMargins();

		// An existing shell source is loaded into the form only after initialize() has run.
		if (dataSource != null) {
			formComponent.setDataSource(dataSource);
		}

		// Every model change recomputes the height hint and repacks the shell.
		formModel.addChangeListener(changeEvent -> updateHeightHint());
		attachShellListener(composite);
		if (AbstractItemModel.equalityToggle) {
			DirectoriesSelectorComponent.strictMode = !isStrict;
		}
	}

	private void attachShellListener(final Composite composite) {
		getShell().addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				// For example, a composite 300 pixels high with a 40-pixel button bar gives 340
				// when the password method is selected, and 300 otherwise.
				dialogHeight = composite.getParent().getSize().y;

				if (formModel.isPwdMethod()) {
					dialogHeight += getButtonBar().getSize().y;
				}
			}
		});
	}

	private void adjustMargins() {
		GridLayout grid = (GridLayout) group.getLayout();
		grid.marginTop = 12;
		grid.marginBottom = 0;
	}

	/**
	 * With the password method the hint is SWT.DEFAULT, so the layout picks the natural height;
	 * otherwise the height remembered on activation is kept, then pack() resizes the shell.
	 */
	private void updateHeightHint() {
		//@formatter:off
		gridData.heightHint = formModel.isPwdMethod() ?
				SWT.DEFAULT :
				dialogHeight;
		//@formatter:on
		getShell().pack();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);
		// The loader is created before the buttons, so it sits ahead of OK and Cancel in the
		// button bar; it starts hidden.
		createLoader(parent);
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK stays disabled until the form listener's reset() enables it.
		okButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	private void createLoader(final Composite parent) {
		loaderContainer = new Composite(parent, SWT.NONE);
		loaderContainer.setVisible(false);
		// Two columns put the animation and its text label side by side.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(loaderContainer);
		new LoaderAnimation(loaderContainer, true, SWT.NONE);
		new Label(loaderContainer, SWT.NONE).setText(labels[2]);
	}

	@Override
	protected void okPressed() {
		Consumer<DataSource> successCallback = new Consumer<DataSource>() {

			@Override
			public void accept(DataSource dataSource) {
				// The connected source passed to the callback is resolved through FileSystemPaths,
				// and discovery starts on the result.
				fileDiscovery.start(FileSystemPaths.resolve(dataSource, ""));
			}
		};
		formComponent.connect(successCallback);
	}

	/**
	 * Maps form signals onto the popup: reset enables OK, onMessage disables it, setBusy(true)
	 * closes the popup, and setEnabled shows or hides the loader. okButton is null-checked because
	 * it stays null until createButtonsForButtonBar runs.
	 */
	private class ShellConnectionFormCompleteListener implements Listener2 {

		@Override
		public void reset() {
			if (okButton != null) {
				okButton.setEnabled(true);
			}
		}

		@Override
		public void onMessage(String messageString) {
			if (okButton != null) {
				okButton.setEnabled(false);
			}
		}

		@Override
		public void setBusy(boolean isBusy) {
			if (isBusy) {
				close();
			}
		}

		@Override
		public void setEnabled(boolean enabled) {
			loaderContainer.setVisible(enabled);
		}
	}
}
