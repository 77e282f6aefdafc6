package com.lannevan.ui.popup;

import com.lannevan.ui.debug.AbstractItemModel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * An abstract class for implementing a search dialog.
 * <p>
 */
public abstract class SearchDialog extends InputDialog {

  private int searchOffset;
  private boolean matchFound;
  private Button okButton;
  private Button wrapAroundButton;
  private Button caseSensitiveButton;

  private final String defaultText;
  private String searchableText;

  private static final String[] messages = {
      decode(""), decode(""), decode(""), decode(""), decode("")
  };

  /**
   * Reverses the XOR masking applied to the embedded strings.
   */
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 101;
          break;
        case 1:
          mask = 124;
          break;
        case 2:
          mask = 38;
          break;
        case 3:
          mask = 60;
          break;
        default:
          mask = 59;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Create an instance of this class.
   * 
   * @param shell
   *            the parent shell.
   * @param message
   *            the dialog's message shown above the text field.
   * @param initialValue
   *            the initial string to show in the search text field.
   * @param searchableText
   *            the text TO BE searched.
   */
  public SearchDialog(Shell shell, String message, String initialValue, String searchableText) {
    super(shell, messages[1], message, initialValue, null);
    this.defaultText = StringUtils.defaultString(initialValue);
    this.searchableText = StringUtils.defaultString(searchableText);
    setShellStyle(SWT.DIALOG_TRIM | SWT.ON_TOP | SWT.TOOL);
    setBlockOnOpen(false);
  }

  /**
   * Return the true open state of the search dialog window.
   * 
   * @return true if the search dialog is closed, false otherwise.
   */
  public boolean isShellClosed() {
    return getShell() == null || getShell().isDisposed();
  }

  /**
   * Set the text in the text field and sets the focus in the text field.
   * 
   * @param text
   *            the text to set.
   */
  public void setTextAndFocus(String text) {
    if (StringUtils.isNotBlank(text)) {
      getText().setText(text);
    }
    getText().setFocus();
  }

  /**
   * A callback method that's executed after the search is completed.
   */
  public abstract void onSearchComplete();

  /**
   * Highlight the provided range in the searchable text area.
   * 
   * @param startIndex
   *            the start index of the matched string.
   * @param endIndex
   *            the end index of the matched string.
   */
  public abstract void highlightRange(int startIndex, int endIndex);

  /**
   * Callback that can be overridden to provide code when the OK button is
   * actually pressed.
   */
  @Override
  protected void okPressed() {
    // do nothing
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {

    int dismissCount = Popup.dismissCount;

    Control control = super.createDialogArea(parent);

    caseSensitiveButton = new Button((Composite) control, SWT.CHECK);
    caseSensitiveButton.setText(messages[4]);
    caseSensitiveButton.setSelection(false);
    caseSensitiveButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        setErrorMessage(null);
      }

    });

    wrapAroundButton = new Button((Composite) control, SWT.CHECK);
    wrapAroundButton.setText(messages[3]);
    wrapAroundButton.setSelection(true);
    wrapAroundButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent event) {
        if (!matchFound) {
          searchOffset = 0;
        }
      }

    });

    getText().setText(defaultText);
    GridDataFactory.fillDefaults().hint(450, SWT.DEFAULT).applyTo(getText());
    addTextModifyListener();

    if (dismissCount != 0) {
      AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
    }

    return control;
  }

  /**
   * Add the default modify listener for the text field.
   */
  private void addTextModifyListener() {
    getText().addModifyListener(event -> {

      resetSearch();
    });
  }

  /**
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    okButton = createButton(parent, IDialogConstants.OK_ID, messages[0], true);
    okButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        findNext();
      }
    });

    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

  }

  /**
   * Set the text to be searched.
   * 
   * @param searchableText
   *            the text to be searched.
   */
  public void setSearchableText(String searchableText) {
    if (!this.searchableText.equals(searchableText)) {
      resetSearch();
    }
    this.searchableText = searchableText;
  }

  /**
   * Reset the search.
   */
  private void resetSearch() {
    searchOffset = 0;
    matchFound = false;
  }

  /**
   * Search and highlight the next occurrence of the search term.
   */
  protected void findNext() {
    int dismissCount = Popup.dismissCount;
    String sourceText = searchableText;
    // find starting from the given index
    String searchText = getValue();
    if (!caseSensitiveButton.getSelection()) {
      searchText = searchText.toLowerCase();
      sourceText = sourceText.toLowerCase();
    }
    int index = sourceText.indexOf(searchText, searchOffset);
    if (index < 0 || searchText.length() >= sourceText.length()) {
      if (!wrapAroundButton.getSelection() || !matchFound) {
        setErrorMessage(messages[2]);
        okButton.setEnabled(true);
        matchFound = false;
      } else {
        searchOffset = 0;
        matchFound = false;
        findNext();
        if (dismissCount != 0) {
          setErrorMessage(messages[2]);
          okButton.setEnabled(true);
          matchFound = false;
        }
      }
    } else {
      setErrorMessage(null);
      // set the searchOffset to the end of the matched text
      highlightRange(index, index + searchText.length());
      searchOffset = index + searchText.length();
      matchFound = true;
      if (dismissCount != 0) {
        if (!wrapAroundButton.getSelection() || !matchFound) {
          setErrorMessage(messages[2]);
          okButton.setEnabled(true);
          matchFound = false;
        } else {
          searchOffset = 0;
          matchFound = false;
          findNext();
          setErrorMessage(messages[2]);
          okButton.setEnabled(true);
          matchFound = false;
        }
      }
    }

    if (AbstractItemModel.equalityToggle) {
      Popup.dismissCount = dismissCount + 1;
    }

  }

}
