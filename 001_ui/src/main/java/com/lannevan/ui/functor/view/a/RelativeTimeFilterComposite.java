/*
 * Builds and keeps in sync the SWT controls for one time-based filter row inside a filter group: a
 * read-only type combo, a value field shown only for filters that carry a value, a styled
 * description, and an add/remove toolbar. The constructor creates the combo, then the value and
 * description composite, then the toolbar, and only then applies visibility, because setVisible
 * reads the toolbar's layout data. User edits flow from the widgets into the
 * ExecutableFilterModel, either through setValue or, when the type changes, through
 * replaceWithTextFilter on the group. The model's listeners push changes back into the value field
 * and the description, and each listener is removed when the widget it serves is disposed.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.timeframe.RangeValidator;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemValidator;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.ExecutableFilterModel;
import com.lannevan.ui.functor.filter.FilterTypeCatalog;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.StringAndTimeFilterListeners;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.view.layout.ScreenMetrics;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Composite area in groups that displays time-based (date or elapsed time) filter.
 */
class RelativeTimeFilterComposite implements FilterView {
    //~ Instance fields ----------------------------------------------------------------------------------------------

    private final GroupingFilterModel filterList;

    /**
     * Receives the combo, the value composite and the toolbar, and is laid out again whenever the
     * description text changes.
     */
    private final Composite parent;

    private final AddRemoveFilterComposite addRemoveComposite;

    /**
     * The filter this row edits: its type picks the combo entry, and isValueSet decides whether a
     * value field exists.
     */
    private final ExecutableFilterModel timeFilter;

    /**
     * Listener hub taken from timeFilter: string listeners keep the value field in sync, and
     * filter listeners refresh the description.
     */
    private final StringAndTimeFilterListeners changeSource;

    private final SearchTailButtonModel tailButtonModel;

    private final TabItemValidator updater;

    private CCombo typeCombo;

    /**
     * Stays null when the filter had no value at build time; only listeners created in
     * createValueField use it.
     */
    private Text valueText;

    private StyledText descriptionText;

    //~ Constructors -------------------------------------------------------------------------------------------------

    RelativeTimeFilterComposite(
        GroupingFilterModel                     filters,
        final SearchTailButtonModel             tailButtonModel,
        final TabItemValidator                  updater,
        Composite                               composite,
        ExecutableFilterModel                   timeFilter,
        boolean                                 visible
    ) {
        this.filterList       = filters;
        this.tailButtonModel  = tailButtonModel;
        this.updater = updater;
        this.parent           = composite;
        this.timeFilter       = timeFilter;
        this.changeSource     = timeFilter.getValueListeners();
        // Creating the combo first places it ahead of the value composite in the parent's grid
        // order.
        this.createTypeCombo();
        this.buildContents();
        // The toolbar must exist before setVisible runs, because setVisible sets exclude on the
        // toolbar's layout data.
        addRemoveComposite    = new AddRemoveFilterComposite(filters, composite, timeFilter);

        this.setVisible(visible);
    }

    private void createTypeCombo() {
        typeCombo = new CCombo(parent, SWT.READ_ONLY | SWT.BORDER);

        GridDataFactory.fillDefaults()
                .align(SWT.BEGINNING, SWT.CENTER)
                .grab(false, false)
                .hint(ScreenMetrics.getComboHint())
                .applyTo(typeCombo);

        SelectionAdapter listener = new SelectionAdapter(
        ) {
            @Override
            public void widgetSelected(SelectionEvent ev) {
                // Picking a type replaces the whole filter in the group, not just its type field.
                applySelection();
            }
        };
        typeCombo.addSelectionListener(listener);
        // Unhooks the selection listener when the combo is disposed.
        typeCombo.addDisposeListener(e -> typeCombo.removeSelectionListener(listener));
    }

    //~ Methods ------------------------------------------------------------------------------------------------------

    @Override
    public void applyOperation(BooleanOperation parentOp, boolean last, long passed, long hiddenByOther) {
        // The item list is rebuilt on every call from the time-frame types plus the time
        // offset-and-unit types.
        FilterTypeCatalog catalog = new FilterTypeCatalog().addTimeFrameTypes().addTimeOffsetAndUnitTypes();
        typeCombo.setItems(catalog.getTypeStrings());

        String currentType = timeFilter.getType().toString();
        // indexOf yields -1 when the filter's current type string is not among the rebuilt items.
        typeCombo.select(Arrays.asList(typeCombo.getItems()).indexOf(currentType));
    }

    final void applySelection() {
        // Runs from the combo's selection event, so an item is selected; the group then swaps
        // timeFilter for a filter built from the chosen type string.
        String request = typeCombo.getItem(typeCombo.getSelectionIndex());
        filterList.replaceWithTextFilter(timeFilter, request);
    }

