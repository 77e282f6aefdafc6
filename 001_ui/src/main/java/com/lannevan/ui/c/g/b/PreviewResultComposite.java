/*
 * Shows a preview of result entries, switching among a progress page, a message page and a results
 * page on one outer stack layout. The results page holds two radio buttons, an optional hint label
 * and an inner stack that shows either a table or a read-only styled text view of the same
 * entries. Callers normally call showProgress while work runs, then setResults or showMessage.
 * setResults fills the shared ResultModel and text, rebuilds the table and keeps whichever view
 * was on top. Listeners registered through this class attach to the model's notifier, and the
 * model is reset rather than replaced, so they survive each rebuild.
 */
package com.lannevan.ui.c.g.b;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.functor.model.ResultModel;
import com.lannevan.ui.functor.view.result.table.ResultTableViewer;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class PreviewResultComposite extends Composite {
	private final boolean allowGrouping;
	private final boolean keepOrder;
	private final String hintText;

	/**
	 * Outer stack: its top control is optionsBar for results, progressPage or messagePage.
	 */
	private StackLayout pageStack;
	private Composite progressPage;
	private Composite messagePage;

	private org.eclipse.swt.widgets.Label progressLabel;
	private org.eclipse.swt.widgets.Label messageLabel;

	private ResultTableViewer tableViewer;
	private ResultModel resultModel;

	/**
	 * Despite its name, this composite is the whole results page: the buttons and hint label sit
	 * in its first row and resultPanel fills the row below.
	 */
	private Composite optionsBar;

	/**
	 * Inner stack inside resultPanel, choosing between the table and textView.
	 */
	private StackLayout resultStack;
	private StyledText textView;
	private Composite resultPanel;

	Button tableButton;
	private Button textButton;
	public static boolean flipState;
	private static final String[] strings;

	static {
		String[] decoded = new String[6];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		strings = decoded;
	}

	// Reverses the XOR masking of the stored literals
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int mask;
			// The mask repeats every five characters; for example the character at index 7 uses
			// the mask for 7 % 5 = 2, which is 68. Applying XOR with the same mask twice gives
			// back the original character.
			switch (index % 5) {
			case 0:
				mask = 80;
				break;
			case 1:
				mask = 7;
				break;
			case 2:
				mask = 68;
				break;
			case 3:
				mask = 119;
				break;
			default:
				mask = 101;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	public PreviewResultComposite(Composite parent, boolean allowGrouping, boolean keepOrder, String hintText) {
		super(parent, SWT.NONE);
		this.allowGrouping = allowGrouping;
		this.keepOrder = keepOrder;
		this.hintText = hintText;

		buildLayout(this);
	}

	public PreviewResultComposite(Composite parent, boolean allowGrouping, boolean keepOrder) {
		this(parent, allowGrouping, keepOrder, null);
	}

	public PreviewResultComposite(Composite parent) {
		this(parent, true, false, null);
	}

	public StyledText getTextView() {
		return textView;
	}

	public void showTextView() {
		// A StackLayout only shows a new top control after the panel is laid out again, so
		// layout() must follow the assignment.
		resultStack.topControl = textView;
		resultPanel.layout();

		// The radio selections are set in code so they match the view shown, even when the switch
		// did not come from a click.
		textButton.setSelection(true);
		tableButton.setSelection(false);
	}

	public void showTableView() {
		resultStack.topControl = tableViewer.getTable();
		resultPanel.layout();

		tableButton.setSelection(true);
		textButton.setSelection(false);
	}

	public void lockTextButton(boolean lock) {
		if (lock)
			textButton.setEnabled(!lock);
	}

	public void lockTableButton(boolean lock) {
		if (lock)
			tableButton.setEnabled(!lock);
	}

	/**
	 * Shows the message page, with the message placed after a fixed prefix from the strings table.
	 */
	public void showMessage(String message) {
		boolean flip = flipState;
		pageStack.topControl = messagePage;
		layout();
		messageLabel.setText((new StringBuilder(strings[4])).append(message).append("").toString());
		if (AbstractItemModel.equalityToggle)
			flipState = !flip;
	}

	public void showProgress() {
		pageStack.topControl = progressPage;
		layout();
	}

	public List<String> getResultKeys() {
		return resultModel.getSortedTags();
	}

	public void addResultListener(ValueListener<Map<DataPath, Set<String>>> listener) {
		// The listener attaches to the model's notifier, not to the table, so it stays registered
		// when refreshResults disposes and rebuilds the table.
		resultModel.getNotifier().addMapListener(listener);
	}

	public void removeResultListener(ValueListener<Map<DataPath, Set<String>>> listener) {
		resultModel.getNotifier().removeMapListener(listener);
	}

	public synchronized void setResults(List<ResultEntry> results) {
		boolean skipCheck = flipState;
		StyledString sb = new StyledString();
		int i = 0;
		Iterator<ResultEntry> iterator = results.iterator();
		if (skipCheck)
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		String color;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			String text = ((ResultEntry) iterator.next()).getText();
			// Every entry's text is made to end with a newline, so consecutive entries never run
			// together on one line of the text view.
			if (!text.endsWith("\n"))
				text = (new StringBuilder(String.valueOf(text))).append("\n").toString();
			if (i == 0) {
				color = null;
			} else {
				color = strings[0];
			}
			StyledString.Styler styler = StyledString.createColorRegistryStyler((String) null, color);
			sb.append(text, styler);
		}
		refreshResults(sb, results);
	}

	private void refreshResults(StyledString sb, List<ResultEntry> results) {
		// Nothing is updated once the composite is disposed, because every call below touches
		// child widgets.
		if (!isDisposed()) {
			// The model is cleared before the new entries are added, so results from an earlier
			// call do not remain.
			resultModel.resetAll();
			resultModel.addEntries(results);
			textView.setText(sb.toString());
			// Style ranges come from the same StyledString as the text, so their offsets match the
			// text just set.
			textView.setStyleRanges(sb.getStyleRanges());
			// The old table is disposed and a new viewer is built on the refilled model.
			// resultStack may still point at the disposed table until showTableView sets the new
			// one.
			tableViewer.getTable().dispose();
			tableViewer = new ResultTableViewer(resultPanel, resultModel);
			tableViewer.refresh();
			// Moves the outer stack from the progress or message page to the results page.
			pageStack.topControl = optionsBar;
			layout();
			// The view the user last had on top is kept. When the table was on top, the check
			// fails and showTableView puts the new table on the stack.
			if (resultStack.topControl.equals(textView)) {
				showTextView();
				if (!flipState)
					return;
			}
			showTableView();
		}
	}

	private void buildLayout(Composite parent) {
		// The size hint of 777 by 190 pixels sets the preferred size this composite asks of its
		// parent's grid layout.
		GridDataFactory.fillDefaults().grab(true, true).hint(777, 190).applyTo(parent);
		pageStack = new StackLayout();
		parent.setLayout(pageStack);
		// optionsBar must exist before createResultViews runs, because resultPanel is created
		// inside it.
		optionsBar = new Composite(parent, SWT.NONE);
		// Building the options bar first puts the two buttons and the hint label in the first row
		// of its three-column grid, so resultPanel, which spans all three columns, falls into the
		// second row.
		createOptionsBar();
		createResultViews(parent);
		createProgressPage(parent);
		createMessagePage(parent);
		// The progress page is shown until results or a message arrive.
		pageStack.topControl = progressPage;
	}

	private void createResultViews(Composite parent) {
		resultStack = new StackLayout();
		resultPanel = new Composite(optionsBar, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(resultPanel);
		resultPanel.setLayout(resultStack);
		// The model keeps the grouping and order flags given to the constructor; it is created
		// once here and reused by every later table rebuild.
		resultModel = new ResultModel(allowGrouping, false, keepOrder);
		tableViewer = new ResultTableViewer(resultPanel, resultModel);
		// The table starts on top, which matches tableButton being selected in createOptionsBar.
		resultStack.topControl = tableViewer.getTable();
		textView = new StyledText(resultPanel, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		textView.setEditable(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(textView);
	}

	private void createOptionsBar() {
		GridDataFactory.fillDefaults().grab(true, true).applyTo(optionsBar);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(optionsBar);
		tableButton = new Button(optionsBar, SWT.RADIO);
		tableButton.setText(strings[2]);
		tableButton.setSelection(true);
		textButton = new Button(optionsBar, SWT.RADIO);
		textButton.setText(strings[1]);
		TooltipLabel infoLabel = new TooltipLabel(optionsBar);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(infoLabel.getLabel());
		// The hint label always takes its grid cell but is hidden when hintText is null, empty or
		// blank.
		if (StringUtils.isNotBlank(hintText)) {
			infoLabel.setText(hintText);
			infoLabel.getLabel().setVisible(true);
			if (flipState)
				infoLabel.getLabel().setVisible(false);
		} else
			infoLabel.getLabel().setVisible(false);
		// SWT sends selection events to a radio button both when it gains and when it loses
		// selection, so one listener on tableButton covers clicks on either button. It reads the
		// table button's state to decide which view to show.
		SelectionAdapter selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (tableButton.getSelection()) {
					showTableView();
					if (!flipState)
						return;
				}
				showTextView();
			}
		};
		tableButton.addSelectionListener(selectionListener);
	}

	private void createProgressPage(Composite parent) {
		progressPage = new Composite(parent, SWT.NONE);
		// The large top and bottom margin places the indeterminate bar and its label near the
		// vertical middle of the page.
		GridLayoutFactory.swtDefaults().margins(30, 70).applyTo(progressPage);
		ProgressBar iconLabel = new ProgressBar(progressPage, SWT.HORIZONTAL | SWT.INDETERMINATE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(iconLabel);
		progressLabel = new org.eclipse.swt.widgets.Label(progressPage, SWT.CENTER);
		progressLabel.setText(strings[5]);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(progressLabel);
	}

	private void createMessagePage(Composite parent) {
		messagePage = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().margins(30, 20).applyTo(messagePage);
		// SWT.WRAP lets long messages break across lines within the page width.
		messageLabel = new org.eclipse.swt.widgets.Label(messagePage, SWT.NONE | SWT.WRAP);
		messageLabel.setText(strings[3]);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(messageLabel);
	}
}
