/*
 * Builds and maintains an SWT panel that shows the filters of the search model's grouping filter,
 * above them a bar with AND/OR radio buttons, a read-only summary and a toggle link. The
 * constructor creates a root composite, and createControls then adds the operation bar, the filter
 * area and one FilterContainer per filter model, whose view FilterViewFactory builds. Listeners on
 * the group's enabled state, the tail button text and the group's filter list are attached once
 * and removed when the root is disposed. Operation changes and filter additions push the current
 * operation and applicable counts to every filter view through updateFilterStates. Widget texts
 * come from a string table filled in the static initializer.
 */
package com.lannevan.ui.functor.view.a;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.Applicable;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.FilterModelListener;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.view.layout.ProfileLayoutSizes;
import com.lannevan.ui.listeners.ValueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.lang3.BooleanUtils;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

public class GroupingFilterComposite {

	final SearchTailButtonModel tailButtonModel;

	final TabItemSearchModel searchModel;

	/**
	 * The constructor overwrites this with the search model's group, so this AND group is only the
	 * value seen before the constructor body runs.
	 */
	GroupingFilterModel filterGroup = new GroupingFilterModel(BooleanOperation.AND);

	Composite filterArea;
	private Composite operationComposite;
	Button andButton;
	Button orButton;

	private boolean active;
	private final Composite root;
	private final Composite parentComposite;

	private Link toggleLink;

	private StyledText summaryText;

	final List<FilterModel> unmonitoredFilters = new ArrayList<>();

	/**
	 * Keeps filter models in insertion order, so updateRemovableFlags can reach them by position
	 * through get(int), which returns the key at that index.
	 */
	final ListOrderedMap orderedFilterComposites = new ListOrderedMap();

	/**
	 * The same object as orderedFilterComposites, seen as a typed map, so a put through either
	 * name is visible through both.
	 */
	@SuppressWarnings("unchecked")
	final Map<FilterModel, FilterContainer> filterCompositeMap = orderedFilterComposites;

	/**
	 * When true, setCollapsedMode(true) returns without touching the layout.
	 */
	boolean collapsed;

	/**
	 * The group and tail button model must be assigned before createControls, which reads both
	 * while building the views and listeners.
	 */
	public GroupingFilterComposite(final TabItemSearchModel searchModel, final Composite parentComposite) {
		this.searchModel = searchModel;
		this.parentComposite = parentComposite;
		this.filterGroup = searchModel.getGroupFilter();
		this.tailButtonModel  = searchModel.getSearchTailButton();

		this.root = new Composite(parentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).spacing(ProfileLayoutSizes.getSpacing()).applyTo(root);
		this.root.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createControls();
	}

	/**
	 * The operation bar also depends on the filter count, so it is recomputed rather than simply
	 * shown or hidden with the filter views.
	 */
	public void setActive(final boolean active) {
		this.active = active;
		updateOperationBarVisibility();
		this.filterCompositeMap.values().forEach(c -> c.setVisible(active));
	}

	public void setCollapsedMode(final boolean collapse) {

		if (collapse  && this.collapsed) {
			return;
		}

		setExcludeMode(collapse);
	}

	/**
	 * exclude is true when hiding is asked for or the group has at most one filter; for example,
	 * hide false with three filters gives exclude false, which shows and refreshes the summary and
	 * hides the radio buttons and the filter area. The later relayout calls assume the filter area
	 * has at least five ancestor levels.
	 */
	final void setExcludeMode(final boolean hide) {

		boolean exclude = hide || filterGroup.getFilterCount() <= 1;

		// The link text is one of two table entries chosen by exclude, and isLinkExpanded later
		// tests that text.
		toggleLink.setText(exclude ? strings[9] : strings[10]);

		// Setting exclude on the GridData as well as hiding the widget makes the grid layout give
		// it no space at all.
		summaryText.setVisible(!exclude);
		((GridData) (summaryText.getLayoutData())).exclude = exclude;
		if (!exclude) {
			updateSummaryText();
		}

		orButton.setVisible(exclude);
		andButton.setVisible(exclude);
		((GridData) orButton.getLayoutData()).exclude = !exclude;
		((GridData) andButton.getLayoutData()).exclude = !exclude;

		this.andButton.getParent().getParent().layout(true, true);

		filterArea.setVisible(exclude);
		((GridData) (filterArea.getLayoutData())).exclude = !exclude;

		this.filterArea.getParent().getParent().getParent().getParent().getParent().layout(true, true);
	}

	/**
	 * The summary is rebuilt only while the link text is not the expanded entry.
	 */
	final void refreshSummary() {
		if (!isLinkExpanded()) {
			updateSummaryText();
		}
	}

