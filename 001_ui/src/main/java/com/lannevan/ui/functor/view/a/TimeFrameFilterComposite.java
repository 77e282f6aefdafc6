/*
 * Edits one time-frame filter model inside a filter row. The row holds a read-only type combo,
 * then a row composite with an after date field, a before date field or both, and for the after
 * type an optional summary line. Field selections are written into the model. Listeners on the
 * model's DateFilterListeners copy date, type and filter changes back into the fields, the
 * validator button or the tool item, and each is removed when its widget is disposed. The first
 * constructor serves a standalone group with an optional tool item; the second serves a
 * factory-built row with a validator and an add/remove toolbar.
 */
package com.lannevan.ui.functor.view.a;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.timeframe.TimeFrameFieldsController;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemValidator;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.DateFilterListeners;
import com.lannevan.ui.functor.filter.FilterTypeCatalog;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;
import com.lannevan.ui.functor.view.layout.ScreenMetrics;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This class implements a composite to edit a filter containing a time frame.
 */
class TimeFrameFilterComposite implements FilterView {
	private final Composite parent;
	/**
	 * Created only by the second constructor, and setVisible relies on it.
	 */
	private AddRemoveFilterComposite addRemoveComposite;
	private CCombo typeCombo;
	final GroupingFilterModel filterOperator;
	final TimeFrameFilterModel filter;
	private Composite rowComposite;
	private StyledText summaryText;
	/**
	 * afterDateTime and beforeDateTime stay null when the model's type does not create that field,
	 * and they are handed to TimeFrameFieldsController as they are.
	 */
	CDateTime afterDateTime;
	CDateTime beforeDateTime;
	/**
	 * Shared by both date fields: set to the field the mouse was released on, and cleared by the
	 * next focus gain on either field.
	 */
	CDateTime activeDateTime;
	/**
	 * Read on each use, so fields and summaries take the pattern that is current when they are
	 * built.
	 */
	private final Supplier<String> dateFormatSupplier;
	/**
	 * Present only when a validator is given. It decides whether the summary line and the blue
	 * hint segment appear and whether refresh updates the search tail button.
	 */
	private final Optional<TabItemValidator> optionalFilter;
	private final DateFilterListeners filterData;
	private final Optional<Supplier<ToolItem>> toolItemSupplier;
	private final UserPreferencesModel userPreferences;
	/**
	 * Indices 0 and 1 build the before hint, 2 the separator, 3 to 5 the after hint, and 6 the
	 * summary.
	 */
	private static final String[] TEXTS = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("") };

	// Restores a text kept in XOR-encoded form.
	private static String decode(String encoded) {
		// The XOR key cycles through five values by index modulo 5; for example, index 6 takes the
		// case 1 key. The result is interned.
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 73;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 125;
				break;
			default:
				key = 61;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	/**
	 * Fields are assigned before the widgets are built because createTypeCombo and createRow read
	 * the model, the validator option and the format supplier. bindModel runs after createRow
	 * because it needs the date fields that createRow creates.
	 */
	TimeFrameFilterComposite(FilterContainer filters, GroupingFilterModel filter, Supplier<ToolItem> toolItemSupplier) {
		this.parent = filters.getContainer();
		this.filterOperator = filter;
		this.toolItemSupplier = Optional.ofNullable(toolItemSupplier);
		optionalFilter = Optional.empty();
		// Throws ClassCastException when the group's first model is not a time-frame model.
		this.filter = (TimeFrameFilterModel) filter.getFilterModel(0);
		filterData = this.filter.getExecutionFilterHolder();
		userPreferences = ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences();
		dateFormatSupplier = () -> userPreferences.getResultOptions().getDefaultDateTimeOutputFormat();
		createTypeCombo();
		// Shown directly, because setVisible needs addRemoveComposite, which this constructor does
		// not create.
		typeCombo.setVisible(true);
		createRow();
		// A fresh button model; refresh only touches it when a validator is present, which is
		// never the case here.
		bindModel(new SearchTailButtonModel());
		typeCombo.setItems(
				new String[] { TimeFrameFilterType.IS_BETWEEN.toString(), TimeFrameFilterType.IS_BEFORE.toString(),
						TimeFrameFilterType.IS_AFTER.toString() });
		// Selects the model's current type; if its string is not among the three items, indexOf
		// returns -1.
		typeCombo.select(Arrays.asList(typeCombo.getItems()).indexOf(this.filter.getType().toString()));
	}

	/**
	 * Leaves the combo without items; applyOperation fills them.
	 */
	TimeFrameFilterComposite(GroupingFilterModel filterOperator, SearchTailButtonModel searchTailButton,
			TabItemValidator filter, Composite filtersComposite, TimeFrameFilterModel filterModel, boolean visible) {
		this.filterOperator = filterOperator;
		this.parent = filtersComposite;
		optionalFilter = Optional.of(filter);
		toolItemSupplier = Optional.empty();
		this.filter = filterModel;
		filterData = this.filter.getExecutionFilterHolder();
		userPreferences = ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences();
		// Uses the search engine's date-time filter format, while the other constructor uses the
		// result output format.
		this.dateFormatSupplier = () -> userPreferences.getSearchEnginePreferences().getDateTimeFilterFormat();
		createTypeCombo();
		createRow();
		bindModel(searchTailButton);
		// Created after the row so its toolbar follows the row in the parent grid, and setVisible
		// must run after it.
		addRemoveComposite = new AddRemoveFilterComposite(filterOperator, filtersComposite, filterModel);
		setVisible(visible);
	}

	public GroupingFilterModel getFilterOperator() {
		return filterOperator;
	}

	private void createTypeCombo() {
		this.typeCombo = new CCombo(parent, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(ScreenMetrics.getComboSize())
				.applyTo(this.typeCombo);
		SelectionAdapter selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The chosen item text and the current model go to the group, which replaces the
				// model based on that text.
				String selectedTypeText = typeCombo.getItem(typeCombo.getSelectionIndex());
				filterOperator.replaceWithTextFilter(filter, selectedTypeText);
			}
		};
		this.typeCombo.addSelectionListener(selectionListener);
		this.typeCombo.addDisposeListener(event -> this.typeCombo.removeSelectionListener(selectionListener));
	}

	@Override
	public void applyOperation(BooleanOperation booleanOperation, boolean negation, long fromId, long toId) {
		// Uses none of its arguments: it reloads the combo with every time-frame, time-offset and
		// time-unit type from FilterTypeCatalog and reselects the model's current type.
		final FilterTypeCatalog filterTypeCatalog = new FilterTypeCatalog().addTimeFrameTypes()
				.addTimeOffsetAndUnitTypes();
		typeCombo.setItems(filterTypeCatalog.getTypeStrings());
		typeCombo.select(Arrays.asList(typeCombo.getItems()).indexOf(filter.getType().toString()));
	}

	private void createRow() {
		this.rowComposite = new Composite(parent, SWT.NONE);
		// The row takes three cells of the parent's grid and lays out up to three controls of its
		// own.
		GridDataFactory.swtDefaults().span(3, 1).grab(true, false).applyTo(rowComposite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(rowComposite);

		// IS_BETWEEN fills all three columns with the after field, the separator and the before
		// field. IS_AFTER adds the summary only with a validator, and any other type leaves the
		// row empty.
		TimeFrameFilterType filterType = filter.getType();
		if (filterType == TimeFrameFilterType.IS_AFTER) {
			createAfterField(rowComposite);
			optionalFilter.ifPresent(filter -> createSummaryText(rowComposite));
			return;
		}
		if (filterType == TimeFrameFilterType.IS_BEFORE) {
			createBeforeField(rowComposite);
			return;
		}
		if (filterType == TimeFrameFilterType.IS_BETWEEN) {
			createAfterField(rowComposite);
			createSeparatorLabel(rowComposite);
			createBeforeField(rowComposite);
		}
	}

	private Label createSeparatorLabel(Composite rowComposite) {
		Label separatorLabelLabel2 = new Label(rowComposite, SWT.NONE);
		separatorLabelLabel2.setText(TEXTS[2]);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(separatorLabelLabel2);
		return separatorLabelLabel2;
	}

	private void createAfterField(Composite rowComposite) {
		afterDateTime = createDateTime(rowComposite, createAfterOptions());
		afterDateTime.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				filter.setFrom(afterDateTime.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				filter.setFrom(afterDateTime.getSelection());
			}
		});
		// Keeps the field in step when the model's start date changes elsewhere; the paired
		// dispose listener removes it again.
		final ValueListener<Date> valueListener = (given -> afterDateTime.setSelection(given));
		filterData.addStartDateListener(valueListener);
		// Overwrites the current time that createDateTime preselects with the model's from date.
		afterDateTime.setSelection(filter.getFromDate());
		afterDateTime.addDisposeListener(event -> filterData.removeStartDateListener(valueListener));
	}

	private StyledTextBuilder createAfterOptions() {
		final StyledTextBuilder styledTextBuilder = new StyledTextBuilder().appendBold(TEXTS[4]).append(TEXTS[5]);
		optionalFilter.ifPresent(filter -> styledTextBuilder.appendColored(TEXTS[3],
				ColorPalette.getColor(SWT.COLOR_BLUE)));
		return styledTextBuilder;
	}

	private void createBeforeField(Composite rowComposite) {
		// Mirrors createAfterField, using the to date and the end-date listeners.
		final StyledTextBuilder styledTextBuilder = new StyledTextBuilder().appendBold(TEXTS[0])
				.append(TEXTS[1]);
		beforeDateTime = createDateTime(rowComposite, styledTextBuilder);
		beforeDateTime.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				filter.setTo(beforeDateTime.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				filter.setTo(beforeDateTime.getSelection());
			}
		});
		final ValueListener<Date> valueListener = (given -> beforeDateTime.setSelection(given));
		filterData.addEndDateListener(valueListener);
		beforeDateTime.setSelection(filter.getToDate());
		beforeDateTime.addDisposeListener(event -> filterData.removeEndDateListener(valueListener));
	}

	private CDateTime createDateTime(Composite rowComposite, StyledTextBuilder styledTextBuilder) {
		final DefaultHintSource hintSource = new DefaultHintSource(styledTextBuilder);
		final HintLayoutBuilder hintLayoutBuilder1 = new HintLayoutBuilder(hintSource);
		final Composite first1Composite = hintLayoutBuilder1.createContainer(rowComposite);
		// The hint container created first becomes the field's parent, so the hint is laid out
		// around the field.
		final CDateTime firstTimeComposite = new CDateTime(first1Composite, 436207619);
		firstTimeComposite.setLocale(Locale.US);
		firstTimeComposite.setPattern(dateFormatSupplier.get());
		firstTimeComposite.setSelection(new Date());
		// The width is the natural width plus the field size's width, and the height is the field
		// size's height. A natural size of 120 by 22 with a field size of 30 by 25 gives a hint of
		// 150 by 25.
		final Point computeSize = firstTimeComposite.computeSize(-1, -1);
		computeSize.x = computeSize.x + ScreenMetrics.getFieldSize().x;
		computeSize.y = ScreenMetrics.getFieldSize().y;
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(computeSize).applyTo(firstTimeComposite);
		addFieldListeners(firstTimeComposite);
		hintLayoutBuilder1.addHint(first1Composite);
		firstTimeComposite.addListener(SWT.Show, event -> hintLayoutBuilder1.setVisible(true));
		firstTimeComposite.addListener(SWT.Hide, event -> hintLayoutBuilder1.setVisible(false));
		return firstTimeComposite;
	}

	private void addFieldListeners(final CDateTime firstTimeComposite) {
		firstTimeComposite.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Marks this field, so the next focus gain on either date field triggers the shell
				// resize below.
				activeDateTime = firstTimeComposite;
			}
		});
		firstTimeComposite.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (activeDateTime != null) {
					activeDateTime = null;
					// Deferred to the event loop, the shell is shrunk to zero height and then
					// restored to its old size, so it goes through a resize. The mark is cleared
					// first, so this runs once per mouse release.
					firstTimeComposite.getDisplay().asyncExec(() -> {
						Shell shell = firstTimeComposite.getShell();
						Point scaledTo = shell.getSize();
						shell.setSize(scaledTo.x, 0);
						shell.setSize(scaledTo);
					});
				}
			}
		});
	}

	private void bindModel(SearchTailButtonModel searchTailButton) {
		TimeFrameFieldsController fieldsController = new TimeFrameFieldsController(filter, afterDateTime, beforeDateTime,
				dateFormatSupplier);
		// One listener instance serves both start and end date, so the dispose listener can remove
		// it from both.
		final ValueListener<Date> valueListener = date -> refresh(searchTailButton, fieldsController);
		final ValueListener<TimeFrameFilterType> typeValueListener = newValue -> refresh(searchTailButton,
				fieldsController);
		final DateFilterListeners executionFilterHolder = filter.getExecutionFilterHolder();
		executionFilterHolder.addStartDateListener(valueListener);
		executionFilterHolder.addEndDateListener(valueListener);
		executionFilterHolder.addTypeListener(typeValueListener);
		rowComposite.addDisposeListener(event -> {
			executionFilterHolder.removeStartDateListener(valueListener);
			executionFilterHolder.removeEndDateListener(valueListener);
			executionFilterHolder.removeTypeListener(typeValueListener);
		});
		// An initial refresh brings the button and the tool item in line before any change
		// arrives.
		refresh(searchTailButton, fieldsController);
	}

	private void refresh(SearchTailButtonModel button, TimeFrameFieldsController fieldsController) {
		fieldsController.refresh();
		optionalFilter.ifPresent(filter -> button.setVisible(filter));
		toolItemSupplier.ifPresent(supplier -> {
			// The supplier may yield null, in which case no tool item is enabled or disabled.
			if (supplier.get() != null) {
				supplier.get().setEnabled(fieldsController.isValid());
			}
		});
	}

	private void createSummaryText(Composite rowComposite) {
		// Built only for the IS_AFTER type when a validator is present.
		this.summaryText = new StyledText(rowComposite, SWT.READ_ONLY);
		summaryText.setBackground(rowComposite.getBackground());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).applyTo(summaryText);
		// Each new TimeFrameFilter from the model is shown as the summary, and the listener is
		// removed along with the text.
		final ValueListener<TimeFrameFilter> listener = (given -> showSummary(given));
		filterData.addFilterListener(listener);
		summaryText.addDisposeListener(event -> filterData.removeFilterListener(listener));
	}

	private void showSummary(TimeFrameFilter filter) {
		// The parameter filter is the executed TimeFrameFilter and shadows the field; this.filter
		// is the edited model.
		TimeFrameFilterType filterType = this.filter.getType();
		if (filter == null || filterType != TimeFrameFilterType.IS_AFTER) {
			summaryText.setText("");
			return;
		}
		// Formats the filter's initialized to border with the current pattern, which is read anew
		// on each call.
		String formatter = new SimpleDateFormat(dateFormatSupplier.get())
				.format(filter.getInitializedToBorder().getTime());
		StyledTextSegment buildStyledTextSegment = new StyledTextSegment();
		buildStyledTextSegment.append(TEXTS[6], formatter);
		summaryText.setText(buildStyledTextSegment.getText());
		summaryText.setStyleRanges(buildStyledTextSegment.getStyleRanges());
		// Lays out the parent again because the summary's width changes with its text.
		parent.layout(true);
	}

	@Override
	public void setVisible(boolean visible) {
		if (!typeCombo.isDisposed()) {
			// Visibility and the GridData exclude flag change together, so hidden controls also
			// give up their grid cells. Only the combo and the toolbar are toggled, not the row's
			// date fields.
			typeCombo.setVisible(visible);
			((GridData) typeCombo.getLayoutData()).exclude = !visible;
			((GridData) addRemoveComposite.getToolBar().getLayoutData()).exclude = !visible;
			addRemoveComposite.getToolBar().setVisible(visible);
			typeCombo.getParent().layout();
			if (visible) {
				// When shown, the shell is passed to SearchDefinitionComposite.fitShellWidth with
				// a fixed width argument.
				SearchDefinitionComposite.fitShellWidth(typeCombo.getShell(), 990);
			}
		}
	}
}
