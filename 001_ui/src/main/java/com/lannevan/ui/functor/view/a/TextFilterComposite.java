/*
 * Builds one editable row for a text filter: a read-only combo for the filter type, a clearable
 * text field for the pattern, "match" and "invert" check buttons, and an add/remove toolbar. User
 * edits are written into the TextFilterModel, and listeners on its params push model changes back
 * into the widgets; each listener is removed when its widget is disposed. The combo's item list
 * depends on the group's boolean operation and on the search model's text value. Several branches
 * end early only when SearchDefinitionComposite.mode is 0, and otherwise fall through to the
 * alternative branch. Enter posts a search-start event, and paste inserts escaped clipboard text.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.labels.EntryMatcher;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemValidator;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.TextFilterType;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.filter.FilterTypeCatalog;
import com.lannevan.ui.timeframe.WildcardFilterValidator;
import com.lannevan.ui.timeframe.RegexFilterValidator;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.functor.view.layout.ScreenMetrics;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Row with a combo for the text filter type, a text field for the pattern
 * and option buttons.
 */
class TextFilterComposite implements FilterView {
    
    /**
     * Filled by the static initializer: slot 0 is the invert button text, 1 is compared with the
     * search model's text value, 2 to 4 are hint and tooltip texts, and 5 is the match button
     * text.
     */
    private static final String[] labels;
    private static final String primaryUnusedText;
    private static final String secondaryUnusedText;
    private static final String tertiaryUnusedText;
    /**
     * Owning group model: it supplies the boolean operation for the combo items and receives the
     * replacement when the type changes.
     */
    private final GroupingFilterModel filterData;
    final TextFilterModel filter;
    private final SearchTailButtonModel searchModel;
    private final TabItemValidator searchContext;
    private final AddRemoveFilterComposite addRemoveComposite;
    /**
     * Text field validators, swapped by the case-sensitive flag: the regex one while the match
     * button is checked, otherwise the wildcard one.
     */
    private final WildcardFilterValidator inactiveStyle = new WildcardFilterValidator();
    private final RegexFilterValidator activeStyle = new RegexFilterValidator();
    private CCombo operatorCombo;
    private ClearableText textField;
    private Button matchButton;
    Button invertButton;
    /**
     * Equal to SWT.CTRL and SWT.COMMAND; they are compared with the whole stateMask, so a paste
     * with an extra modifier held does not match them.
     */
    private static final int ctrlModifier = 262144;
    private static final int commandModifier = 4194304;
    /**
     * Equal to SWT.CR and SWT.KEYPAD_CR, so both Enter keys start a search.
     */
    private static final int ENTER_KEY_CODE = 13;
    private static final int KEYPAD_ENTER_KEY_CODE = 16777296;

    public TextFilterComposite(GroupingFilterModel filterData, SearchTailButtonModel searchModel,
                               TabItemValidator searchContext, Composite parent,
                               TextFilterModel filter, boolean isEnabled) {
        this.filterData = filterData;
        this.searchModel = searchModel;
        this.searchContext = searchContext;
        this.filter = filter;
        // Order matters: bindModel adds a dispose listener to the combo, and createMatchButton
        // ends in updateForType and applyMatchMode, which use the text field, so the field must
        // exist first.
        createCombo(parent);
        bindModel();
        createTextField(parent);
        createMatchButton(parent);
        createInvertButton(parent);
        this.addRemoveComposite = new AddRemoveFilterComposite(filterData, parent, filter);
        // Runs last because it also toggles the add/remove toolbar, which exists only after the
        // line above.
        setVisible(isEnabled);
    }

    public void focusText() {
        this.textField.getTextField().setFocus();
    }

    @Override
    public void setVisible(boolean visible) {
        // Disposal of the combo marks the whole row as gone, so nothing is touched after the
        // parent is disposed.
        if (this.operatorCombo.isDisposed()) {
            return;
        }
        setControlVisible(this.operatorCombo, visible);
        setControlVisible(this.matchButton, visible);
        setControlVisible(this.invertButton, visible);
        // The text field is not toggled here; only the combo, the two buttons and the toolbar are
        // shown or hidden.
        setControlVisible(this.addRemoveComposite.getToolBar(), visible);
        this.operatorCombo.getParent().layout();
        if (visible) {
            Shell shell = this.operatorCombo.getShell();
            final int minWidth = 820;
            // Passes a minimum width of 820 so that the shell can fit the row once it is shown
            // again.
            SearchDefinitionComposite.fitShellWidth(shell, minWidth);
        }
    }

