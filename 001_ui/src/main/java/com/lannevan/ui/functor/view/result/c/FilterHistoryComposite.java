/*
 * Builds a filter area inside a result tool bar: a clearable search text with a history drop-down
 * arrow, and a check box that turns filtering on or off. Both are bound to the search filter model
 * taken from the result model's settings. Typed text reaches the model after a pause and is also
 * recorded in the local search history. Model changes flow back through refreshState, which copies
 * text and check state into the widgets only where they differ. The text and check box also follow
 * the result model's enabled bindings, and text focus is restored after they are re-enabled.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.controller.HistoryStoreController;
import com.lannevan.ui.controller.HistoryType;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.SearchFilterModel;
import com.lannevan.ui.functor.view.layout.Spacing;

import java.util.Objects;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class FilterHistoryComposite {

	final SearchFilterModel filterModel;
	Button filterToggle;
	private static final String[] messages = new String[] { "", "" };
	private static final Color emptyBackground = ColorPalette.getColor(SWT.COLOR_WHITE);

	private final ToolBar toolBar;
	private final PreferenceResultModel model;
	private ClearableText searchField;
	private Button historyButton;
	private Text textControl;
	/**
	 * Records whether the text had focus at the last disable, so that focus can be returned when
	 * the controls are enabled again.
	 */
	private boolean textHadFocus;

	FilterHistoryComposite(ToolBar toolBar, PreferenceResultModel model) {
		this.toolBar = toolBar;
		this.model = model;
		filterModel = model.getSettings();

		initialize();
	}

	/**
	 * useCurrentText becomes the popup's confirm-on-select flag: it is true when the Down-arrow
	 * key is pressed in the text and false when the mouse is pressed on the history arrow.
	 */
	private void openDialog(boolean useCurrentText) {
		SearchHistoryPopup popup = new SearchHistoryPopup(searchField, textControl);
		popup.setConfirmOnSelect(useCurrentText);
		popup.open();
	}

	private void initialize() {
		createToolItem();

		addKeyHandler();
		addMouseHandler();
		bindObservers();

		refreshState();
	}

	/**
	 * A tool bar hosts controls only through a SEPARATOR item, so the composite is packed first
	 * and its packed width is then given to the item.
	 */
	private void createToolItem() {
		Composite composite = new Composite(toolBar, SWT.NONE);
		// Three columns give one cell each to the search field, the history arrow and the option
		// row, with no gaps between them.
		GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(3).applyTo(composite);

		createSearchRow(composite);
		createOptionRow(composite);

		composite.pack();

		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR);
		item.setWidth(composite.getSize().x);
		item.setControl(composite);
	}

	private void createSearchRow(Composite composite) {
		// search text
		searchField = new ClearableText(composite, SWT.BORDER);
		textControl = searchField.getTextField();
		textControl.setMessage(messages[0]);

		// The 400-pixel width hint sets the search field's preferred width, and through pack it
		// also sets the width of the tool item.
		GridDataFactory.fillDefaults().indent(0, Spacing.verticalIndent()).hint(400, SWT.DEFAULT).applyTo(searchField);

		// history button
		historyButton = new Button(composite, SWT.ARROW | SWT.DOWN);
		GridDataFactory.fillDefaults().span(0, 0).applyTo(historyButton);
	}

	private void createOptionRow(Composite composite) {
		Composite optionRow = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(5, 2, 0, 0).applyTo(optionRow);

		filterToggle = new Button(optionRow, SWT.CHECK);
		filterToggle.setText(messages[1]);
		GridDataFactory.fillDefaults().applyTo(filterToggle);
	}

	private void addKeyHandler() {
		textControl.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == SWT.ARROW_DOWN) {
					openDialog(true);
				}
			}
		});
	}

	private void addMouseHandler() {
		historyButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				openDialog(false);
			}
		});
	}

	private void bindObservers() {
		// update filter text from text field
		@SuppressWarnings("unchecked")
		IObservableValue<String> textValue = (IObservableValue<String>) SWTObservables
				.observeDelayedValue(1000, SWTObservables.observeText(textControl, SWT.Modify));
		textValue.addValueChangeListener(event -> {
			String text = (String) event.getObservableValue().getValue();
			filterModel.setText(text);
			HistoryStoreController.getInstance().addEntry(HistoryType.localsearch, text);
		});

		// listen for model changes to refresh state
		ValueListener<SearchFilterModel> filterListener = b -> refreshState();
		filterModel.addPreferenceListener(filterListener);
		toolBar.addDisposeListener(e -> filterModel.removePreferenceListener(filterListener));

		ValueListener<Boolean> listener = b -> {
			if (!textControl.isDisposed()) {
				boolean enabled = b;
				// Focus is captured only on a disable, before setEnabled(false) takes it away. On
				// re-enable, focus returns only if the text had it at that moment, for example
				// when the user was typing as the controls were disabled.
				if (!enabled) {
					textHadFocus = textControl.isFocusControl();
				}
				textControl.setEnabled(enabled);
				filterToggle.setEnabled(enabled);
				if (enabled && textHadFocus) {
					textControl.setFocus();
				}
			}
		};
		model.getBindings().addEnabledListener(listener);
		textControl.addDisposeListener(e -> model.getBindings().removeEnabledListener(listener));

		filterToggle.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				filterModel.setEnabled(filterToggle.getSelection());
			}
		});
	}

	private void refreshState() {
		if (!Objects.equals(searchField.getText3(), filterModel.getText())) {
			searchField.setText2(filterModel.getText());
		}
		if (filterToggle.getSelection() != filterModel.isEnabled()) {
			filterToggle.setSelection(filterModel.isEnabled());
		}
		// The field gets the white empty color when its text is empty and ColorPalette.HIGHLIGHT
		// otherwise.
		searchField.setBackground(searchField.getText3().isEmpty() ? emptyBackground : ColorPalette.HIGHLIGHT);
	}
}
