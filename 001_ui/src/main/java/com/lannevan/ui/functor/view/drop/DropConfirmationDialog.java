/*
 * Shows a confirmation dialog for dropped data paths and lets the user optionally give the new
 * profile a name. Display strings come from a static table that is decoded once when the class
 * loads. A checkbox drives the name field. Checking it fills the field with a generated unique
 * name, enables it, makes it required, and ties the shared validation state to the field's result.
 * Unchecking it disables and clears the field and enables the validation state unconditionally. On
 * OK the trimmed name is stored, so getName stays null unless the box was checked at that moment.
 */
package com.lannevan.ui.functor.view.drop;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.b.n.a.ValidationComposite;
import com.lannevan.ui.b.n.a.ValidationDialog;
import com.lannevan.ui.common.validation.ValidationState;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.ProfileNameChecker;
import com.lannevan.ui.functor.view.layout.ScreenMetrics;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * ドロップ確認ダイアログ。
 *
 */
public class DropConfirmationDialog extends ValidationDialog {

	/** 表示文字列 */
	private static final String[] STRINGS;

	static {
		// Entries are decoded once into STRINGS, and indexes 0 to 5 are read by createCustomArea
		// and createOptionRow.
		String[] encoded = { "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			STRINGS[i] = decode(encoded[i]);
		}
	}

	/** 設定コントローラ */
	private final ConfigurationController configurationController;

	/** プロファイル名 */
	private String name;

	/** プロファイル名の設定オプションチェックボックス */
	private Button nameCheckbox;

	/** プロファイル名(テキスト) */
	private ValidatableText nameText;

	/** 入力状態 */
	private final ValidationState validationState;

	/** ドロップされた項目 */
	private final List<DataPath> droppedItems;

	/**
	 * 符号化された文字列を復号します。
	 * @param value 符号化された文字列
	 * @return 復号結果
	 */
	private static String decode(String value) {
		// toCharArray returns a copy, so the argument string is left unchanged while the
		// characters are XORed in place.
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats with a period of five: index 7 gives 7 % 5 = 2, so key 14, and index
			// 9 gives 4, which falls to the default key 96. XOR undoes itself, so applying the
			// same keys again restores the input.
			switch (i % 5) {
			case 0:
				key = 49;
				break;
			case 1:
				key = 11;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 96;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes each decoded entry the canonical String instance.
		return new String(chars).intern();
	}

	/**
	 * コンストラクタ。
	 * @param droppedItems ドロップされた項目
	 */
	public DropConfirmationDialog(List<DataPath> droppedItems) {
		// Must run on the UI thread, because Display.getCurrent() returns null elsewhere; the
		// currently active shell becomes the parent.
		super(Display.getCurrent().getActiveShell());
		this.droppedItems = droppedItems;
		configurationController = ApplicationRegistry.getBean(ConfigurationController.class);
		validationState = new ValidationState();
	}

	@Override
	protected void createCustomArea(Composite parent) {
		// The suffix depends on whether exactly one item was dropped, and it is both appended to
		// the shell text and passed to the message format.
		String s = droppedItems.size() == 1 ? "" : "";
		setShellText(STRINGS[0] + s);
		setTitle(STRINGS[2]);
		setMessage(String.format(STRINGS[1], s));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		// The row is built before the validation state is registered, so the composite sees the
		// state only after the name controls exist.
		createOptionRow(parent);
		((ValidationComposite) parent).addResult(validationState);
	}

	/**
	 * プロファイル名指定行を作成します。
	 * @param parent 親
	 */
	private void createOptionRow(Composite parent) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults()
				.extendedMargins(0, 0, 0, 15)
				.numColumns(3)
				.applyTo(row);
		GridDataFactory.fillDefaults()
				.align(SWT.LEFT, SWT.BEGINNING)
				.applyTo(row);

		// Starts unchecked, matching the disabled, non-required text field created below.
		nameCheckbox = new Button(row, SWT.CHECK);
		nameCheckbox.setSelection(false);
		nameCheckbox.setText(STRINGS[3]);
		nameCheckbox.setToolTipText(STRINGS[4]);
		// The height hint comes from the y value of ScreenMetrics, so the checkbox row height
		// follows that metric.
		GridDataFactory.swtDefaults()
				.grab(false, false)
				.hint(SWT.DEFAULT, ScreenMetrics.getMetrics().y)
				.indent(4, 2)
				.applyTo(nameCheckbox);
		nameCheckbox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onCheckboxSelected();
			}
		});

		// The field validates its input through a ProfileNameChecker built on the same
		// configuration controller.
		nameText = new ValidatableText(row, new ProfileNameChecker(configurationController));
		nameText.setEnabled(false);
		nameText.setRequired(false);
		GridDataFactory.fillDefaults()
				.grab(true, false)
				.hint(200, SWT.DEFAULT)
				.indent(0, 2)
				.applyTo(nameText.getControl());
		// Every text change re-runs updateTextState, so while the box is checked the validation
		// state follows the field's current result.
		nameText.addListener(this::updateTextState);

		TooltipLabel warningLabel = new TooltipLabel(row);
		warningLabel.setText(STRINGS[5]);
	}

	/**
	 * [プロファイル名を指定する]チェックボックスの選択状態変化時の処理を行います。
	 */
	final void onCheckboxSelected() {
		// A unique name is generated only on checking, and it replaces whatever text was in the
		// field.
		if (nameCheckbox.getSelection()) {
			String generated = ProfileNames.uniqueName(configurationController.getProfiles());
			nameText.setText(generated);
		}
		// This runs before selectAll and forceFocus so the field is already enabled when it takes
		// focus.
		updateTextState();

		if (nameCheckbox.getSelection()) {
			nameText.getControl().selectAll();
			nameText.getControl().forceFocus();
		}
	}

	/**
	 * プロファイル名入力テキストの状態を更新します。
	 */
	private void updateTextState() {
		if (nameCheckbox.getSelection()) {
			// isRequired acts as the "already activated" flag, so repeated calls from text changes
			// do not re-enable the field.
			if (!nameText.isRequired()) {
				nameText.setEnabled(true);
				nameText.setRequired(true);
			}
			// While checked, the dialog's validation state is enabled only when the field's result
			// is ready.
			validationState.setEnabled(nameText.getValidationResult().isReady());

		} else {
			if (nameText.isRequired()) {
				nameText.setEnabled(false);
				nameText.setRequired(false);
				// Deactivating also clears the field, so a stale name is not kept behind the
				// disabled control.
				nameText.setText("");
			}
			// With no name wanted, nothing in the field blocks confirmation.
			validationState.setEnabled(true);
		}
	}

	@Override
	protected void okPressed() {
		if (nameCheckbox.getSelection()) {
			// The name is read only when checked and before super.okPressed; otherwise name keeps
			// its null default.
			name = nameText.getText().trim();
		}
		super.okPressed();
	}

	/**
	 * プロファイル名を取得します。
	 * nullは、一時プロファイルを表します。
	 * @return nullのときは、名前指定していないことを表す
	 */
	public String getName() {
		// Null means the box was unchecked at OK or the dialog was cancelled.
		return name;
	}
}
