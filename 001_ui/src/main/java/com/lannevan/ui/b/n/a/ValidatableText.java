package com.lannevan.ui.b.n.a;

import com.lannevan.ui.text.adapter.TextAdapter;
import com.lannevan.ui.timeframe.DefaultStringValidator;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This class is a single (or multi line) text control, with decoration
 * and validation. It can be set to "required".
 */
public class ValidatableText extends ValidatableField {

	public ValidatableText(Text t, StringNormalizer validation) {
		super(new TextAdapter(t), validation);
	}

	public ValidatableText(Text t) {
		this(t, new DefaultStringValidator());
	}

	public ValidatableText(Composite parent) {
		this(parent, new DefaultStringValidator());
	}

	public ValidatableText(Composite parent, StringNormalizer validation) {
		this(new Text(parent, SWT.BORDER), validation);
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}

		});
	}

	/**
	 * Use this when you want the widget to also evaluate a style.
	 */
	public ValidatableText(Composite parent, int style, StringNormalizer validation) {
		this(new Text(parent, style), validation);
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}

		});
	}

	@Override
	public Text getControl() {
		return (Text)super.getControl();
	}

	public void setEnabled(boolean state) {
		getControl().setEnabled(state);
	}

	public void setTextLimit(int limit) {
		getControl().setTextLimit(limit);
	}


}
