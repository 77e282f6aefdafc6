/*
 * Shows one result entry as read-only styled text and keeps its highlighting up to date. Each
 * entry delivered by the search context's notifier is turned into a SegmentList using the XML
 * result preferences. Highlights are layered in a fixed order: custom segment styles, then
 * search-filter highlights, then a solid border around the entry's own match. A
 * ResultDetailsContextMenu and Ctrl/Command key shortcuts for select-all and find are attached to
 * the widget. Listeners and font registration are removed when the widget is disposed.
 */
package com.lannevan.ui.functor.view.result.container;

import com.lannevan.core.api.preferences.XmlPreferences;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.events.MultiPartTextFactory;
import com.lannevan.ui.events.SegmentList;
import com.lannevan.ui.events.StyleRangeMerger;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.functor.export.SearchHighlighter;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.SearchFilterModel;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides the ability to display styled text
 * 
 */
public class ResultDetailsTextComposite {

	private static final String EMPTY_TEXT = "";
	/**
	 * Looked up once at class load and shared by all instances.
	 */
	private static final Color borderColor = ColorPalette.getColor(15);

	private final PreferenceResultModel searchContext;
	private final TabItemSearchModel searchModel;
	private final GroupingFilterModel queryModel;
	private final ResultContainer resultState;
	private final UserPreferencesController preferences;
	StyledText textWidget;
	ResultDetailsContextMenu contextMenu;

	/**
	 * Null until the first showEntry call; applyHighlights reads it, so showEntry must run before
	 * any refresh.
	 */
	private SegmentList styledContent; // the styled content

	/**
	 * matchStart is -1 when the entry has no highlight text or the text does not contain it;
	 * matchLength 0 disables the border.
	 */
	private int matchStart, matchLength;

	/**
	 * Constructor
	 */
	public ResultDetailsTextComposite(Composite parent, PreferenceResultModel searchContext, TabItemSearchModel searchModel,
		GroupingFilterModel queryModel, ResultContainer resultState) {

		this.searchContext = searchContext;
		this.searchModel = searchModel;
		this.queryModel = queryModel;
		this.resultState = resultState;
		this.preferences = ApplicationRegistry.getBean(UserPreferencesController.class);
		createTextWidget(parent);
		createContextMenu();
		registerResultListener();
	}

	/**
	 * Displays an entry
	 */
	private void showEntry(ResultEntry entry) {
		// A null entry shows empty text with no match border.
		String text = EMPTY_TEXT;
		matchLength = 0;
		if (entry!=null) {
			text = entry.getText();
			String matchText = entry.getHighlight();
			// For text "abc match" and highlight "match", matchStart is 4 and matchLength is 5.
			this.matchStart = matchText==null ? -1 : text.indexOf(matchText);
			this.matchLength = StringUtils.length(matchText);
		}

		XmlPreferences options = preferences.getPreferences().getResultOptions().getXmlPreferences();
		styledContent = MultiPartTextFactory.getInstance().create(text, options);
		// Wrapping is read from the preferences again on each entry, so preference changes apply
		// on the next entry.
		textWidget.setWordWrap(this.preferences.getPreferences().getResultOptions().getWrap());
		textWidget.setText(styledContent.toString());
		// The border must come after applyHighlights, because applyHighlights first clears every
		// style range.
		applyHighlights();
		highlightMatch();
	}

	/**
	 * Draws a border around the match within the text
	 */
	private void highlightMatch() {
		if (matchStart >= 0 && matchLength > 0) {
			StyleRange range = new StyleRange();
			range.start = matchStart;
			range.length = matchLength;
			range.borderStyle = SWT.BORDER_SOLID;
			range.borderColor = borderColor;
			// Existing ranges in the match span are merged with the border so their colours
			// survive.
			List<StyleRange> existing = Arrays.asList(this.textWidget.getStyleRanges(range.start, range.length));
			List<StyleRange> merged = StyleRangeMerger.getInstance().mergeRange(existing, range);
			textWidget.replaceStyleRanges(matchStart, matchLength, merged.toArray(new StyleRange[merged.size()]));
		}
	}