	/**
	 * StyledTextSegment visits each filter model in the group's order, collecting the text,
	 * tooltip and style ranges that are then set together.
	 */
	private void updateSummaryText() {
		final StyledTextSegment segment = new StyledTextSegment(filterGroup);
		filterGroup.getFilterModels().forEach(m -> m.accept(segment));
		summaryText.setText(segment.getText());
		summaryText.setToolTipText(segment.getToolTipText());
		summaryText.setStyleRanges(segment.getStyleRanges());
	}

	/**
	 * In the one-column root the operation bar is created first so it sits above the filter area;
	 * filters are added before listeners are registered, so the initial additions go directly
	 * through addAllFilters.
	 */
	private void createControls() {

		createOperationBar(root);

		filterArea = new Composite(root, SWT.NONE);
		GridLayoutFactory.fillDefaults().equalWidth(false).spacing(0, 0).applyTo(filterArea);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(filterArea);

		addAllFilters(filterGroup);

		registerListeners();
		updateOperationBarVisibility();

		// Only a disabled group needs handling here; the filter area's controls are enabled when
		// created.
		if (!filterGroup.isEnabled()) {
			setEnabledRecursive(filterArea, filterGroup.isEnabled());
		}
	}

	/**
	 * Four columns hold, in order, the AND radio, the OR radio, the summary and the link; the OR
	 * radio and summary fill the spare width and the link sits at the end.
	 */
	private void createOperationBar(final Composite parent) {
		operationComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(4).spacing(6, 0).applyTo(operationComposite);
		GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(operationComposite);

		andButton = new Button(operationComposite, SWT.RADIO);
		andButton.setText(strings[3]);
		andButton.setSelection(filterGroup.getOperation().equals(BooleanOperation.AND));
		andButton.setLayoutData(new GridData());
		andButton.addSelectionListener(new AndButtonListener(this));

		orButton = new Button(operationComposite, SWT.RADIO);
		orButton.setText(strings[4]);
		orButton.setSelection(filterGroup.getOperation().equals(BooleanOperation.OR));
		orButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		orButton.addSelectionListener(new OrButtonListener(this));

		summaryText = new StyledText(operationComposite, SWT.BORDER | SWT.READ_ONLY);
		summaryText.setBackground(operationComposite.getBackground());
		summaryText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// With no caret, the read-only summary shows no text cursor.
		summaryText.setCaret(null);

		toggleLink = new Link(operationComposite, SWT.NONE);
		toggleLink.setText(strings[2]);
		final GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.END;
		toggleLink.setLayoutData(layoutData);

		toggleLink.addSelectionListener(new ToggleLinkListener(this));
	}

	final boolean isLinkExpanded() {
		return strings[5].equals(toggleLink.getText());
	}

	final void updateOperationBarVisibility() {

		// For example, active with two filters shows the bar; one filter or an inactive panel
		// hides it and removes it from the layout.
		boolean visible = this.active && filterGroup.getFilterModels().size() > 1;

		// Guards calls made before createOperationBar has created the bar.
		if (operationComposite != null) {
			operationComposite.setVisible(visible);
			((GridData) operationComposite.getLayoutData()).exclude = !visible;
			operationComposite.getParent().layout();
		}
	}

	/**
	 * The operation is written to the group held by the search model's value, while the Applicable
	 * check walks this panel's group. AND is refused when two or more filters implement
	 * Applicable: for filters [Applicable, other, Applicable] the second Applicable shows a
	 * warning, selects the OR radio again and returns with nothing changed. OR is never checked.
	 */
	void applyBooleanOperation(final BooleanOperation newOperation) {

		GroupingFilterModel filterModel = (GroupingFilterModel) searchModel.groupFilterValue().getValue();

		if (newOperation == BooleanOperation.AND) {
			boolean oneApplicableExists = false;

			for (final FilterModel filterModel2 : filterGroup.getFilterModels()) {
				if (filterModel2 instanceof Applicable) {
					if (oneApplicableExists) {
						MessageDialog.openWarning(andButton.getShell(), strings[0],
								strings[1]);
						andButton.setSelection(false);
						orButton.setSelection(true);
						return;
					}

					oneApplicableExists = true;
				}
			}
		}

		filterModel.setOperation(newOperation);
		searchModel.setGroupFilter(filterModel);

		updateFilterStates();
	}

