/*
 * Builds the wizard page that edits the entry delimiter of a split strategy and previews how the
 * samples split with it. populate must run before any preview appears. It copies the sample
 * entries, fills the read-only sample text with their text per field and creates the split updater
 * that refreshPreview needs. Typing in the pattern field reaches the binding model after a
 * one-second pause, and each change of the model's delimiter rebuilds the strategy and reruns the
 * split. The scale or slider narrows the preview to the first N samples, and the helper classes of
 * the package read and write the package-private fields directly.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.sources.ContentSource;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.c.g.a.SplitStrategyBindingModel;
import com.lannevan.ui.c.g.b.PreviewEntrySplitUpdater;
import com.lannevan.ui.c.g.b.PreviewResultComposite;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the split-strategy wizard: how the text of a file splits into entries. The entry
 * delimiter is a regular expression (selecting sample text proposes one) at the beginning or the
 * end of each entry; the preview shows the entries of the first samples. Its listeners, its pattern
 * validator and its sample collector are classes of this package.
 */
public class LineSplitPage extends SplitStrategyPage {

	StyledText sampleText;
	Text entryNameText;
	String entryName;
	/**
	 * Sample text keyed by field name; the linked map keeps fields in first-seen order, which is
	 * the order they are joined into the sample text.
	 */
	final Map<String, String> textByField = new LinkedHashMap<>();
	/**
	 * Number of samples to split, written by the scale or slider listener before it calls
	 * applySliderValue; populate sets it to the entry count, at least 1.
	 */
	int sliderValue;
	SplitStrategyBindingModel lineStrategy;

	private Scale scale;
	private Slider slider;
	private Button beginningButton;
	private Button endButton;
	private ValidatableText patternText;
	private PreviewResultComposite preview;
	private ValidationResult errorLog;
	private DataBindingContext bindingContext;
	private PreviewEntrySplitUpdater splitUpdater;
	/**
	 * Starts empty, so applySliderValue before populate gives an empty sample list instead of
	 * failing.
	 */
	private List<ContentEntry> contentEntries = Collections.emptyList();

	public LineSplitPage(String pageName) {
		super(pageName);
		setTitle(pageName);
	}

	@Override
	public Composite createContent(Composite parent) {
		// The model must be read before the groups are built, because createSampleGroup takes the
		// entry name from its title.
		lineStrategy = getBindingModel();
		errorLog = new ValidationResult();
		// The same validation result has its observers removed in dispose.
		setValidator(errorLog);

		Composite root = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(root);
		createSampleGroup(root);
		createDelimiterGroup(root);
		Group resultGroup = createGroup(root, "Entries");
		preview = new PreviewResultComposite(resultGroup, false, true);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).applyTo(preview);