	/**
	 * Clears the text field
	 */
	void clearText() {
		textWidget.setText(EMPTY_TEXT);
	}

	/**
	 * Returns whether the text field is empty
	 */
	boolean isEmpty() {
		// Compares the widget's current text, not the last entry.
		return EMPTY_TEXT.equals(textWidget.getText());
	}

	/**
	 * Re-updates the highlights
	 */
	void refresh() {
		// Redraws, then rebuilds all highlights from the stored content and match.
		this.textWidget.redraw();
		applyHighlights();
		highlightMatch();
	}

	/**
	 * Creates the control
	 */
	private void createTextWidget(Composite parent) {
		textWidget = new StyledText(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		textWidget.setLayoutData(new GridData(GridData.FILL_BOTH));
		textWidget.setEditable(false);
		// Registered with TableFontColorManager and deregistered by the dispose listener below.
		TableFontColorManager.getInstance().addControl(textWidget);
		addListeners();
	}

	/**
	 * Adds listeners
	 */
	private void addListeners() {
		textWidget.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (isSelectAllKey(e)) {
					textWidget.selectAll();
					// Select-all stops here unless keepOpen is set; otherwise the find check still
					// runs.
					if(!ResultDetailsContextMenu.keepOpen) {
						return;
					}
				}
				if (isFindKey(e)) {
					contextMenu.showSearchDialog();
				}
			}

		});
		textWidget.addDisposeListener(e -> {
			TableFontColorManager.getInstance().removeControl(textWidget);
		});
	}

	private boolean isFindKey(KeyEvent e) {
		// SWT.MOD1 is Ctrl on most platforms and Command on macOS.
		if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'f') {
			return true;
		}
		return false;
	}

	/**
	 * Returns whether the event signaled select all key stroke
	 */
	final boolean isSelectAllKey(KeyEvent e) {
		if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a') {
			return true;
		}
		return false;
	}

	/**
	 * Register result listener
	 */
	private void registerResultListener() {
		// Runs before the listener is added, so styledContent exists from the start.
		showEntry(null); // clear
		// An entry is shown only while resultState reports empty; otherwise the text is cleared.
		ValueListener<ResultEntry> listener = entry -> showEntry(resultState.isEmpty() ? entry : null);
		searchContext.getNotifier().addEntryListener(listener);
		textWidget.addDisposeListener(e -> searchContext.getNotifier().removeEntryListener(listener));
	}

	/**
	 * Applies highlights to the text widget
	 */
	private void applyHighlights() {
		// Null clears every existing style range before rebuilding.
		textWidget.setStyleRange(null);

		// add custom ranges
		if(this.styledContent.hasStyleRanges()) {
			textWidget.setStyleRanges(styledContent.getStyleRanges().stream().toArray(StyleRange[]::new));
		}

		// add search highlight
		SearchFilterModel settings = searchContext.getSettings();
		SearchHighlighter highlighter = new SearchHighlighter(queryModel, settings);
		List<StyleRange> styles = highlighter.getStyleRangesWithin(textWidget.getText(), matchStart, matchLength);
		// Each search range replaces whatever style covered its span, overriding custom segment
		// styles there.
		styles.stream().forEach(t -> this.textWidget.replaceStyleRanges(t.start, t.length, new StyleRange[] {t}));
	}

	/**
	 * Creates a context menu
	 */
	private void createContextMenu() {
		Supplier<String> textSupplier =  () -> textWidget.getText();
		Supplier<String> selectionSupplier =  () -> textWidget.getSelectionText();
		DualIntConsumer selectionSetter = (start, length) -> textWidget.setSelection(start, length);

		// The menu constructor takes the selection supplier before the text supplier, so here the
		// menu's textSupplier receives the widget's selection text and its selectionSupplier the
		// full text.
		contextMenu = new ResultDetailsContextMenu(textWidget, searchModel, searchContext, textSupplier, selectionSupplier, selectionSetter);
		textWidget.setMenu(contextMenu.getMenu());
	}
}