	private void addAllFilters(final GroupingFilterModel filterGroup) {
		// Iterates over a copy, so changes to the group's list while views are built do not
		// disturb the loop.
		for (final FilterModel fm : new ArrayList<>(filterGroup.getFilterModels())) {
			addFilterComposite(new FilterContainer(filterArea), fm);
		}

		updateOperationBarVisibility();
		layoutShell();
	}

	/**
	 * The model is put into the map before the flags are updated, so the new container is counted;
	 * putting a model already present replaces its container and keeps its position.
	 */
	void addFilterComposite(final FilterContainer container, final FilterModel filterModel) {

		filterCompositeMap.put(filterModel, container);

		final FilterViewFactory factory = new FilterViewFactory(searchModel, filterGroup,
				container, active);

		filterModel.accept(factory);
		container.setFilterComposite(factory.getComposite());

		updateFilterStates();
		updateRemovableFlags();
		updateOperationBarVisibility();
	}

	/**
	 * Text mode holds when the tail button text equals one entry of the table.
	 */
	final void updateFilterStates() {
		final boolean textMode = tailButtonModel.getText().equals(strings[8]);
		// Only filters implementing Applicable are counted, split by isApplicable; with three such
		// filters of which two are applicable, once is 2 and unapplied is 1, and other filters add
		// to neither count.
		final Map<Boolean, Long> countMap = filterGroup.getFilterModels().stream()
				.filter(Applicable.class::isInstance)
				.collect(Collectors.groupingBy(e -> ((Applicable) e).isApplicable(),
						Collectors.counting()));
		final BooleanOperation operation = filterGroup.getOperation();
		final long once = countMap.containsKey(true) ? countMap.get(true) : 0;
		final long unapplied = countMap.containsKey(false) ? countMap.get(false) : 0;

		filterCompositeMap.values().stream().map(FilterContainer::getFilterComposite)
				.forEach(c -> c.applyOperation(operation, textMode, once, unapplied));
	}

	/**
	 * Follows map order, not the group's list order: with three entries only index 2 can add a
	 * filter and all are removable; with one entry it can add a filter but is not removable.
	 */
	final void updateRemovableFlags() {
		for (int i = 0, size = orderedFilterComposites.size(); i < size; ++i) {
			final FilterModel fm = (FilterModel) orderedFilterComposites.get(i);
			fm.setCanAddFilter(i == size - 1);
			fm.setRemovable(size > 1);
		}
	}

	/**
	 * Links are never touched, and disposed controls are skipped.
	 */
	private void setEnabledRecursive(final Control control, final boolean enabled) {
		if (control.isDisposed() || control instanceof Link) {
			return;
		}

		// CCombo, CDateTime and ToolBar are composites but are treated as single controls, so
		// their inner children are not visited.
		if (control instanceof Composite && !(control instanceof CCombo)
				&& !(control instanceof CDateTime) && !(control instanceof ToolBar)) {
			// containers only pass the state on to their children
			for (final Control c : ((Composite) control).getChildren()) {
				setEnabledRecursive(c, enabled);
			}
		} else {
			final boolean resolved = resolveEnabledState(control, enabled);

			// Text fields are made read-only rather than disabled, with the background swapped to
			// match the state.
			if (control instanceof Text) {
				((Text) control).setEditable(resolved);
				control.setBackground(
						enabled ? control.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND)
								: control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			} else if (control instanceof Label) {
				// Labels showing one of the two static images are left as they are.
				if (isCustomImage(((Label) control).getImage())) {
					control.setEnabled(resolved);
				}
			} else {
				control.setEnabled(resolved);
			}
		}
		// Runs at every visited control while enabling, not once per call.
		if (enabled) {
			updateOperationBarVisibility();
		}
	}

	/**
	 * On disable, the control's current state (editability for Text) is stored under table entry 7
	 * and false is returned; on enable, the Boolean stored under table entry 6 is returned, or
	 * true when none is stored.
	 */
	private boolean resolveEnabledState(final Control control, final boolean enabled) {
		boolean resolved = enabled;
		if (!enabled) {
			boolean status = true;
			if (control instanceof Text) {
				status = ((Text) control).getEditable();
			} else {
				status = control.isEnabled();
			}
			control.setData(strings[7], status);
		} else {
			resolved = BooleanUtils.toBooleanDefaultIfNull((Boolean) control.getData(strings[6]), enabled);
		}
		return resolved;
	}

	/**
	 * A label with no image counts as custom, since equals on either constant is false for null.
	 */
	private boolean isCustomImage(final Image image) {
		return !(ImageConstants.STATIC_LABEL_IMAGE.equals(image) || ImageConstants.STATIC_LABEL_ICON.equals(image));
	}