		bindingContext = new DataBindingContext();
		// The model only receives the pattern after typing has paused for 1000 ms, so the samples
		// are not re-split on each key; the listener below then triggers refreshPreview whenever
		// the model's delimiter value changes.
		bindingContext.bindValue(SWTObservables.observeDelayedValue(1000,
				SWTObservables.observeText(patternText.getControl(), SWT.Modify)), lineStrategy.entryDelimiterObservable());
		lineStrategy.entryDelimiterObservable().addValueChangeListener(event -> refreshPreview());
		return root;
	}

	private void createSampleGroup(Composite root) {
		Group sampleGroup = createGroup(root, "Sample");
		GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).applyTo(sampleGroup);
		entryNameText = new Text(sampleGroup, SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(entryNameText);
		entryNameText.setText(StringUtils.defaultString(lineStrategy.getTitle()));

		// On the cocoa platform a Slider replaces the Scale; only one of the two fields is set,
		// and populate checks which one.
		if ("cocoa".equals(SWT.getPlatform())) {
			slider = new Slider(sampleGroup, SWT.HORIZONTAL);
			// Arguments are selection, minimum, maximum, thumb, increment and page increment; with
			// maximum 2 and thumb 1 the only reachable value is 1 until populate widens the range.
			slider.setValues(1, 1, 2, 1, 1, 1);
			slider.addSelectionListener(new SliderSelectionListener(this, slider));
		} else {
			scale = new Scale(sampleGroup, SWT.HORIZONTAL);
			scale.setMinimum(1);
			// Range 1..1 until populate sets the maximum to the sample count.
			scale.setMaximum(1);
			scale.addSelectionListener(new ScaleSelectionListener(this, scale));
		}
		sampleText = new StyledText(sampleGroup, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(SWT.DEFAULT, 150).applyTo(sampleText);
		sampleText.addMouseListener(new SampleSelectionListener(this));
	}

	private void createDelimiterGroup(Composite root) {
		Group group = createGroup(root, "Entry delimiter");
		GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 10).applyTo(group);
		new Label(group, SWT.NONE).setText("Pattern:");
		ClearableText clearable = new PatternClearableText(this, group, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(clearable);
		patternText = new ValidatableText(clearable.getTextField(), new PatternValidator(this));
		beginningButton = new Button(group, SWT.RADIO);
		beginningButton.setText("starts an entry");
		endButton = new Button(group, SWT.RADIO);
		endButton.setText("ends an entry");
		beginningButton.addSelectionListener(new DelimiterLocationListener(this));
		endButton.addSelectionListener(new DelimiterLocationListener(this));
		Button applyButton = new Button(group, SWT.PUSH);
		applyButton.setText("Apply");
		applyButton.addSelectionListener(new ApplyPatternListener(this));
	}

	private Group createGroup(Composite parent, String title) {
		Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
		group.setText(title);
		return group;
	}

	/** Takes the sample entries: their text is shown by file, the first ones are split in the preview. */
	@Override
	public void populate(ContentSource src, List<ContentEntry> entries) {
		// The copy gives applySliderValue a list of its own to take subList views from.
		contentEntries = new ArrayList<>(entries);
		// With no entries the value is still 1, matching the minimum of the scale and the slider.
		sliderValue = Math.max(1, contentEntries.size());
		// This first updater covers every entry; applySliderValue replaces it with one over the
		// first N.
		splitUpdater = new PreviewEntrySplitUpdater(this, contentEntries, splitService);
		// Cleared because the collector appends to the existing text of a field, so a second
		// populate would otherwise add to the old samples.
		textByField.clear();
		SampleTextCollector collector = new SampleTextCollector(this);
		for (ContentEntry entry : contentEntries) {
			entry.accept(collector);
		}
		// Example: field "a" holding "x" and field "b" holding "y" give the sample text "x\ny".
		sampleText.setText(StringUtils.join(textByField.values(), "\n"));
		if (scale != null) {
			scale.setMaximum(sliderValue);
			scale.setSelection(sliderValue);
		} else {
			// The maximum is one past the count because a slider with thumb 1 reaches at most
			// maximum minus 1; with 5 entries the range is 1 to 5 and 5 is selected.
			slider.setValues(sliderValue, 1, sliderValue + 1, 1, 1, 1);
		}
	}

	@Override
	public void onEnter() {
		// A strategy that already exists overrides the model, so the page shows its delimiter and
		// location; without one the model keeps its current values.
		SplitStrategy strategy = getStrategy();
		if (strategy != null) {
			lineStrategy.setEntryDelimiterLocation(strategy.getEntryDelimiterLocation());
			lineStrategy.setPattern(strategy.getEntryDelimiter());
		}
		beginningButton.setSelection(lineStrategy.getEntryDelimiterLocation() == EntryDelimiterLocation.BEGINNING);
		// Exactly one radio button ends up selected: end unless the location is BEGINNING.
		endButton.setSelection(!beginningButton.getSelection());
		refreshPreview();
	}

	@Override
	public void onLeave() {
		// Clearing the loading flag lets refreshPreview run again when the page is next entered.
		setLoading(false);
	}

	/** Splits the first samples only, as many as the slider says. */
	void applySliderValue() {
		// Example: sliderValue 3 with 5 entries splits entries 0 to 2; the min keeps the end index
		// valid when the value exceeds the list size.
		List<ContentEntry> samples = contentEntries.subList(0, Math.min(sliderValue, contentEntries.size()));
		splitUpdater = new PreviewEntrySplitUpdater(this, samples, splitService);
		refreshPreview();
	}

	/** Takes the position of the delimiter from the radio buttons. */
	void applySettings() {
		lineStrategy.setEntryDelimiterLocation(
				endButton.getSelection() ? EntryDelimiterLocation.END : EntryDelimiterLocation.BEGINNING);
	}

	void refreshPreview() {
		// Returns while the loading flag is set and before populate has created the updater; the
		// flag set below stays set until setLoading(false) is called, as onLeave does.
		if (isLoading() || splitUpdater == null) {
			return;
		}
		setLoading(true);
		SplitStrategy strategy = createStrategy();
		clearPreview();
		showSplit(this, strategy);
	}

	void clearPreview() {
		if (preview != null) {
			preview.setResults(Collections.emptyList());
		}
	}

	/** The current strategy with the entry delimiter of the page; a blank pattern splits by lines. */
	SplitStrategy createStrategy() {
		// Without a current strategy the builder starts from the null strategy.
		SplitStrategy strategy = getStrategy() == null ? SplitStrategy.NULL_SPLIT_STRATEGY : getStrategy();
		String pattern = getBindingModel().getPattern();
		EntryDelimiterType type = StringUtils.isBlank(pattern) ? EntryDelimiterType.UNDEFINED : EntryDelimiterType.REGEX;
		// An earlier error is cleared first, so a message remains only when this build fails.
		setErrorMessage(null);
		try {
			return SplitStrategy.factory().from(strategy)
					.entryDelimiter(pattern, type, getBindingModel().getEntryDelimiterLocation()).build();
		} catch (RuntimeException e) {
			setErrorMessage(e.getMessage());
			// When the builder rejects the delimiter, its message is shown and the previous
			// strategy is returned, so the preview runs with the old settings.
			return strategy;
		}
	}

	/** Keeps the strategy and shows the split of the samples. */
	static void showSplit(LineSplitPage page, SplitStrategy strategy) {
		// The strategy is stored before the split runs, so it is kept even if the split fails.
		page.setStrategy(strategy);
		try {
			page.splitUpdater.applySplit(strategy, page.preview);
		} catch (Exception e) {
			// A failing split is reported as the page error instead of reaching the listener that
			// triggered it.
			page.setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void dispose() {
		// Both fields stay null when createContent never ran.
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		if (errorLog != null) {
			errorLog.deleteObservers();
		}
		super.dispose();
	}
}
