package com.lannevan.ui.b.n.a;

import com.lannevan.ui.text.adapter.ComboAdapter;
import com.lannevan.ui.timeframe.DefaultStringValidator;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * This provides a base implementation that can easily be used by components
 * which need to be validated. It is a specialized ValidatableBase that uses the
 * Base's type of String.  Though it can be used raw, it is doubtless easiest to
 * use as the basis for classes extending the functionality of a specific SWT
 * control.
 */
public class ValidatableCombo extends ValidatableField {

	public ValidatableCombo(Combo c, StringNormalizer validator) {
		super(new ComboAdapter(c), validator);
	}

	public ValidatableCombo(Combo c) {
		this(c, new DefaultStringValidator());
	}

	public ValidatableCombo(Composite parent, StringNormalizer validator) {
		this(new Combo(parent, SWT.NONE), validator);
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
	}

	public ValidatableCombo(Composite parent) {
		this(parent, new DefaultStringValidator());
	}

	@Override
	public Combo getControl() {
		return (Combo)super.getControl();
	}

	public void setVisibleItemCount(int count) {
		getControl().setVisibleItemCount(count);
	}

	public void setTextLimit(int limit) {
		getControl().setTextLimit(limit);
	}

	public void setItems(String[]items) {
		getControl().setItems(items);
	}

	public void setToolTipText(String text) {
	    getControl().setToolTipText(text);
	}

    public void select(int index) {
        getControl().select(index);
    }

    public void selectAndUpdate(int index) {
        getControl().select(index);
        setInitialValue(getControl().getText());
        refresh();
    }

    public int getSelectionIndex() {
        return getControl().getSelectionIndex();
    }
}
