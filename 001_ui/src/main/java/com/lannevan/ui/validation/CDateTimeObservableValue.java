/*
 * Adapts a Nebula CDateTime widget to the JFace data binding observable-value API, so its selected
 * Date can be bound. Listeners on the widget's Modify and selection events call
 * onSelectionChanged, which fires a value diff from the remembered lastSelection to the widget's
 * current selection. doSetValue writes a Date into the widget with suppressEvents raised, so the
 * events that setSelection triggers do not fire a second diff, and it fires one diff itself.
 */
package com.lannevan.ui.validation;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Date;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class CDateTimeObservableValue extends AbstractObservableValue {


	private final CDateTime dateTime;
	private boolean suppressEvents = false;
	/**
	 * Old side of each diff; it is updated after every fired change so that diffs chain, e.g.
	 * null→d1 and then d1→d2.
	 */
	private Date lastSelection;
	private Listener eventListener = new Listener() {
		
		@Override
		public void handleEvent(Event event) {
			onSelectionChanged();
		}
	};
	private SelectionListener selectionListener = new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent event) {
			onSelectionChanged();			
		}
		
		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			onSelectionChanged();			
		}
	};
	
	/**
	 * Does nothing while doSetValue is writing, because that method reports the change itself.
	 */
	private void onSelectionChanged() {
		if (!this.suppressEvents) {
			Date date = this.dateTime.getSelection();
			this.fireValueChange(Diffs.createValueDiff(this.lastSelection, date));
			this.lastSelection = date;
		}
	}
	
	public CDateTimeObservableValue(Realm realm, CDateTime widget) {
		super(realm);
		boolean suspended = ChangeStackObservable.suspended;
		this.dateTime = widget;
		this.lastSelection = widget.getSelection();
		this.dateTime.addListener(SWT.Modify, this.eventListener);
		this.dateTime.addSelectionListener(this.selectionListener);
		if (suspended) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
	}

	@Override
	public synchronized void dispose() {
		this.dateTime.removeListener(SWT.Modify, this.eventListener);
		super.dispose();
	}

	@Override
	protected Object doGetValue() {
		// Once the widget is disposed it is no longer queried, and the value reads as null.
		return this.dateTime.isDisposed() ? null : this.dateTime.getSelection();
	}

	@Override
	protected void doSetValue(Object value) {
		// Values that are not a Date, null included, leave the widget and lastSelection unchanged.
		if (value instanceof Date) {
			if (!this.dateTime.isDisposed()) {
				try {
					this.suppressEvents = true;
					Date oldValue = this.dateTime.getSelection();
					this.dateTime.setSelection((Date)value);
					this.lastSelection = (Date)value;
					this.fireValueChange(Diffs.createValueDiff(oldValue, value));
				}
				finally {
					this.suppressEvents = false;
				}
			}
		}
	}

	@Override
	public Object getValueType() {
		return Date.class;
	}

	public Widget getWidget() {
		return this.dateTime;
	}
	
	
}
