/*
 * Validating dialog that hosts a FileSelectorComposite for choosing data paths, optionally for a
 * given profile. The constructor builds a LocationSelectionModel, a DataSourceRegistry seeded with
 * the local data source, and a SelectionModel over that registry. createCustomArea passes all of
 * them to the composite and registers it for validation. Pressing OK copies the composite's
 * selection into the field that getSelection returns, and disposing the toolkit also disposes the
 * registry.
 */
package com.lannevan.ui.lastaccess.popup;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.b.n.a.ValidationDialog;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.c.e.b.LocationSelectionModel;
import com.lannevan.ui.c.e.c.a.a.FileSelectorComposite;
import com.lannevan.ui.c.f.b.ProfilesModel;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class FileSelectorDialog extends ValidationDialog {
	private static final Logger logger = Logger.getLogger(FileSelectorDialog.class);
	private static final String[] TEXTS;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "" };
		TEXTS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			// Each entry is decoded once, so TEXTS keeps the same order and length as the encoded
			// array.
			TEXTS[index] = decode(encoded[index]);
		}
	}

	private final DataProfile profile;
	private final ProfilesModel profilesModel;
	private final SelectionModel sourceController;
	private final DataSourceRegistry sourceProvider;
	private final LocationSelectionModel selectionModel;
	private FileSelectorComposite fileSelector;
	private List<DataPath> selection;


	public FileSelectorDialog(Shell shell, DataProfile profile) {
		this(shell, profile, null);
	}

	public FileSelectorDialog(Shell shell, DataProfile profile, ProfilesModel profilesModel) {
		super(shell);
		this.profile = profile;
		this.profilesModel = profilesModel;
		selectionModel = new LocationSelectionModel();
		sourceProvider = new DataSourceRegistry(Optional.of(LocalDataSource.getInstance()));
		sourceController = new SelectionModel(sourceProvider);
		setShellStyle(super.getShellStyle() | SWT.MAX | SWT.RESIZE);
	}

	// The dialog texts are stored XOR-encoded and decoded once when the class loads.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int position = 0; position < chars.length; position++) {
			// Each character is XORed with the key for its position, and the key pattern repeats
			// every five characters through keyAt. The result is interned.
			chars[position] = (char) (chars[position] ^ keyAt(position));
		}
		return new String(chars).intern();
	}

	private static int keyAt(int position) {
		switch (position % 5) {
			case 0:
				return 41;
			case 1:
				return 40;
			case 2:
				return 4;
			case 3:
				return 86;
			default:
				return 46;
		}
	}

	@Override
	protected void createCustomArea(Composite parent) {
		String title;
		String message;
		// Three cases pick the texts: no profile or an unnamed profile, a temporary profile, or a
		// named profile whose name is placed inside the title.
		if (profile == null || profile.getName().length() == 0) {
			title = TEXTS[6];
			message = TEXTS[4];
		} else {
			if (profile.isTemporary()) {
				title = TEXTS[7];
			} else {
				title = TEXTS[3] + profile.getName() + "";
			}
			message = TEXTS[2];
		}
		setShellText(TEXTS[5]);
		setTitle(title);
		setMessage(message);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		fileSelector = new FileSelectorComposite(parent, getToolkit(), selectionModel, profile, profilesModel,
				sourceProvider, sourceController, true);
		addValidatable(fileSelector);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// An extra check button is added next to the standard buttons, and its state is bound both
		// ways to the model's ready flag. The parent's layout is cast to GridLayout, and its
		// column count is raised by one so the button gets its own cell.
		Button okButton = new Button(parent, SWT.CHECK);
		okButton.setText(TEXTS[0]);
		GridLayout gridLayout = (GridLayout) parent.getLayout();
		gridLayout.numColumns++;
		gridLayout.makeColumnsEqualWidth = false;
		new DataBindingContext().bindValue(SWTObservables.observeSelection(okButton), selectionModel.readyValue());
		super.createButtonsForButtonBar(parent);
	}

	@Override
	public int open() {
		// Cleared on every open, because only okPressed sets it again. A cancelled dialog
		// therefore leaves getSelection null instead of returning an earlier choice.
		selection = null;
		try {
			return super.open();
		} catch (NullPointerException e) {
			// On macOS a NullPointerException from opening is logged and reported as OK. On other
			// systems it is rethrown.
			if (SystemUtils.IS_OS_MAC) {
				logger.warn(TEXTS[1]);
				return Window.OK;
			}
			throw e;
		}
	}

	@Override
	protected void okPressed() {
		selection = fileSelector.collectSelection();
		super.okPressed();
	}

	public List<DataPath> getSelection() {
		return selection;
	}

	@Override
	public void disposeToolkit() {
		// The registry built in the constructor is disposed before the toolkit itself.
		sourceProvider.dispose();
		super.disposeToolkit();
	}
}
