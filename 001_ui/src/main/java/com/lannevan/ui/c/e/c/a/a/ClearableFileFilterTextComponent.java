/*
 * Builds a bordered filter row for file names: a clearable text field that stretches, plus a
 * down-arrow button. A private Builder creates the widgets in one build call and hands them to the
 * private constructor, so the getters always return built widgets. The bordered composite is only
 * a local variable of build and is not exposed. The text's icon click resets the model's name
 * text, and the hint and tooltip come from a class-level array filled when Builder is initialised.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.c.e.b.LocationSelectionModel;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class ClearableFileFilterTextComponent {

	private final Text filterText;

	private final Button clearButton;

	private final ClearableText clearableText;

	private ClearableFileFilterTextComponent(Builder builder) {
		this.filterText = builder.filterText;
		this.clearButton = builder.clearButton;
		this.clearableText = builder.clearableText;
	}

	static ClearableFileFilterTextComponent create(Composite parent, LocationSelectionModel selectionModel) {
		return new Builder().build(parent, selectionModel);
	}

	ClearableText getClearableText() {
		return clearableText;
	}

	Text getFilterText() {
		return filterText;
	}

	Button getClearButton() {
		return clearButton;
	}

	static class Builder {

		private Text filterText;

		private Button clearButton;

		private ClearableText clearableText;

		private Builder() {
		}

		private ClearableFileFilterTextComponent build(Composite parent, final LocationSelectionModel fileSelBindingModel) {

			Composite textComposite = new Composite(parent, SWT.BORDER);
			GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 1).numColumns(2).applyTo(textComposite);
			// Unlike the directory variant, this container grabs horizontal space. Its one-pixel
			// margins and zero spacing keep the text and arrow flush inside the border.
			GridDataFactory.fillDefaults().grab(true, false).indent(0, 1).applyTo(textComposite);

			clearableText = new ClearableText(textComposite, SWT.NONE) {
				@Override
				protected void onIconClicked() {
					// The model's name text is cleared before the base click handling runs.
					fileSelBindingModel.setNameText(null);
					super.onIconClicked();
				}
			};
			filterText = clearableText.getTextField();
			// Gives the bordered parent the text widget's background so the surrounding margin
			// matches the field.
			clearableText.getParent().setBackground(clearableText.getBackground());
			// Here index 0 is the hint message and index 1 the tooltip, the reverse of the
			// directory variant.
			filterText.setMessage(placeholderTexts[0]);
			filterText.setToolTipText(placeholderTexts[1]);
			clearableText.getIconLabel().setVisible(false);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(clearableText);

			// A down-arrow button in the second column keeps its preferred size.
			clearButton = new Button(textComposite, SWT.ARROW | SWT.DOWN);
			GridDataFactory.fillDefaults().grab(false, false).applyTo(clearButton);

			return new ClearableFileFilterTextComponent(this);
		}

		/**
		 * The static block fills both entries when Builder is first used, which is before build
		 * can read them.
		 */
		private static final String[] placeholderTexts = new String[] { "", "" };

		static {
			String messageText = decode("");
			placeholderTexts[0] = messageText;

			String tooltipText = decode("");
			placeholderTexts[1] = tooltipText;
		}

		// Reverses the XOR obfuscation of the string literals.
		private static String decode(String encoded) {
			// Each character is XORed with one of five fixed keys chosen by index modulo 5, so the
			// key pattern repeats every five characters; the result is interned.
			char[] chars = encoded.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 115;
					break;
				case 3:
					key = 20;
					break;
				default:
					key = 89;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
			}
			return new String(chars).intern();
		}
	}

}