    // Message text is stored XOR-encoded
    private static final String hint;
    static {
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 58;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        // Computed once at class load and used as the value field's placeholder message.
        hint = new String(data).intern();
    };

    private void buildContents() {
        // The value field and the description share a two-column child composite that spans three
        // columns of the parent grid.
        Composite textValueComposite = new Composite(parent, SWT.NONE);

        GridDataFactory.swtDefaults()
            .span(3, 1)
            .grab(true, false)
            .applyTo(textValueComposite);

        GridLayoutFactory.fillDefaults()
            .numColumns(2)
            .applyTo(textValueComposite);

        // Only filters that carry a value get an input field; otherwise the description stands
        // alone and is indented instead.
        if (timeFilter.isValueSet()) {
            createValueField(textValueComposite);
        }

        createDescriptionField(textValueComposite);
    }

    private void createValueField(Composite textValueComposite) {
        valueText = new Text(textValueComposite, SWT.BORDER);
        valueText.setMessage(RelativeTimeFilterComposite.hint);

        GridDataFactory.fillDefaults()
            .hint(60, SWT.DEFAULT)
            .applyTo(valueText);

        // The validator is given the range 1 to Long.MAX_VALUE, and the field is marked required.
        final ValidatableText textValidationFilter = new ValidatableText(valueText, new RangeValidator(1L, Long.MAX_VALUE));
        textValidationFilter.setRequired(true);

        // The text is filled before the modify listener is added, so this initial fill does not
        // write back into the model.
        valueText.setText(timeFilter.getValue());
        // Every edit writes the text into the model and then re-evaluates the tail button's
        // visibility with the tab's validator.
        valueText.addModifyListener(e -> {
            timeFilter.setValue(valueText.getText());
            tailButtonModel.setVisible(updater);
        });

        ValueListener<String> listener = s -> {
            // The equality check ends the round trip: setText fires the modify listener, which
            // calls setValue again, and the repeated notification then carries the same string and
            // is ignored.
            if (!Objects.equals(valueText.getText(), s)) {
                valueText.setText(s);
                tailButtonModel.setVisible(updater);
            }
        };

        changeSource.addStringListener(listener);
        valueText.addDisposeListener(e -> changeSource.removeStringListener(listener));
    }

    private void createDescriptionField(Composite textValueComposite) {
        descriptionText = new StyledText(textValueComposite, SWT.READ_ONLY);
        descriptionText.setBackground(textValueComposite.getBackground());

        int indent = 0;
        // With no value field the description would start at the column's left edge, so it gets a
        // 5-pixel indent.
        if (!timeFilter.isValueSet()) {
            indent = 5;
        }

        GridDataFactory.fillDefaults()
            .align(SWT.LEFT, SWT.CENTER)
            .indent(indent, 0)
            .grab(true, false)
            .applyTo(descriptionText);

        // The description is redrawn every time the model reports a new TimeFrameFilter.
        ValueListener<TimeFrameFilter> listener = this::showDescription;
        changeSource.addFilterListener(listener);
        descriptionText.addDisposeListener(e -> changeSource.removeFilterListener(listener));
    }

    private void showDescription(TimeFrameFilter details) {
        // A null filter clears the description.
        if (details == null) {
            descriptionText.setText("");
            if(SearchDefinitionComposite.mode == 0) {
                return;
            }
        }

        // The filter model visits the segment, which collects the text together with matching
        // style ranges; setting both from the same segment keeps the ranges aligned with the text.
        StyledTextSegment textSegment = new StyledTextSegment();
        TimeFrameFilterModel model = TimeFrameFilterModel.fromFilter(details);
        model.accept(textSegment);
        descriptionText.setText(textSegment.getText());
        descriptionText.setStyleRanges(textSegment.getStyleRanges());
        // The parent is laid out again because the description's preferred width changes with its
        // text.
        parent.layout(true);
    }

    @Override
    public void setVisible(boolean visible) {
        // After disposal there is nothing to show or hide.
        if (typeCombo.isDisposed()) {
            return;
        }
        // Setting exclude on the combo and the toolbar lets the grid reclaim their space, and
        // layout() applies the change.
        typeCombo.setVisible(visible);
        ((GridData) typeCombo                 .getLayoutData()).exclude = !visible;
        ((GridData) addRemoveComposite.getToolBar().getLayoutData()).exclude = !visible;
        addRemoveComposite.getToolBar().setVisible(visible);
        typeCombo.getParent().layout();

        if(visible) {
            // When the row is shown, the shell is widened to at least 990 pixels.
            SearchDefinitionComposite.fitShellWidth(typeCombo.getShell(), 990);
        }
    }
}
