/*
 * Builds a bordered two-column filter row for directories: a clearable text field and a down-arrow
 * button beside it. A private Builder creates the widgets under the given parent in one build
 * call. It makes the text's icon click reset the model's filter text, then passes its fields to
 * the private constructor, so every getter returns a widget that already exists. Hint and tooltip
 * strings come from a class-level array filled when the Builder class is initialised.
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

class ClearableDirectoryFilterTextComponent {

	private final Composite container;

	private final Text filterText;

	private final Button clearButton;

	private final ClearableText clearableText;

	private ClearableDirectoryFilterTextComponent(Builder builder) {
		this.container = builder.container;
		this.filterText = builder.filterText;
		this.clearButton = builder.clearButton;
		this.clearableText = builder.clearableText;
	}

	static ClearableDirectoryFilterTextComponent create(Composite parent, LocationSelectionModel selectionModel) {
		return new Builder().build(parent, selectionModel);
	}

	Button getClearButton() {
		return clearButton;
	}

	ClearableText getClearableText() {
		return clearableText;
	}

	Composite getContainer() {
		return container;
	}

	Text getFilterText() {
		return filterText;
	}

	static class Builder {

		private Composite container;

		private Text filterText;

		private Button clearButton;

		private ClearableText clearableText;

		private Builder() {
		}

		private ClearableDirectoryFilterTextComponent build(Composite parent, final LocationSelectionModel fileSelBindingModel) {

			container = new Composite(parent, SWT.BORDER);
			// Zero spacing and a one-pixel top and bottom margin keep the text and the arrow flush
			// inside the border; unlike the file variant, the container does not grab horizontal
			// space.
			GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 1).numColumns(2).applyTo(container);
			GridDataFactory.fillDefaults().indent(0, 1).applyTo(container);

			clearableText = new ClearableText(container, SWT.NONE) {
				@Override
				protected void onIconClicked() {
					// The model's filter text is reset before the base click handling runs.
					fileSelBindingModel.setFilterText((String) null);
					super.onIconClicked();
				}
			};
			// The text's parent is the bordered container, which takes the text's background so
			// the margin around the field matches it.
			clearableText.getParent().setBackground(clearableText.getBackground());
			clearableText.getIconLabel().setVisible(false);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(clearableText);

			filterText = clearableText.getTextField();
			filterText.setMessage(placeholderTexts[1]);
			filterText.setToolTipText(placeholderTexts[0]);

			// Second grid column: a down-arrow button that keeps its preferred size while the text
			// column takes the spare width.
			clearButton = new Button(container, SWT.ARROW | SWT.DOWN);
			GridDataFactory.fillDefaults().grab(false, false).applyTo(clearButton);

			return new ClearableDirectoryFilterTextComponent(this);
		}

		/**
		 * Index 0 holds the tooltip and index 1 the hint message; the static block fills both when
		 * Builder is first used, which is before any build call.
		 */
		private static final String[] placeholderTexts = new String[] { "", "" };

		static {
			String tooltipText = decode("");
			placeholderTexts[0] = tooltipText;

			String messageText = decode("");
			placeholderTexts[1] = messageText;
		}

		// Reverses the XOR obfuscation of the string literals.
		private static String decode(String encoded) {
			// Each character is XORed with one of five fixed keys picked by its index modulo 5, so
			// index 7 uses the case 2 key; the result is interned.
			char[] chars = encoded.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 109;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 117;
					break;
				}
				chars[index] = (char) (chars[index] ^ key);
			}
			return new String(chars).intern();
		}
	}

}