	private void registerListeners() {

		final ValueListener<Boolean> groupEnabledListener = v -> setEnabledRecursive(root, v);
		final IValueChangeListener textModeListener = new TextModeListener(this);
		filterGroup.getBaseListenerSupport().addEnabledListener(groupEnabledListener);
		tailButtonModel.addTextValueListener(textModeListener);

		// Unhooking on dispose stops the models from calling back into disposed widgets.
		root.addDisposeListener(event -> {
			filterGroup.getBaseListenerSupport().removeEnabledListener(groupEnabledListener);
			tailButtonModel.removeTextValueListener(textModeListener);
		});

		registerFilterListener();
	}

	private void registerFilterListener() {
		final FilterModelListener filterModelListener = new FilterGroupListener(this);

		// FilterGroupListener receives changes to the group's filter list.
		filterGroup.getFilterListeners().addListener(filterModelListener);
		root.addDisposeListener(
				event -> filterGroup.getFilterListeners().removeListener(filterModelListener));

	}

	final void layoutShell() {
		// Relayouts the whole shell with all descendants, since adding filters can change sizes
		// far above this panel.
		parentComposite.getShell().layout(true, true);
	}

	public GroupingFilterModel getFilterGroup() {
		return filterGroup;
	}

	public void focusTextFilter() {
		// Only the first text filter view in insertion order gets focus; if there is none nothing
		// happens.
		filterCompositeMap.values().stream().map(FilterContainer::getFilterComposite)
				.filter(TextFilterComposite.class::isInstance).findFirst()
				.ifPresent(c -> ((TextFilterComposite) c).focusText());
	}

	/**
	 * Table of 11 widget texts, indexed by the methods above.
	 */
	private static final String[] strings;
	private static final String secondString;
	private static final String firstString;
	static {

		String[] decrypted = new String[11];
		String second = null;
		String first = null;
		int counter = 0;
		String key = "";
		int consecutiveLimiter = 10;
		// Each pass transforms the current key, then the state in consecutiveLimiter decides where
		// the result goes; the state starts at 10, so the first two results go to second and
		// first, and the next eleven fill slots 0 to 10.
		decode: while (true) {
			char[] chars = key.toCharArray();
			for (int i = 0, max = chars.length; max > i; i++) {
				char c = chars[i];
				// Each character is XORed with one of five values chosen by its position modulo 5.
				switch (i % 5) {
				case 0:
					c ^= 110;
					break;
				case 1:
					c ^= 118;
					break;
				case 2:
					c ^= 112;
					break;
				case 3:
					c ^= 122;
					break;
				default:
					c ^= 60;
				}
				chars[i] = c;
			}

			// Interning makes each result the canonical String instance for its contents.
			key = new String(chars).intern();

			// State k from 0 to 8 stores into slot k + 1 and moves to state k + 1; the key is
			// cleared for the next pass.
			switch (consecutiveLimiter) {
			case 0:
				decrypted[counter] = key;
				consecutiveLimiter = 1;
				counter = 2;
				key = "";
				break;
			case 1:
				decrypted[counter] = key;
				consecutiveLimiter = 2;
				counter = 3;
				key = "";
				break;
			case 2:
				decrypted[counter] = key;
				consecutiveLimiter = 3;
				counter = 4;
				key = "";
				break;
			case 3:
				decrypted[counter] = key;
				consecutiveLimiter = 4;
				counter = 5;
				key = "";
				break;
			case 4:
				decrypted[counter] = key;
				consecutiveLimiter = 5;
				counter = 6;
				key = "";
				break;
			case 5:
				decrypted[counter] = key;
				consecutiveLimiter = 6;
				counter = 7;
				key = "";
				break;
			case 6:
				decrypted[counter] = key;
				consecutiveLimiter = 7;
				counter = 8;
				key = "";
				break;
			case 7:
				decrypted[counter] = key;
				consecutiveLimiter = 8;
				counter = 9;
				key = "";
				break;
			case 8:
				decrypted[counter] = key;
				consecutiveLimiter = 9;
				counter = 10;
				key = "";
				break;
			// The eleventh slot is the last result, so the loop ends here.
			case 9:
				decrypted[counter] = key;
				break decode;
			case 10:
				second = key;
				key = "";
				consecutiveLimiter = 11;
				break;
			case 11:
				first = key;
				key = "";
				consecutiveLimiter = -1;
				break;
			// Reached from state 11 via -1: fills slot 0 and enters state 0.
			default:
				decrypted[counter] = key;
				consecutiveLimiter = 0;
				counter = 1;
				key = "";
			}
		}
		strings = decrypted;
		secondString = second;
		firstString = first;
	}
}