    private void setControlVisible(Control control, boolean visible) {
        // Requires GridData layout data on each control, otherwise the cast fails. Setting exclude
        // keeps hidden controls out of the layout, so they leave no gap.
        GridData ld = (GridData) control.getLayoutData();
        ld.exclude = !visible;
        control.setVisible(visible);
    }

    private void updateForType(TextFilterType type) {
        // Starts-with and ends-with types force the match button off and disabled, and the model's
        // case-sensitive flag is reset through applyMatchMode; when mode is not 0, the code falls
        // through and enables the button again.
        if (type == TextFilterType.STARTS_WITH || type == TextFilterType.ENDS_WITH) {
            this.matchButton.setSelection(false);
            this.matchButton.setEnabled(false);
            applyMatchMode();
            if (SearchDefinitionComposite.mode == 0) {
                return;
            }
        }
        this.matchButton.setEnabled(true);
    }

    private void createCombo(Composite parent) {
        this.operatorCombo = new CCombo(parent, SWT.READ_ONLY | SWT.BORDER);
        GridDataFactory.fillDefaults()
                       .align(SWT.BEGINNING, SWT.CENTER)
                       .hint(ScreenMetrics.getComboHint())
                       .applyTo(this.operatorCombo);
        SelectionListener listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onOperatorSelected();
            }
        };
        this.operatorCombo.addSelectionListener(listener);
        // Removes the selection listener when the combo is disposed, so no callback reaches a dead
        // row.
        this.operatorCombo.addDisposeListener(event -> this.operatorCombo.removeSelectionListener(listener));
    }

    private void bindModel() {
        IValueChangeListener list = new IValueChangeListener() {
            @Override
            public void handleValueChange(ValueChangeEvent paramValueChangeEvent) {
                // When the search model's value equals labels[1], the combo gets the reduced list.
                // For any other value it gets the full list, and when mode is not 0 the reduced
                // list is also replaced by the full one.
                if (paramValueChangeEvent.getObservableValue().getValue().toString().equals(labels[1])) {
                    enableOperations();
                    if (SearchDefinitionComposite.mode == 0) {
                        return;
                    }
                }
                disableOperations();
            }
        };
        this.searchModel.addTextValueListener(list);
        this.operatorCombo.addDisposeListener(event -> this.searchModel.removeTextValueListener(list));
    }

    private void enableOperations() {
        // Both helpers pass zero counts, so hasNonDefaultFilters is false and the operation never
        // narrows the list: enabled gives base types only, disabled adds time-frame and extended
        // types.
        applyOperation(this.filterData.getOperation(), true, 0, 0);
    }

    private void disableOperations() {
        applyOperation(this.filterData.getOperation(), false, 0, 0);
    }

    @Override
    public void applyOperation(BooleanOperation operation, boolean operationsState,
                               long scriptsCount, long filtersCount) {
        if (this.operatorCombo.isDisposed()) {
            return;
        }
        // Example: operation AND with 2 scripts and 0 filters makes orStateAllFalse false, so only
        // base types are listed; with OR, or with both counts 0, a disabled state adds the extra
        // types.
        boolean hasNonDefaultFilters = scriptsCount + filtersCount > 0;
        boolean orStateAllFalse = operation == BooleanOperation.OR || !hasNonDefaultFilters;        
        FilterTypeCatalog comboTypes = new FilterTypeCatalog();
        if (!operationsState) {
            if (orStateAllFalse) {
                comboTypes.addTimeFrameTypes().addExtendedTypes();
            }
        }
        this.operatorCombo.setItems(comboTypes.getTypeStrings());
        // Reselects the model's current type by its string in the rebuilt list.
        this.operatorCombo.select(Arrays.asList(this.operatorCombo.getItems()).indexOf(this.filter.getType().toString()));
    }

    final void onOperatorSelected() {
        // The raw item string goes to the group model even when it does not parse as a
        // TextFilterType; only a parsed type updates the match button.
        String typeString = this.operatorCombo.getItem(this.operatorCombo.getSelectionIndex());
        TextFilterType.fromString(typeString).ifPresent(t -> updateForType(t));
        this.filterData.replaceWithTextFilter(this.filter, typeString);
    }

    private void createTextField(Composite parent) {
        // Style 2048 is SWT.BORDER. The initial validator follows the model's case-sensitive flag,
        // as applyMatchMode does later.
        this.textField = new ClearableText(parent, 2048);
        if (this.filter.isCaseSensitive()) {
            this.textField.setValidator(this.activeStyle, true);
            if (SearchDefinitionComposite.mode != 0) {
                this.textField.setValidator(this.inactiveStyle, false);
            }
        } else {
            this.textField.setValidator(this.inactiveStyle, false);
        }
        this.textField.setText2(this.filter.getPattern());
        GridDataFactory.fillDefaults()
                       .grab(true, true)
                       .align(SWT.FILL, SWT.CENTER)
                       .applyTo(this.textField);
        Text inputBox = this.textField.getTextField();
        inputBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                handleKeyPress(TextFilterComposite.this.filter, event);
            }
        });
        // Every edit writes the pattern into the model and re-evaluates the search tail button's
        // visibility for this context.
        inputBox.addModifyListener(event -> {
            TextFilterComposite.this.filter.setPattern(TextFilterComposite.this.textField.getText3());
            TextFilterComposite.this.searchModel.setVisible(TextFilterComposite.this.searchContext);
        });
        ValueListener<String> listener = value -> {
            // The equality check stops a loop: setText2 fires the modify listener, which writes
            // the pattern back into the model.
            if (!Objects.equals(TextFilterComposite.this.textField.getText3(), value)) {
                TextFilterComposite.this.textField.setText2(value);
                TextFilterComposite.this.searchModel.setVisible(TextFilterComposite.this.searchContext);
            }
        };
        this.filter.getParams().addTextListener(listener);
        inputBox.addDisposeListener(e -> TextFilterComposite.this.filter.getParams().removeTextListener(listener));
    }

    private void handleKeyPress(TextFilterModel filter, KeyEvent keyEvent) {
        // Enter posts START_SEARCH_TAIL on the event bus; when mode is not 0, the key also goes
        // through the paste check.
        if ((keyEvent.keyCode == ENTER_KEY_CODE) || (keyEvent.keyCode == KEYPAD_ENTER_KEY_CODE)) {
            ActionEvent actionEvent = new ActionEvent(ActionType.START_SEARCH_TAIL);
            EventBus.post(actionEvent);
            if (SearchDefinitionComposite.mode == 0) {
                return;
            }
        }
        final boolean pasteKey = isPasteKey(keyEvent);
        if (pasteKey) {
            // Only an exact Ctrl or Command mask cancels the native paste, so the text is not
            // inserted twice; the manual paste below runs for every paste key.
            if (keyEvent.stateMask == ctrlModifier) {
                keyEvent.doit = false;
            } else if (keyEvent.stateMask == commandModifier) {
                keyEvent.doit = false;
            }
            pasteFromClipboard(filter, this.textField);
        }
    }

    private boolean isPasteKey(KeyEvent keyEvent) {
        // True for MOD1 with 'v', or for a key code of 'V' with any modifier state.
        boolean pasteKey = ((keyEvent.stateMask & SWT.MOD1) != 0
                            && keyEvent.keyCode == 'v') || keyEvent.keyCode == 'V';
        return pasteKey;
    }

    private void updateHint() {
        Text field = this.textField.getTextField();
        // When checked, the field shows labels[2] and no tooltip; otherwise it shows labels[3]
        // with tooltip labels[4]. With mode not 0, the second pair always wins.
        if (this.matchButton.getSelection()) {
            field.setMessage(TextFilterComposite.labels[2]);
            field.setToolTipText(null);
            if (SearchDefinitionComposite.mode == 0) {
                return;
            }
        }
        field.setMessage(TextFilterComposite.labels[3]);
        field.setToolTipText(TextFilterComposite.labels[4]);
    }

    private void createMatchButton(Composite parent) {
        // Style 32 is SWT.CHECK; the layout data is SWT.LEFT and SWT.CENTER, filling vertical
        // space only.
        this.matchButton = new Button(parent, 32);
        this.matchButton.setText(TextFilterComposite.labels[5]);
        this.matchButton.setSelection(this.filter.isCaseSensitive());
        this.matchButton.setLayoutData(new GridData(16384, 16777216, false, true, 1, 1));
        this.matchButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                applyMatchMode();
            }

            public void widgetDefaultSelected(SelectionEvent event) {
                applyMatchMode();
            }
        });
        updateHint();
        final Button matchButton = this.matchButton;
        // Model-to-view sync: changes to the flag on the params move the check state without going
        // through applyMatchMode.
        ValueListener<Boolean> listener = value -> matchButton.setSelection(value);
        this.filter.getParams().addRemovableListener(listener);
        this.matchButton.addDisposeListener(e -> TextFilterComposite.this.filter.getParams().removeRemovableListener(listener));
        // Applies the type rule at construction, so a starts-with or ends-with filter is saved as
        // not case-sensitive.
        updateForType(this.filter.getType());
    }
    final void applyMatchMode() {
        boolean matchMode = this.matchButton.getSelection();
        // Writes the check state into the model first, then swaps the validator, revalidates the
        // current text, updates the hint and re-evaluates the search button.
        this.filter.setCaseSensitive(matchMode);
        if (matchMode) {
            this.textField.setValidator(this.activeStyle, true);
            if (SearchDefinitionComposite.mode != 0) {
                this.textField.setValidator(this.inactiveStyle, false);
            }
        } else {
            this.textField.setValidator(this.inactiveStyle, false);
        }
        this.textField.refreshValidation();
        updateHint();
        this.searchModel.setVisible(this.searchContext);
    }

    private void createInvertButton(Composite parent) {
        this.invertButton = new Button(parent, 32);
        this.invertButton.setText(TextFilterComposite.labels[0]);
        // Same SWT.CHECK style and layout as the match button; the check state mirrors the model's
        // inverted flag in both directions.
        this.invertButton.setSelection(this.filter.isInverted());
        this.invertButton.setLayoutData(new GridData(16384, 16777216, false, true, 1, 1));
        this.invertButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                TextFilterComposite.this.filter.setInverted(TextFilterComposite.this.invertButton.getSelection());
            }

            public void widgetDefaultSelected(SelectionEvent event) {
                TextFilterComposite.this.filter.setInverted(TextFilterComposite.this.invertButton.getSelection());
            }
        });
        final Button invertButton = this.invertButton;
        ValueListener<Boolean> listener = value -> invertButton.setSelection(value);
        this.filter.getParams().addEnabledListener(listener);
        this.invertButton.addDisposeListener(e -> TextFilterComposite.this.filter.getParams()
                                                                                 .removeEnabledListener(listener));
    }

    private static void pasteFromClipboard(TextFilterModel filter, ClearableText textField) {
        // Only string contents are pasted; any other clipboard data is ignored.
        Clipboard clipboard = new Clipboard(Display.getDefault());
        TextTransfer textTransfer = TextTransfer.getInstance();
        Object data = clipboard.getContents(textTransfer);
        if (data instanceof String) {
            String clipboardText = (String) data;
            insertText(filter, textField, clipboardText);
        }
    }

    private static void insertText(TextFilterModel filter, ClearableText textField,
                                   String clipboardText) {
        Text inputBox = textField.getTextField();
        // The pasted text is escaped through EntryMatcher before insertion, and the result goes to
        // the model, not directly to the widget.
        String escapedString = EntryMatcher.escape(clipboardText);
        String stringWithInsertedText = insertAt(inputBox, escapedString);
        filter.setPattern(stringWithInsertedText);
        Point selection = inputBox.getSelection();
        // The caret moves by the length of the raw clipboard text, measured from the selection
        // start read after the model update.
        inputBox.setSelection(selection.x + clipboardText.length());
    }

    private static String insertAt(Text textField, String insertedText) {
        Point selection = textField.getSelection();
        String oldString = textField.getText();
        // Replaces the selected range. Example: text "abcdef" with selection (2,4) and insert "X"
        // gives "ab" + "X" + "ef" = "abXef".
        String firstPart = oldString.substring(0, selection.x);
        String secondPart = oldString.substring(selection.y, oldString.length());
        return firstPart + insertedText + secondPart;
    }

    // Decodes the XOR-masked string table.
    static {
        // Fills six label slots plus three standalone strings, one string per pass of the outer
        // loop.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // Step chain: 5, 6 and 7 fill the three standalone strings, then the default branch fills
        // slot 0, steps 0 to 3 fill slots 1 to 4, and step 4 fills slot 5 and ends the loop.
        int step = 5;
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // State 0 transforms one character; state 1 checks for the end of the buffer and, if
            // not there, switches back to state 0.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char ch = work[slot];
                        int key;
                        // Each character is XORed with one of five keys, chosen by its position
                        // modulo 5.
                        switch (position % 5) {
                            case 0:
                                key = 43;
                                break;
                            case 1:
                                key = 28;
                                break;
                            case 2:
                                key = 24;
                                break;
                            case 3:
                                key = 125;
                                break;
                            default:
                                key = 85;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        position++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        slot = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= position) {
                    String text = new String(buffer).intern();
                    // The current step chooses the destination of the finished string and the
                    // encoded input and step for the next pass.
                    switch (current) {
                        case 0:
                            target[index] = text;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = text;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = text;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[index] = text;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[index] = text;
                            break decode;
                        case 5:
                            firstText = text;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            secondText = text;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            thirdText = text;
                            encoded = "";
                            step = -1;
                            continue decode;
                        default:
                            target[index] = text;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        // Publishes the results only after every pass has finished, so the static fields are
        // assigned exactly once.
        labels = decoded;
        primaryUnusedText = firstText;
        secondaryUnusedText = secondText;
        tertiaryUnusedText = thirdText;
    }

}
