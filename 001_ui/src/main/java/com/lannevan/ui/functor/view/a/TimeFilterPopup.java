/*
 * Shows a blocking popup for editing a time-frame filter, anchored under a toolbar item. Edits are
 * made on a model held in an AND grouping controller; the caller's filter is replaced only when
 * Apply takes filter 0 from the composite. Clear sets the result to null, and Cancel keeps the
 * starting model. open() returns one of the three result codes, after which getTimeFrameFilter
 * converts the chosen model back to a TimeFrameFilter. Replacing the filter inside the controller
 * rebuilds the composite and repacks the shell.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.popup.Popup;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.FilterModelListenerAdapter;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.tooltip.ToolItemTooltips;

import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TimeFilterPopup extends Popup {
    /**
     * Toolbar tooltips: slot 0 is Cancel, 1 is Apply and 2 is Clear.
     */
    private static final String[] labels;
    public static final int APPLY_RESULT = 1;
    public static final int CLEAR_RESULT = 2;
    public static final int CANCEL_RESULT = 3;
    /**
     * A field initializer, so it is ready before the constructor uses it; each call reads the
     * current date-time output format from user preferences.
     */
    private final Supplier<String> dateFormatSupplier = createDateFormatSupplier();
    private final ToolItem anchorItem;
    private final GroupingFilterModel filterController;
    private TimeFrameFilterModel currentModel;
    private TimeFrameFilterComposite filterComposite;
    private FilterContainer popupContent;
    private int result;
    private ToolItem applyItem;

    public TimeFilterPopup(TimeFrameFilter filter, Control parent, ToolItem anchorItem) {
        super(parent, false);
        // A null filter leaves currentModel null, which also hides the Clear item and makes the
        // controller start from a new empty model.
        this.currentModel = (filter == null) ? null : TimeFrameFilterModel.fromFilterWithFormat(filter, this.dateFormatSupplier);
        this.filterController = createController(this.currentModel);
        this.anchorItem = anchorItem;
        // Makes open() wait until the popup closes, so open() can return the result.
        setBlockOnOpen(true);
    }

    private Supplier<String> createDateFormatSupplier() {
        return () -> ApplicationRegistry.getBean(UserPreferencesController.class)
                                                 .getPreferences()
                                                 .getResultOptions()
                                                 .getDefaultDateTimeOutputFormat();
    }

    private GroupingFilterModel createController(TimeFrameFilterModel filter) {
        // Edits go to the model returned by cloneModel(); currentModel changes only on Apply or
        // Clear.
        TimeFrameFilterModel filterData = (filter == null) ? new TimeFrameFilterModel(this.dateFormatSupplier) : filter.cloneModel();
        GroupingFilterModel controller = new GroupingFilterModel(BooleanOperation.AND, filterData);
        controller.getFilterListeners().addListener(new FilterModelListenerAdapter() {
            @Override
            public void onFilterReplaced(int index, FilterModel oldFilter, FilterModel newFilter) {
                refreshFilterComposite();
            }
        });
        return controller;
    }

    /**
     * Depends on fillDialogArea having created popupContent; it discards the old children, builds
     * a new composite for the replaced filter and resizes the shell to fit.
     */
    final void refreshFilterComposite() {
        this.popupContent.clearChildren();
        // The supplier reads applyItem when called, because the toolbar is created after the first
        // composite.
        this.filterComposite = new TimeFrameFilterComposite(this.popupContent, this.filterController, () -> applyItem);
        this.popupContent.getContainer().layout(true);
        getShell().layout(true);
        getShell().pack();
    }

    @Override
    protected void fillDialogArea(Composite parent) {
        // Two columns: the filter container on the left and the toolbar on the right.
        GridLayoutFactory.fillDefaults().spacing(4, 0).numColumns(2).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
        this.popupContent = new FilterContainer(parent);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(this.popupContent.getContainer());
        this.filterComposite = new TimeFrameFilterComposite(this.popupContent, this.filterController, () -> applyItem);
        createToolBar(parent);
    }

    private void createToolBar(Composite parent) {
        ToolBar bar = new ToolBar(parent, SWT.RIGHT | SWT.HORIZONTAL);
        this.applyItem = createToolItem(bar, labels[1], ImageConstants.APPLY_ICON, () -> applyFilter());
        if (this.currentModel != null) {
            // Clear is offered only when the popup opened with an existing filter.
            createToolItem(bar, labels[2], ImageConstants.CLEAR_ICON, () -> clearFilter());
        }
        createToolItem(bar, labels[0], ImageConstants.CANCEL_ICON, () -> cancelFilter());
    }

    private ToolItem createToolItem(ToolBar bar, String tip, Image image, final Runnable runnable) {
        // Style 32 is SWT.CHECK for a ToolItem; each action runs on selection only.
        ToolItem item = new ToolItem(bar, 32);
        new ToolItemTooltips(bar).setTooltip(item, tip);
        item.setImage(image);
        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                runnable.run();
            }
        });
        return item;
    }

    @Override
    public int open() {
        super.open();
        // Stays 0 if the popup closes without a toolbar action.
        return this.result;
    }

    private void applyFilter() {
        // Takes the first filter from the composite's operator.
        this.currentModel = (TimeFrameFilterModel) this.filterComposite.getFilterOperator().getFilter(0);
        this.result = APPLY_RESULT;
        close();
    }

    private void clearFilter() {
        this.currentModel = null;
        this.result = CLEAR_RESULT;
        close();
    }

    private void cancelFilter() {
        this.result = CANCEL_RESULT;
        close();
    }

    protected Control createButtonBar(Composite parent) {
        return null;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Point p = super.getInitialLocation(initialSize);
        // Example: a base location of (100,200) with an anchor at x 40 gives (140,202).
        return new Point(p.x + this.anchorItem.getBounds().x, p.y + 2);
    }

    public TimeFrameFilter getTimeFrameFilter() {
        return toPojo(this.currentModel);
    }

    private TimeFrameFilter toPojo(TimeFrameFilterModel model) {
        // Null means that no filter was chosen or that it was cleared.
        if (model == null) {
            return null;
        }
        TimeFrameFilter pojo = model.toPojo();
        // A converted filter is initialized before it is returned.
        pojo.initialize();
        return pojo;
    }
    
    // Decodes the XOR-masked string table.
    static {
        // The same single-pass scheme with a three-step chain: the default branch fills slot 0,
        // step 0 fills slot 1, and step 1 fills slot 2 and ends the loop.
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char ch = work[slot];
                        int key;
                        // Keys repeat every five characters, chosen by position modulo 5.
                        switch (position % 5) {
                            case 0:
                                key = 43;
                                break;
                            case 1:
                                key = 122;
                                break;
                            case 2:
                                key = 3;
                                break;
                            case 3:
                                key = 26;
                                break;
                            default:
                                key = 55;
                                break;
                        }
                        work[slot] = (char) (ch ^ key);
                        position++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        slot = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= position) {
                    String text = new String(buffer).intern();
                    // The current step chooses the slot for the finished string and the next
                    // pass's input.
                    switch (current) {
                        case 0:
                            target[index] = text;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = text;
                            break decode;
                        default:
                            target[index] = text;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        labels = decoded;
    }

}
