/*
 * Builds a wizard page where the user derives a date-time split pattern. Selecting text in the
 * input preview asks SplitService2 for a locale, a localized pattern and a regex, and applyLocale
 * writes these into the binding model. Data binding ties the locale combo, the localized-pattern
 * field and the read-only regex field to model values with 1000–1500 ms delays. Listeners on those
 * values rebuild the SplitStrategy through buildStrategy and refresh the output preview via the
 * PreviewEntrySplitUpdater. The loading flag stops listeners from running while the page writes
 * the model itself, and populate must run before any preview update because it creates
 * splitUpdater.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entry.visitor.EntrySplitCollector;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.sources.ContentSource;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.regex.RegexTranslator;
import com.lannevan.core.kernel.split.service.SplitResult;
import com.lannevan.core.kernel.split.service.SplitService2;
import com.lannevan.ui.c.g.b.PreviewEntrySplitUpdater;
import com.lannevan.ui.c.g.b.PreviewResultComposite;
import com.lannevan.ui.events.BaseComponent;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.timeframe.StringNormalizer;
import com.lannevan.ui.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.StringValueTransformer;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DateTimePage extends SplitStrategyPage {
	/**
	 * Passed to SplitService2.forSource each time a pattern is detected from selected text or from
	 * split entries.
	 */
	private final DataSource sessionContext;
	private final DataBindingContext bindingContext;

	/**
	 * Shows the source text; a mouse-up over a selection in its text view starts pattern
	 * detection.
	 */
	PreviewResultComposite inputPreview;
	ValidatableText localizedText;
	ValidatableText regexText;
	Combo localeCombo;
	private PreviewResultComposite outputPreview;
	/**
	 * Created in createContent and registered as the page's validator; the locale listener and
	 * buildStrategy report failures to it, and its observers are removed on dispose.
	 */
	private ValidationResult errorLog;
	/**
	 * Null until populate runs, so preview updates and the add button depend on populate having
	 * been called first.
	 */
	PreviewEntrySplitUpdater splitUpdater;
	/**
	 * Starts disabled and is disabled again by onEnter; onLeave re-enables it.
	 */
	private Button addButton;
	/**
	 * Both listeners are kept in fields so that the disposer can remove the same instances it
	 * added in bindControls.
	 */
	private IValueChangeListener patternListener;
	private IValueChangeListener localeListener;

	public DateTimePage(String pageName, DataSource sessionContext) {
		super(pageName);
		setTitle(pageName);
		this.sessionContext = sessionContext;
		// Each page owns its binding context, and the disposer disposes it together with the page.
		this.bindingContext = new DataBindingContext();
	}

	@Override
	public Composite createContent(final Composite parentComposite) {
		Composite rootComposite = new Composite(parentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(rootComposite);

		// The error log exists and is registered before any control is built, so validators and
		// listeners never see a missing log.
		errorLog = new ValidationResult();
		setValidator(errorLog);

		createInputGroup(rootComposite);
		createPatternGroup(rootComposite);
		createOutputGroup(rootComposite);
		// Must follow the three group builders, because it observes regexText, localizedText and
		// localeCombo, which they create.
		bindControls();

		return rootComposite;
	}

	private void createInputGroup(Composite rootComposite) {
		Group sourceGroup = createGroup(rootComposite, messages[3]);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceGroup);

		inputPreview = new PreviewResultComposite(sourceGroup, false, false, getPreviewHint());
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 180).applyTo(inputPreview);
		inputPreview.showTextView();

		// mouseUp fires once a drag selection is finished, so the selected text is handed to
		// applyPattern; a plain click yields an empty selection, and applyPattern ignores that.
		inputPreview.getTextView().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyPattern(inputPreview.getTextView().getSelectionText());
			}
		});
	}

	private void createPatternGroup(Composite rootComposite) {
		Group patternGroup = createGroup(rootComposite, messages[0]);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(patternGroup);

		createLocaleRow(patternGroup);
		createPatternRow(patternGroup);
		createRegexRow(patternGroup);
	}

	private void createLocaleRow(Group patternGroup) {
		Composite localeComposite = new Composite(patternGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(localeComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(localeComposite);

		createLabel(localeComposite, messages[11]);
		// The hidden tooltip label fills the icon column, so the combo starts in the same column
		// as the text fields of the pattern and regex rows.
		new TooltipLabel(localeComposite).getLabel().setVisible(false);

		localeCombo = new ComboViewer(localeComposite, SWT.READ_ONLY).getCombo();
		GridDataFactory.swtDefaults().applyTo(localeCombo);

		// Locales are ordered by their toString form, e.g. "de" before "de_DE" before "en". A
		// blank item is then appended so the combo can show no locale, and the list goes into the
		// model's locale items, which bindControls mirrors into the combo.
		List<Locale> locales = new ArrayList<Locale>(Arrays.asList(Locale.getAvailableLocales()));
		Collections.sort(locales, new Comparator<Locale>() {
			public int compare(Locale locale0, Locale locale1) {
				return locale0.toString().compareTo(locale1.toString());
			}
		});
		Collection<String> localeNames = CollectionUtils.collect(locales, StringValueTransformer.getInstance());
		List<String> localeItems = new ArrayList<String>(localeNames);
		localeItems.add("");
		getBindingModel().getLocaleItems().addAll(localeItems);
		Collections.sort(localeItems);
	}

	private Label createLabel(Composite parentComposite, String labelText) {
		Label label = new Label(parentComposite, SWT.NONE);
		label.setText(labelText);
		// A fixed width hint of 110 gives the labels of every row the same width, so the fields
		// beside them line up.
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(110, SWT.DEFAULT).applyTo(label);
		return label;
	}

	private void createPatternRow(Group patternGroup) {
		Composite patternComposite = new Composite(patternGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(patternComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(patternComposite);

		createLabel(patternComposite, messages[6]);

		TooltipLabel iconLabel = new TooltipLabel(patternComposite);
		iconLabel.setText(getPatternHint());

		ClearableText localizedTextField = createLocalizedText(patternComposite);
		wrapLocalizedText(localizedTextField);
		// localizedText is assigned inside wrapLocalizedText, so this layout step must come after
		// that call.
		GridDataFactory.fillDefaults().grab(true, false).applyTo(localizedText.getControl());
		localizedText.getControl().setMessage(messages[5]);

		addButton = new Button(patternComposite, SWT.PUSH);
		addButton.setText(messages[4]);
		addButton.setEnabled(false);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Re-splits the entries held by splitUpdater, so this needs populate to have run.
				applyEntries(splitUpdater.getContentEntries());
			}
		});
	}

	private ClearableText createLocalizedText(Composite patternComposite) {
		return new ClearableText(patternComposite, SWT.BORDER | SWT.SINGLE) {
			@Override
			protected void onIconClicked() {
				// The model's localized value is cleared before the superclass clears the field,
				// so the model and the field end up empty together.
				getBindingModel().setLocalized("");
				super.onIconClicked();
			}
		};
	}

	private void wrapLocalizedText(ClearableText localizedTextField) {
		// The validator takes the locale from the combo, falling back to strings[0] when it is
		// blank. It translates the localized pattern to a regex with RegexTranslator and compiles
		// it, and any exception message, prefixed with strings[1], goes to the log; normalize
		// returns the text unchanged.
		localizedText = new ValidatableText(localizedTextField.getTextField(), new StringNormalizer() {
			private final String[] strings = {
					decode("", 123, 113, 63, 57, 111),
					decode("", 123, 113, 63, 57, 111) };

			@Override
			public void validate(String text, ValidationResult log, boolean initialText) {
				try {
					// localizedText is assigned only after the ValidatableText constructor
					// returns, so any validation called before then is skipped.
					if (localizedText != null) {
						String localeText = localeCombo.getText();

						if (StringUtils.isBlank(localeText)) {
							localeText = strings[0];
						}

						Locale locale = LocaleUtils.toLocale(localeText);
						String pattern = localizedText.getText();
						if (pattern == null) pattern = "";
						String regexText = RegexTranslator.translate(pattern, locale);
						// The compiled Pattern is discarded; compiling only brings syntax errors
						// to the surface as exceptions.
						Pattern.compile(regexText);
					}
				} catch (Exception e) {
					log.normalize(strings[1] + e.getMessage());
				}
			}

			@Override
			public String normalize(String text) {
				return text;
			}

		});
	}
	
	private void createRegexRow(Group patternGroup) {
		Composite regRow = new Composite(patternGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(regRow);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(regRow);

		createLabel(regRow, messages[10]);
		new TooltipLabel(regRow).getLabel().setVisible(false);

		// Both hooks are empty, so clearing or typing in this field sets off none of
		// ClearableText's own reactions; its clear icon is also hidden below.
		ClearableText localePatternField = new ClearableText(regRow, SWT.BORDER) {
			@Override
			protected void onIconClicked() {}
			@Override
			protected void onTextModified() {}
		};
		localePatternField.getIconLabel().setVisible(false);
		regexText = new ValidatableText(localePatternField.getTextField(), new StringNormalizer() {
			private final String message = decode("", 34, 62, 74, 107, 103);

			@Override
			public void validate(String text, ValidationResult log, boolean initialText) {
				try {
					// The error message is cleared first, so a regex that compiles removes the
					// message left by an earlier failure.
					setErrorMessage(null);
					if(regexText != null) Pattern.compile(text.trim());
				} catch (PatternSyntaxException e) {
					setErrorMessage(message + e.getMessage());
				}
			}

			@Override
			public String normalize(String text) {
				return text.trim();
			}
		});

		regexText.setEnabled(true);
		// The regex is not typed by the user; it is written into the model by the locale listener
		// and by applyLocale, and the binding shows it here.
		regexText.getControl().setEditable(false);
		regexText.getControl().setForeground(ColorPalette.getColor(16));

		GridDataFactory.fillDefaults().grab(true, false).applyTo(regexText.getControl());
	}

	private void createOutputGroup(Composite rootComposite) {
		Group outputGroup = createGroup(rootComposite, messages[7]);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(outputGroup);

		outputPreview = new PreviewResultComposite(outputGroup, true, false);
		outputPreview.lockTextButton(true);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).applyTo(outputPreview);
	}

	private void bindControls() {
		// A delayed observable passes the text to the model only after 1500 ms without further
		// edits, so typing does not rebuild the strategy on every keystroke; the combo uses 1000
		// ms.
		ISWTObservableValue localePatternObservable = SWTObservables.observeDelayedValue(1500, SWTObservables
				.observeText(regexText.getControl(), SWT.Modify));
		bindingContext.bindValue(localePatternObservable, getBindingModel().k(), null, null);

		ISWTObservableValue localizedPatternObservable = SWTObservables.observeDelayedValue(1500, SWTObservables
				.observeText(localizedText.getControl(), SWT.Modify));
		bindingContext.bindValue(localizedPatternObservable, getBindingModel().o(), null, null);
		
		IObservableList localeItemsObservable = SWTObservables.observeItems(localeCombo);
		// Keeps the combo's items equal to the model's locale list filled in createLocaleRow.
		bindingContext.bindList(localeItemsObservable, getBindingModel().getLocaleItems(), null, null);

		ISWTObservableValue localeObservable = SWTObservables.observeDelayedValue(1000, SWTObservables
				.observeText(localeCombo));
		bindingContext.bindValue(localeObservable, getBindingModel().m(), null, null);
		
		initPatternListener();
		initLocaleListener();
		// o() is bound to the localized-pattern field, so localeListener runs when that text
		// settles, while m(), bound to the combo, triggers patternListener.
		getBindingModel().o().addValueChangeListener(localeListener);
		getBindingModel().m().addValueChangeListener(patternListener);
	}

	private void initPatternListener() {
		patternListener = event -> {
			// Skipped while loading is set, that is, while the page is writing the model itself or
			// another update is in progress.
			if (!isLoading()) {
				setLoading(true);
				updatePreviews(buildStrategy(), outputPreview);
			}
		};
	}

	private void initLocaleListener() {
		// A blank locale is replaced by messages[2] and written back to the model. The localized
		// pattern (null read as empty) is then translated under that locale, the resulting regex
		// is stored, and the strategy and output preview are rebuilt. Failures are logged with the
		// messages[1] prefix, and onLeave in the finally block clears loading and enables the add
		// button even after a failure.
		localeListener = event -> {
			if (!isLoading()) {
				setLoading(true);

				try {
					String locStr = getBindingModel().getLocaleText();
					if (StringUtils.isBlank(locStr)) {
						locStr = messages[2];
						getBindingModel().setLocale(locStr);
					}

					Locale loc = LocaleUtils.toLocale(locStr);
					String localizedPattern = getBindingModel().getLocalizedText();
					if (localizedPattern == null) localizedPattern = "";
					String regexPattern = RegexTranslator.translate(localizedPattern, loc);
					getBindingModel().setRegex(regexPattern);
					updatePreviews(buildStrategy(), outputPreview);
				} catch (Exception e) {
					errorLog.normalize(messages[1] + e.getMessage());
				} finally {
					onLeave();
				}
			}
		};
	}

	/**
	 * With no previews passed, as buildStrategy does, an empty array goes to applySplit. Focus
	 * returns to the localized field so the user can keep typing, and any exception is shown as
	 * the page error.
	 */
	private void updatePreviews(SplitStrategy strategy, PreviewResultComposite... previews) {
		try {
			splitUpdater.applySplit(strategy, previews);
			localizedText.getControl().forceFocus();
		} catch (Exception e1) {
			setErrorMessage(e1.getMessage());
		}
	}
	
	@Override
	public boolean isCurrentPage() {
		return super.isCurrentPage();
	}

	/**
	 * Evaluates the current strategy over the entries, collects the split entries and asks
	 * SplitService2 to detect a pattern from them. On success the detected values are applied, and
	 * in page mode 0 the method stops there; otherwise applyLocale(null, null, null) clears the
	 * locale, regex and localized values.
	 */
	private void applyEntries(List<ContentEntry> contentEntries) {
		SplitStrategy strategy = getStrategy();
		EntrySplitCollector collector = new EntrySplitCollector();
		splitService.evaluate(contentEntries, strategy).collectTo(collector);
		SplitResult splitResult = SplitService2.forSource(sessionContext).splitEntries(collector.getEntries());
		if (splitResult.isSuccess()) {
			applyLocale(splitResult.getLocale(), splitResult.getInput(), splitResult.getOutput());
			if(SplitStrategyPage.pageMode == 0) return;
		}
		
		applyLocale(null, null, null);
	}

	/**
	 * An empty or null selection does nothing. When the model's locale value is live, the text is
	 * split with that locale, but in any page mode other than 0 the result is replaced by a split
	 * without a locale; otherwise the locale-free split is used directly.
	 */
	private void applyPattern(String selectionText) {
		if (StringUtils.isNotEmpty(selectionText)) {
			SplitService2 service = SplitService2.forSource(sessionContext);

			SplitResult splitResult;
			if(WorkbenchUtils.isLiveObservable(getBindingModel().m())) {
				splitResult = service.splitTextWithLocale(selectionText, LocaleUtils.toLocale(getBindingModel()
						.getLocaleText()));
				if((SplitStrategyPage.pageMode != 0)) { 
					splitResult = service.splitText(selectionText);
				}
			} else {
				splitResult = service.splitText(selectionText);
			}
			applyLocale(splitResult.getLocale(), splitResult.getInput(), splitResult.getOutput());
		}
	}

	private void applyLocale(Locale locale, String localizedPattern, String regexPattern) {
		// The current loading flag is saved and loading is forced on while the locale is written,
		// so patternListener, bound to the locale value, skips that write. The flag is restored
		// before the regex and localized writes, so those writes reach their listeners as usual.
		boolean loading = isLoading();

		setLoading(true);
		
		if (locale != null) {
			getBindingModel().setLocale(locale.toString());
			if (SplitStrategyPage.pageMode != 0) {
				getBindingModel().setLocale(null);
			}
		} else {
			getBindingModel().setLocale(null);
		}

		setLoading(loading);

		getBindingModel().setRegex(regexPattern);
		getBindingModel().setLocalized(localizedPattern);
	}

	private Group createGroup(Composite rootComposite, String messageName) {
		Group outputGroup = new Group(rootComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(outputGroup);
		outputGroup.setText(messageName);
		return outputGroup;
	}

	/**
	 * Reads the locale, pattern and regex texts from the model and starts from the current
	 * strategy, or from a default one if none is set. If the pattern or regex is blank, or the
	 * locale is null, pattern and locale are cleared, except in a page mode other than 0.
	 * Otherwise both are set; e.g. "yyyy-MM-dd" with "en_US" gives
	 * withPattern("yyyy-MM-dd").withLocale(en_US).
	 */
	private SplitStrategy buildStrategy() {
		String locStr = getBindingModel().getLocaleText();
		String pattern = getBindingModel().getLocalizedText();
		String regexPattern = getBindingModel().getRegexText();

		SplitStrategy strategy = getStrategy();
		if (strategy == null) {
			strategy = SplitStrategy.factory().build();
		}

		SplitStrategy.Factory factory = SplitStrategy.factory().from(strategy);

		if (StringUtils.isBlank(pattern) || StringUtils.isBlank(regexPattern) || locStr == null) {
			factory = factory.withPattern(null).withLocale((Locale) null);
			if (SplitStrategyPage.pageMode != 0) {
				factory = factory.withPattern(pattern).withLocale(LocaleUtils.toLocale(locStr));
			}
		} else {
			factory = factory.withPattern(pattern).withLocale(LocaleUtils.toLocale(locStr));
		}

		// If build fails, the message goes to the page and to errorLog, and the method returns the
		// earlier or default strategy instead.
		try {
			strategy = factory.build();
			setStrategy(strategy);
			updatePreviews(strategy);
		} catch (Exception e) {
			setErrorMessage(e.getMessage());
			errorLog.normalize(e.getMessage());
		}
		return strategy;
	}

	@Override
	public void populate(ContentSource source, List<ContentEntry> contentEntries) {
		// The entries are copied, so later changes to the caller's list do not reach the updater.
		splitUpdater = new PreviewEntrySplitUpdater(this, new ArrayList<ContentEntry>(contentEntries), splitService);
	}

	@Override
	public void onEnter() {
		// Loading stays set after the first rebuild of both previews; onLeave clears it and
		// re-enables the add button.
		setLoading(true);
		addButton.setEnabled(false);
		updatePreviews(buildStrategy(), inputPreview, outputPreview);
	}

	@Override
	public void onLeave() {
		setLoading(false);
		addButton.setEnabled(true);
	}

	private String getPatternHint() {
		return messages[8];
	}

	private String getPreviewHint() {
		return messages[9];
	}
	
	@Override
	public void dispose() {
		// Tear-down runs through the disposer's hooks: bindings and listeners, then errorLog's
		// observers, then the superclass dispose through disposeBase.
		new DateTimePageDisposer().disposeAll();
	}
	
	private void disposeBase() {
		super.dispose();
	}
	
	private class DateTimePageDisposer extends BaseComponent {

		@Override
		protected void disposeBindings() {
			bindingContext.dispose();
			// Removes the listeners from the same model values they were added to in bindControls.
			getBindingModel().o().removeValueChangeListener(localeListener);
			getBindingModel().m().removeValueChangeListener(patternListener);
		}

		@Override
		protected void disposeObservers() {
			errorLog.deleteObservers();
		}

		@Override
		protected void disposeOwner() {
			disposeBase();
		}
		
	}

	/**
	 * Reverses the XOR obfuscation of an embedded text, cycling through the five key values.
	 */
	private static String decode(String text, int key0, int key1, int key2, int key3, int key4) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key is picked by position modulo 5; e.g. index 7 gives 7 % 5 = 2, so key2 is
			// used. The result is interned, so equal decoded texts share one instance.
			switch (index % 5) {
				case 0:
					key = key0;
					break;
				case 1:
					key = key1;
					break;
				case 2:
					key = key2;
					break;
				case 3:
					key = key3;
					break;
				default:
					key = key4;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Twelve texts built once when the class loads. By index: 0, 3 and 7 are group titles, 4 is
	 * the add-button label, 5 is the localized-field placeholder, 6, 10 and 11 are row labels, 8
	 * and 9 are hints, 2 is the fallback locale and 1 is an error prefix.
	 */
	private static final String[] messages;
	static {
		final String[] strings = new String[12];
		strings[0] = decode("", 34, 42, 101, 32, 94);
		strings[1] = decode("", 34, 42, 101, 32, 94);
		strings[2] = decode("", 34, 42, 101, 32, 94);
		strings[3] = decode("", 34, 42, 101, 32, 94);
		strings[4] = decode("", 34, 42, 101, 32, 94);
		strings[5] = decode("", 34, 42, 101, 32, 94);
		strings[6] = decode("", 34, 42, 101, 32, 94);
		strings[7] = decode("", 34, 42, 101, 32, 94);
		strings[8] = decode("", 34, 42, 101, 32, 94);
		strings[9] = decode("", 34, 42, 101, 32, 94);
		strings[10] = decode("", 34, 42, 101, 32, 94);
		strings[11] = decode("", 34, 42, 101, 32, 94);
		messages = strings;
	}
}
