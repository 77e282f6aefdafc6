/*
 * Builds a search tab's header: a bordered three-column composite holding a profile section, a
 * grouping filter section and a monitor indicator bar, plus a link that switches filter editing
 * between collapsed and expanded. The expanded or collapsed state is not stored in a field;
 * isCollapsed reads it back from the link's text. Whether the filter counts as empty is recomputed
 * from the group filter model on every call. Changes to the filter list re-run updateLayoutState,
 * and changes to the model's enabled value re-run updateGroupingState; both adjust widgets and
 * then re-lay out the parent. The static mode field and fitShellWidth are also used by the other
 * views in this package.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.common.widgets.indicator.bar.IndicatorBar;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.FilterListListeners;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.FilterModelListener;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.view.layout.LayoutSizes;

import java.util.List;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Widget that displays search definition.
 */

public class SearchDefinitionComposite implements FilterUpdater {
    /**
     * Supplies the group filter that isEmptyFilter inspects and the enabled value that drives
     * collapsed grouping.
     */
    private final TabItemSearchModel searchModel;
    /**
     * update() lays out this composite's parent, not the composite itself.
     */
    private final Composite outerComposite;
    private final Composite innerComposite;
    /**
     * Set during construction by createProfileSection; setExpanded resets or restores its toolbar
     * state.
     */
    private ProfileComposite profileComposite;
    /**
     * Its text also serves as the state flag that isCollapsed reads.
     */
    private Link expandLink;
    /**
     * Set in createGroupingSection; updateGroupingState and setExpanded depend on it.
     */
    private GroupingFilterComposite groupingComposite;

    //~ Constructors -------------------------------------------------------------------------------------------------

