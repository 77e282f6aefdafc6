/*
 * A modal dialog for editing a profile's path, with a checkbox in the button bar beside OK and
 * Cancel. createContent seeds a validated text field from the profile's current path, and a modify
 * listener keeps the path field in step with the text and enables OK only while the text is not
 * blank. The path and checkbox state are kept in fields so callers can read them through getPath
 * and isChecked after the dialog closes.
 */
package com.lannevan.ui.c.f.c.a;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.dialogs.optional.HeaderFooterDialog;
import com.lannevan.ui.timeframe.NameValidator;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PathChangeDialog extends HeaderFooterDialog {

  /**
   * Source of the initial path; it is read in createContent, not in the constructor.
   */
  private final DataPath profile;

  /**
   * Null until createContent runs; from then on it follows every edit of the text field.
   */
  private String path;
  /**
   * Starts true, so the checkbox is selected when shown and isChecked returns true if the user
   * never touches it.
   */
  private boolean checked = true;

  private ValidatableText pathText;
  private Button checkbox;
  /**
   * Created in createButtonsForButtonBar and used by updateOkButton, so the button bar must exist
   * before any edit reaches the listener.
   */
  private Button okButton;

  public PathChangeDialog(Shell parent, DataPath profile) {
    // Uses textTable[3] as the title; the static array is filled before any constructor runs.
    super(parent, textTable[3]);
    this.profile = profile;
  }

  @Override
  protected void createContent(Composite parent) {

    boolean UI_CHECKING_DEPENDENCIES = ProfilesComponent.allowDeleteWithoutWarning;

    // The composite is added to the parent's parent, not to the given composite.
    Composite composite = new Composite(parent.getParent(), SWT.BORDER);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    GridLayoutFactory.fillDefaults().spacing(10, 5).margins(10, 10).numColumns(2).applyTo(composite);

    // Reads the profile's path again each time content is built, so a reopened dialog starts from
    // the stored value rather than an earlier edit.
    path = profile.getPath();

    Label l = new Label(composite, SWT.NONE);
    l.setText(textTable[4]);

    pathText = new ValidatableText(composite, SWT.BORDER | SWT.FLAT,
        new NameValidator());

    GridDataFactory.swtDefaults().grab(true, false).hint(600, SWT.DEFAULT).applyTo(
        pathText.getControl());

    // An empty path counts as invalid here, in line with the blank check that disables OK.
    pathText.setRequired(true);

    pathText.setText(path);

    // The listener is attached after the initial setText, so that call does not reach
    // updateOkButton, which would use okButton before it is known to exist.
    addPathListener(pathText.getControl());

    // Selects the whole prefilled path, so typing replaces it.
    pathText.getControl().selectAll();

    if (UI_CHECKING_DEPENDENCIES) {
      AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
    }
  }

  private void addPathListener(final Text text) {
    text.addModifyListener(event -> {
      path = text.getText();
      updateOkButton();
    });
  }

  public String getPath() {
    return path;
  }

  protected void updateOkButton() {
    // Whitespace-only text counts as blank: for example, "   " disables OK, while " a" enables it.
    boolean enable = StringUtils.isNotBlank(pathText.getControl().getText());
    okButton.setEnabled(enable);
  }

  public boolean isChecked() {
    return checked;
  }

  @Override
  protected void createButtonsForButtonBar(Composite buttonBar) {
    GridLayout layout = (GridLayout) buttonBar.getLayout();
    // createButton adds its own column for each button it makes, but the checkbox is a plain
    // Button and needs this extra column to sit beside them.
    layout.numColumns++;
    // Without this, the grid would size every column to the widest control, stretching the buttons
    // to the width of the checkbox label.
    layout.makeColumnsEqualWidth = false;

    checkbox = new Button(buttonBar, SWT.CHECK);
    checkbox.setText(textTable[2]);
    checkbox.setSelection(checked);
    checkbox.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Copies the selection into the field, so isChecked still works after the widgets are
        // disposed.
        checked = checkbox.getSelection();
      }
    });

    // OK is made the default button and is kept so updateOkButton can enable or disable it.
    okButton = createButton(buttonBar, IDialogConstants.OK_ID, textTable[0], true);
    createButton(buttonBar, IDialogConstants.CANCEL_ID, textTable[1], false);
  }
  
/**
 * Holds the dialog texts by index: 0 OK, 1 Cancel, 2 checkbox label, 3 title and 4 path label.
 */
private static final String []textTable;
	// decodes the XOR-encoded UI texts
	static{
		// Five slots, filled in order by the loop below.
		String[] table = new String[5];
		String[] target = table;
		int slot = 0;
		String encoded = "";
		int step = -1;
		outer: while (true) {
			int currentStep = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int decoded;
			if (length == 1) {
				decoded = 0;
			} else {
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						switch (pos % 5) {
							case 0:
								key = 110;
								break;
							case 1:
								key = 28;
								break;
							case 2:
								key = 55;
								break;
							case 3:
								key = 124;
								break;
							default:
								key = 16;
								break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (end != 0) {
							break;
						}
						work = buffer;
						at = end;
					}
					decoded = 1;
					continue;
				}
				if (end <= pos) {
					String value = new String(buffer).intern();
					// Each case stores the current value in the current slot, then moves on to the
					// next one: the first pass (step -1) fills slot 0, and steps 0 to 3 fill slots
					// 1 to 4, ending after slot 4.
					switch (currentStep) {
						case 0:
							target[slot] = value;
							target = table;
							slot = 2;
							encoded = "";
							step = 1;
							continue outer;
						case 1:
							target[slot] = value;
							target = table;
							slot = 3;
							encoded = "";
							step = 2;
							continue outer;
						case 2:
							target[slot] = value;
							target = table;
							slot = 4;
							encoded = "";
							step = 3;
							continue outer;
						case 3:
							target[slot] = value;
							break outer;
						default:
							target[slot] = value;
							target = table;
							slot = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				decoded = 0;
			}
		}
		textTable = table;
	}
}
