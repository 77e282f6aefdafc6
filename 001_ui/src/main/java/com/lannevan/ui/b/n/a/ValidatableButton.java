package com.lannevan.ui.b.n.a;

import com.lannevan.ui.timeframe.DefaultBooleanValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * This provides a base implementation that can easily be used by components
 * which need to be validated. It is a specialized ValidatableBase that uses the
 * Base's Boolean type.  Though it can be used raw, it is doubtless easiest to
 * use as the basis for classes extending the functionality of a specific SWT
 * control.
 */
public class ValidatableButton extends ValidatableBase<Boolean> {
	private final Button button;
	private boolean initialSelection = false;

	public ValidatableButton(Composite parent) {
		this(new Button(parent, SWT.NONE));
	}

	public ValidatableButton(Composite parent, int style, String label) {
		this(new Button(parent, style));
		button.setText(label);
	}

	public ValidatableButton(Button button) {
		this.button = button;
		initialSelection = button.getSelection();

		//add a listener to redo validation when the value changes
		this.button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		setValidator(new DefaultBooleanValidator());
	}

	@Override
	public Boolean getValue() {
		return button.getSelection();
	}

	@Override
	public boolean isChanged() {
		return button.getSelection() ^ initialSelection;
	}

	public void setInitialSelection(boolean select) {
		initialSelection = select;
		button.setSelection(select);
	}
	public void setSelected(boolean select) {
		button.setSelection(select);
	}
	public boolean isSelected() {
		return button.getSelection();
	}
	public String getText() {
		return button.getText();
	}
	public void setText(String s) {
		button.setText(s);
	}
	public void addSelectionListener(SelectionListener v) {
		button.addSelectionListener(v);
	}
	public void setImage(Image i) {
		button.setImage(i);
	}
	public void setLayoutData(Object obj) {
		button.setLayoutData(obj);
	}
	public void setToolTipText(String tip) {
	    button.setToolTipText(tip);
	}

	@Override
	public Button getControl() {
		return button;
	}

	public void setEnabled(boolean state) {
		button.setEnabled(state);
	}

	public boolean isEnabled() {
		return button.isEnabled();
	}
}
