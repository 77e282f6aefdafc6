/*
 * Displays the newest status message from the StatusHistory singleton in a label beside a small
 * progress bar. The constructor subscribes to the history. createControl builds the widgets, shows
 * the current last entry and unsubscribes when the parent is disposed. update forwards each String
 * notification to the UI thread, where showMessage rewrites the label.
 */
package com.lannevan.ui.j.c.b;

import com.lannevan.ui.application.h.PanelComponent;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.status.model.StatusHistory;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class StatusTextComponent implements PanelComponent, Observer {
	private Label statusLabel;
	private StatusHistory history;
	private ProgressBar progressBar;
	public static int toggleCount = 0;
	private static final String separator = decode("");
	
	public StatusTextComponent() {
		int count = toggleCount;
		this.history = StatusHistory.getInstance();
		this.history.addObserver(this);
		// toggleCount grows by one for each construction made while
		// AbstractItemModel.equalityToggle is set. createControl flips that flag when the count
		// was nonzero.
		if (AbstractItemModel.equalityToggle) {
			toggleCount = ++count;
		}
	}
	
	@Override
	public void createControl(Composite parent) {
		int count = toggleCount;
		Composite contents = new Composite(parent, 0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(contents);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(contents);
		// 258 is SWT.HORIZONTAL | SWT.INDETERMINATE. The bar starts hidden, and showMessage shows
		// it only while the history holds entries.
		this.progressBar = new ProgressBar(contents, 258);
		GridData pd = new GridData(16384, 16777216, false, false);
		pd.heightHint = 10;
		pd.widthHint = 20;
		this.progressBar.setLayoutData(pd);
		this.progressBar.setVisible(false);
		this.statusLabel = new Label(contents, 16384);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(this.statusLabel);
		
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				StatusTextComponent.this.detach();
			}
		});
		refreshStatus();
		if (count != 0)
			AbstractItemModel.equalityToggle = (!AbstractItemModel.equalityToggle);
	}
	
	private void refreshStatus() {
		List<String> entries = this.history.getEntries();
		if (entries.size() > 0) {
			showMessage(entries.get(entries.size() - 1));
		}
	}
	
	@Override
	public void update(Observable o, final Object arg) {
		if ((arg instanceof String)) {
			// Observers run on whichever thread called StatusHistory.add or remove, so the label
			// change is posted to the SWT UI thread. It is skipped there unless
			// WorkbenchUtils.isLive accepts the label.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (WorkbenchUtils.isLive(StatusTextComponent.this.statusLabel))
						StatusTextComponent.this.showMessage((String) arg);
				}
			});
		}
	}
	
	private void showMessage(String text) {
		int size = this.history.size();
		if (size > 1) {
			// With three entries and text "saving", the label reads "(3", then separator, then
			// "saving", and the tooltip lists all entries. A nonzero toggleCount replaces this
			// with the plain text.
			this.statusLabel.setText("(" + size + separator + text);
			this.statusLabel.setToolTipText(this.history.getEntries()
					.toString());
			if (toggleCount != 0) {
				this.statusLabel.setText(text);
				this.statusLabel.setToolTipText("");
			}
		} else {
			this.statusLabel.setText(text);
			this.statusLabel.setToolTipText("");
		}
		// When the history empties, StatusHistory.remove sends an empty string, so the label
		// clears and the bar hides.
		this.progressBar.setVisible(size > 0);
		this.statusLabel.pack();
		this.statusLabel.getParent().layout();
	}
	
	final void detach() {
		this.history.deleteObserver(this);
	}

	// Reverses the XOR encoding of stored string constants.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 57;
				break;
			case 3:
				key = 121;
				break;
			default:
				key = 45;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
