/*
 * Serves as the shared base for workbench preference pages that all edit one user preferences
 * model obtained from a controller in the application registry. Subclasses supply validation,
 * control refresh, default population and field reset, and the base wires these into the JFace
 * page life cycle. OK validates every top-level sibling page of the workbench dialog before saving
 * and resetting defaults, while Apply and leaving a page validate only the current page before
 * saving. Helpers trim text fields on focus loss and check a date pattern, reporting problems in
 * error dialogs whose texts are restored when the class loads.
 */
package com.lannevan.ui.k.c;

import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceDialog;

/**
 * 
 * An abstract class used as super class for preference pages and adjusts
 * standard behavior for requirements
 * 
 */
public abstract class AbstractPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Resolved once per page instance at construction; the model field below reads from it right
	 * after, so the order of these two fields matters.
	 */
	private final UserPreferencesController preferencesController = ApplicationRegistry.getBean(UserPreferencesController.class);

	/**
	 * Every subclass edits and saves this same model reference, fetched once at construction.
	 */
	private final UserPreferencesModel preferencesModel = preferencesController.getPreferences();

	public static boolean validationDisabled = false;

	public static boolean debug = false;

	private static final String[] TEXTS = { decode(""), decode(""), decode(""), decode("") };

	/**
	 * Restores a text stored XOR-encoded.
	 */
	private static String decode(final String encoded) {
		// Each character is XORed with a key chosen by its index modulo 5, so the key sequence
		// repeats every five characters, and applying the routine twice restores the input.
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 84;
				break;
			default:
				key = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned so equal decoded texts share one instance.
		return new String(chars).intern();
	}

	/**
	 * 
	 * @return the model used and reset by the controller
	 */
	public UserPreferencesModel getPreferencesModel() {
		return preferencesModel;
	}

	/**
	 * Validate all fields and return false if something is wrong
	 * 
	 * @return true if all fields contain expected values
	 */
	protected abstract boolean validate();

	/**
	 * Update the state of all related controls
	 */
	protected abstract void updateControls();

	/**
	 * Fill all fields with default values
	 */
	protected abstract void populateDefaults();

	/**
	 * Persist the model by use of the controller
	 * 
	 */
	private void persistPreferences() {
		preferencesController.save(preferencesModel);
	}

	@Override
	public synchronized boolean performOk() {
		// Checks all collected pages, not just this one, before saving; returning false keeps the
		// dialog open.
		if (validateAllPages()) {
			persistPreferences();
			preferencesController.resetDefaults();

			return true;
		}

		return false;
	}

	@Override
	protected void performApply() {
		// Unlike OK, only this page is validated; after saving, controls are refreshed so the page
		// reflects the stored state.
		if (validate()) {
			persistPreferences();
			preferencesController.resetDefaults();
			updateControls();
		}
	}

	@Override
	public boolean performCancel() {
		preferencesController.persist();
		updateControls();

		return super.performCancel();
	}

	@Override
	protected void performDefaults() {
		// Order matters: fields are cleared first, then filled with defaults, then dependent
		// controls are updated to match.
		resetFields();
		populateDefaults();
		updateControls();
		super.performDefaults();
	}

	/**
	 * Resets the fields of this page.
	 */
	protected abstract void resetFields();

	@Override
	public boolean okToLeave() {
		// Validate and persist also with switch between pages
		if (validate()) {
			persistPreferences();
			// Returning false instead keeps the user on the invalid page.
			return super.okToLeave();
		}

		return false;
	}

	/**
	 * Registers a listener so leading and trailing whitespace is removed each time the field loses
	 * focus.
	 */
	protected void trimOnFocusLost(final Text text) {
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent ev) {
				text.setText(text.getText().trim());
			}
		});
	}

	protected boolean validateDateFormat(final Text test) {
		final String format = test.getText();
		try {
			// A blank pattern is rejected up front with an error dialog.
			if (StringUtils.isBlank(format)) {
				MessageDialog.openError(getShell(), TEXTS[2], TEXTS[1]);
				return false;
			}
		} catch (final Exception e) {
			throw e;
		}

		try {
			// Constructing the formatter serves only as a syntax check; an invalid pattern throws
			// IllegalArgumentException, whose message is appended to the error text.
			new SimpleDateFormat(format);
		} catch (final Exception ex) {
			MessageDialog.openError(getShell(), TEXTS[3],
					TEXTS[0] + ex.getMessage());
			return false;
		}

		return true;
	}

	private boolean validateAllPages() {
		final List<AbstractPreferencesPage> pages = new ArrayList<AbstractPreferencesPage>();

		final IPreferencePageContainer container = getContainer();
		// Only a workbench preference dialog exposes the page tree; in any other container the
		// list stays empty, and only top-level nodes are scanned, so nested child pages are not
		// collected.
		if (container instanceof WorkbenchPreferenceDialog) {
			final IPreferenceNode[] rootSubNodes = ((WorkbenchPreferenceDialog) container)
					.getPreferenceManager().getRootSubNodes();

			for (final IPreferenceNode node : rootSubNodes) {
				final IPreferencePage page = node.getPage();
				if (page instanceof AbstractPreferencesPage) {
					pages.add((AbstractPreferencesPage) page);
				}
			}
		}

		// Stops at the first page whose validation fails; with three pages where the second fails,
		// two pages are validated and false is returned.
		for (int i = 0; i < pages.size(); i++) {
			final boolean lastElement = i == pages.size() - 1;

			final AbstractPreferencesPage page = pages.get(i);
			if (!page.validate()) {
				return false;
			}

			// any page validated and is last element
			if (lastElement) {
				return true;
			}
		}

		// Reached only when no pages were collected, so it returns true in that case.
		return pages.isEmpty();
	}
}
