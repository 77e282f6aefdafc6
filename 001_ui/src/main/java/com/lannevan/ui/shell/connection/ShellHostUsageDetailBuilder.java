/*
 * Turns a CLabel into a link. Hovering shows a hand cursor, and clicking opens a
 * SelectedHostReferenceDialog for the single selected data source. Both listeners act only while
 * the label shows an image. They are registered in build() and removed when the label's parent is
 * disposed. build() then returns a SelectionSummaryLabelUpdater built from this builder's fields.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.c.d.d.a.b.SelectedHostReferenceDialog;
import com.lannevan.ui.c.d.c.ShellHostFormModel;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Cursor;
import org.springframework.util.Assert;

final class ShellHostUsageDetailBuilder {

    ShellHostFormModel formModel;

    CLabel linkLabel;

    DataSourceActions context;

    ShellHostUsageDetailBuilder(DataSourceActions deploymentActionContext, CLabel linkLabel) {
        this.context = deploymentActionContext;
        this.linkLabel = linkLabel;
        // The form model is taken from the action context's view at construction time, and build()
        // checks it for null.
        this.formModel = deploymentActionContext.getView().getFormModel();
    }

    /**
     * The order is: validate the fields, attach the listeners, then create the updater.
     */
    SelectionSummaryLabelUpdater build() {
        checkNotNull();
        bindListeners();
        return new SelectionSummaryLabelUpdater(this);
    }

    private void checkNotNull() {
        Assert.notNull(linkLabel);
        Assert.notNull(formModel);
    }

    /**
     * Register listeners.
     */
    private void bindListeners() {
        // The two listeners are created and registered first, so the dispose listener can capture
        // both instances for removal.
        MouseTrackAdapter mouseTrackAdapter = createCursorSwitcher(linkLabel);
        MouseAdapter mouseAdapter = createLinkListener(linkLabel);
        registerDisposeListener(mouseTrackAdapter, mouseAdapter);
    }

    private MouseAdapter createLinkListener(CLabel label) {
        UsageLinkDetailsListener mouseAdapter = new UsageLinkDetailsListener(linkLabel, context);
        label.addMouseListener(mouseAdapter);
        return mouseAdapter;
    }

    private MouseTrackAdapter createCursorSwitcher(CLabel label) {
        MouseCursorSwitcher mouseTrackAdapter = new MouseCursorSwitcher(label);
        label.addMouseTrackListener(mouseTrackAdapter);
        return mouseTrackAdapter;
    }

    private void registerDisposeListener(MouseTrackAdapter adapter, MouseAdapter mouseAdapter) {
        //@formatter:off
        linkLabel.getParent().addDisposeListener(event -> {
            if (WorkbenchUtils.isLive(linkLabel)) {
                linkLabel.removeMouseTrackListener(adapter);
                linkLabel.removeMouseListener(mouseAdapter);
            }
        });
        //@formatter:on
    }

    /**
     * Shows a hand cursor over the label while it has an image.
     */
    private static class MouseCursorSwitcher extends MouseTrackAdapter {

        private final CLabel label;

        private final Cursor handCursor;

        private final Cursor defaultCursor;

        private MouseCursorSwitcher(CLabel label) {
            this.label = label;
            handCursor = label.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
            defaultCursor = label.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
        }

        @Override
        public void mouseEnter(MouseEvent event) {
            // With no image the label is not acting as a link, so the cursor is left as it is.
            if (label.getImage() == null) {
                return;
            }

            label.setCursor(handCursor);
        }

        @Override
        public void mouseExit(MouseEvent event) {
            if (label.getImage() == null) {
                return;
            }
            // Restores the arrow cursor on exit, but only when the label still has an image.
            label.setCursor(defaultCursor);
        }
    }

    /**
     * Opens the host reference dialog when the label with an image is clicked.
     */
    private static class UsageLinkDetailsListener extends MouseAdapter {

        private final CLabel label;

        private final DataSourceActions context;

        private UsageLinkDetailsListener(CLabel label, DataSourceActions context) {
            this.label = label;
            this.context = context;
        }

        @Override
        public void mouseUp(MouseEvent event) {
            // Clicks are ignored unless the label shows an image.
            if (label.getImage() == null) {
                return;
            }
            // The dialog is opened on the label's shell for the single item taken from the
            // context's settings.
            Optional<DataSource> dataSourceOptional = context.getSettings().getSingleItem();
            new SelectedHostReferenceDialog(label.getShell(), context, dataSourceOptional.get()).open();
        }
    }
}