    public SearchDefinitionComposite(
        final TabItemSearchModel   searchModel,
        Composite                   parentComposite
    ) {
        this.searchModel = searchModel;

        outerComposite = new Composite(parentComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(outerComposite);
        GridDataFactory.fillDefaults()
                .grab(true, false)
                .applyTo(outerComposite);

        innerComposite = new Composite(outerComposite, SWT.NONE);
        innerComposite.setLayout(new GridLayout());

        GridDataFactory.fillDefaults()
                .grab(true, false)
                .applyTo(innerComposite);

        // The header must be built before the listener and updateGroupingState, because both use
        // groupingComposite, which the header creates.
        createSearchHeader(innerComposite);
        addModelListener(parentComposite);

        updateGroupingState();
    }

    private void addModelListener(Composite parentComposite) {
        // Unhooked when the parent composite is disposed.
        IValueChangeListener listener = event -> {
            updateGroupingState();
        };

        searchModel.enabledValue().addValueChangeListener(listener);

        parentComposite.addDisposeListener(
                event -> searchModel.enabledValue().removeValueChangeListener(listener));
    }

    private void updateGroupingState() {
        // Grouping is shown collapsed while the search model is disabled.
        groupingComposite.setCollapsedMode(!searchModel.isEnabled());
    }

    //~ Methods ------------------------------------------------------------------------------------------------------
    public static int mode;

    // Link labels are stored XOR-encoded
    private static final String[] labels;
    static {
        String[] encoded = { "", "", "", "", "" };
        // Holds the link texts: createSearchHeader picks index 2 or 3, setExpanded sets 0 or 1,
        // and isCollapsed compares against index 4.
        labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] data0 = encoded[n].toCharArray();
            for (int i = 0; i < data0.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 114;
                        break;
                    default:
                        key = 68;
                        break;
                }
                data0[i] = (char) (data0[i] ^ key);
            }
            labels[n] = new String(data0).intern();
        }
    };

    private static final String keyFirst;
    static {
        char[] data1 = "".toCharArray();
        for (int i = 0; i < data1.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 68;
                    break;
            }
            data1[i] = (char) (data1[i] ^ key);
        }
        keyFirst = new String(data1).intern();
    };

    private static final String keySecond;
    static {
        char[] data2 = "".toCharArray();
        for (int i = 0; i < data2.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 68;
                    break;
            }
            data2[i] = (char) (data2[i] ^ key);
        }
        keySecond = new String(data2).intern();
    };

    private void createSearchHeader(Composite composite) {
        // Three grid columns hold the profile, grouping and monitor sections in creation order;
        // the link spans all three on the next row.
        Composite parent = new Composite(composite, SWT.NONE);
        parent.setLayout(new GridLayout(3, false));
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
        // The paint listener goes on the enclosing composite and is given the header composite to
        // outline.
        composite.addPaintListener(new RoundBorderPainter(parent) );
        createProfileSection(parent);
        createGroupingSection(parent);
        createMonitorSection(parent);

        expandLink = new Link(parent, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.horizontalAlignment = GridData.END;
        expandLink.setLayoutData(gridData);
        // The starting link text depends on whether the filter is empty.
        expandLink.setText(isEmptyFilter() ? labels[2] : labels[3]);

        // Runs only after the link and groupingComposite exist, because it reads the link text and
        // may call setExpanded.
        updateLayoutState();

        expandLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent event) {
                toggle();
            }
        });
    }

    private void createMonitorSection(Composite composite) {
        Composite contentComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.fillDefaults()
                .equalWidth(false)
                .margins(LayoutSizes.getMonitorMargins())
                .applyTo(contentComposite);

        // The monitor is pinned to the bottom of its cell with a fixed size hint.
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.END)
                .hint(LayoutSizes.getMonitorSize())
                .applyTo(contentComposite);

        IndicatorBar indicatorBar =  new IndicatorBar(contentComposite, SWT.NONE);
        indicatorBar.setFlat(true);
        indicatorBar.setSpacing(6);
        GridDataFactory.fillDefaults()
                .grab(true, false)
                .applyTo(indicatorBar);

        SearchMonitorButton button = new SearchMonitorButton(indicatorBar, searchModel);
        // The button's width hint matches the monitor's width, so it fills the reserved area.
        button.setWidthHint(LayoutSizes.getMonitorSize().x);
    }

    public void toggle() {
        setExpanded(!isCollapsed());
    }

    public boolean isCollapsed() {
        // The view counts as collapsed only while the link shows labels[4].
        return expandLink.getText().equals(labels[4]);
    }

    /** The filters are expanded for editing: the link then offers to collapse them. */
    public boolean isAdvancedMode() {
        return isCollapsed();
    }

    private void setExpanded(boolean value) {
        // Collapsing is refused while the filter holds real content; with two filters
        // isEmptyFilter is false, so setExpanded(false) returns and changes nothing.
        if (!value && !isEmptyFilter()) {
            return;
        }

        if (value) {
            // Expanding restores the profile toolbar, while collapsing resets it.
            profileComposite.restoreToolbarState();
            expandLink.setText(labels[1]);

            if (mode != 0) {
                profileComposite.resetToolbarState();
                expandLink.setText(labels[0]);
            }
        } else {
            profileComposite.resetToolbarState();
            expandLink.setText(labels[0]);
        }

        // The grouping area's active state follows the new state, then the parent is laid out
        // again.
        groupingComposite.setActive(value);
        update();
    }

    public boolean isEmptyFilter() {
        boolean empty = false;

        GroupingFilterModel model = searchModel.getGroupFilter();
        // A filter is empty when it holds no filters, or exactly one TextFilterModel for which
        // isPlainContains is true. One plain contains filter gives true; one time filter gives
        // false.
        if (model.getFilterCount() == 0) {
            empty = true;
            if (mode == 0) {
                return empty;
            }
        }

        if (model.getFilterCount() == 1) {
            FilterModel filter = model.getFilterModel(0);
            if ((filter instanceof TextFilterModel) && ((TextFilterModel) filter).isPlainContains()) {
                empty = true;
            }
        }

        return empty;
    }

    protected void updateLayoutState() {
        // A filter with real content forces expansion unless the view is already collapsed. The
        // link is then hidden, since collapsing would be refused anyway.
        if (!isEmptyFilter()) {
            if (!isCollapsed()) {
                setExpanded(true);
            }

            setLinkVisible(false);

            if (mode != 0) {
                setLinkVisible(true);
            }
        } else {
            // An empty filter always keeps the link available.
            setLinkVisible(true);
        }

        update();
    }

    private void setLinkVisible(boolean value) {
        expandLink.setVisible(value);
        ((GridData) expandLink.getLayoutData()).exclude = !value;
        expandLink.getParent().layout();
    }

    private void createProfileSection(Composite composite) {
        profileComposite = new ProfileComposite(searchModel, composite, this);

        // A header that starts with an empty filter also starts with the profile toolbar reset.
        if (isEmptyFilter()) {
            profileComposite.resetToolbarState();
        }
    }

    @Override
    public void update() {
        // layout(true, true) makes every descendant recompute its size, not only the direct
        // children.
        outerComposite.getParent().layout(true, true);
    }

    public void saveProfile() {
        profileComposite.updateToolbarState();
    }

    private void createGroupingSection(Composite composite) {
        groupingComposite = new GroupingFilterComposite(searchModel, composite);
        // Grouping starts active only when the filter has content.
        groupingComposite.setActive(!isEmptyFilter());

        // Every add, remove or replace in the filter group re-runs updateLayoutState; the listener
        // is removed when the header's parent is disposed.
        FilterModelListener filterViewListener = createFilterListener();
        FilterListListeners source = groupingComposite.getFilterGroup().getListeners();
        source.addListener(filterViewListener);

        composite.addDisposeListener(event -> {
            source.removeListener(filterViewListener);
        });
    }

    private FilterModelListener createFilterListener() {
        return new FilterModelListener() {

            @Override
            public void onFiltersRemoved(List<FilterModel> filters) {
                updateLayoutState();
            }

            @Override
            public void onFiltersAdded(List<FilterModel> parentGroup) {
                updateLayoutState();
            }

            @Override
            public void onFilterReplaced(
                int         idx,
                FilterModel old,
                FilterModel newval
            ) {
                updateLayoutState();
            }
        };
    }

    public void resetProfile() {
        profileComposite.hideProfileTooltip();
    }

    public void unloadProfile() {
        profileComposite.showProfileTooltip();
    }

    /**
     * Looks for the workbench window that owns this shell. If its active part is a CombinedView
     * whose welcome page is collapsed, the required width grows by 260, so 990 becomes 1250.
     */
    public static void fitShellWidth(Shell shell, int x) {
        int flag = mode;

        IWorkbenchWindow[] array = PlatformUI.getWorkbench().getWorkbenchWindows();
        IWorkbenchWindow window = null;
        for (IWorkbenchWindow workbenchWindow : array) {
            if (workbenchWindow.getShell() == shell) {
                window = workbenchWindow;
            }
        }

        if (window != null) {
            boolean collapsed = false;

            IWorkbenchPart workbenchPart = window.getPartService().getActivePart();
            if (workbenchPart != null && (workbenchPart instanceof CombinedView)) {
                collapsed = ((CombinedView) workbenchPart).getWelcomePage().isCollapsed();
            }

            if (collapsed) {
                x += 260;

            }
        }

        Point point = shell.getSize();
        // The shell is only ever widened, never narrowed.
        if (point.x < x) {
            point.x = x;
            Point point2 = shell.getLocation();

            Rectangle rectangle = shell.getMonitor().getBounds();
            int clientWidth = shell.getMonitor().getClientArea().width;

            // If widening would push the right edge past the monitor's client width, the shell
            // shifts left so that its right edge meets that limit. For example, with the monitor
            // at x 0, a client width of 1920, the shell at x 1000 and a width of 1250, the sum
            // 2250 exceeds 1920, so the shell moves to x 670.
            if (point2.x - rectangle.x + point.x > clientWidth) {
                if (point.x < clientWidth) {
                    point2 = new Point(rectangle.x + clientWidth - point.x, point2.y);

                    shell.setBounds(point2.x, point2.y, point.x, point.y);
                    if (flag == 0) return;
                }
            }

            shell.setSize(point);
        }
    }

    public void resetFilters() {
        // Resetting the filters moves keyboard focus to the text filter.
        groupingComposite.focusTextFilter();
    }
}
