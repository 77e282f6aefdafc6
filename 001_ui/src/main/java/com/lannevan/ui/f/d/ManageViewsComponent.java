/*
 * Builds the view-management panel: a toolbar row with a red status label and a push button, above
 * a table bound to the model's name list. The nested builder fetches the controller from the
 * application registry, creates the widgets, constructs the component and then wires the
 * listeners, in that order. The button is enabled only while rows are selected, and pressing it
 * passes each selected name to the controller's addView. The label follows LabelChanged events
 * sent by the controller. dispose undoes the wiring and disposes the model.
 */
package com.lannevan.ui.f.d;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.observer.Listener2;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.desktop.ManageViewsController;
import com.lannevan.ui.view.event.LabelChanged;
import com.lannevan.ui.view.event.ViewEvent;
import com.lannevan.ui.f.c.ManageViewsModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ManageViewsComponent {

    private final Composite container;
    private final Button button;
    private final ManageViewsTableViewer tableViewer;
    private final ManageViewsModel model;
    private final ManageViewsController controller;
    private final Label label;
    /**
     * Re-evaluates the button state on every change to the table selection.
     */
    private final ManageViewsSelectionChangeListener selectionListener = new ManageViewsSelectionChangeListener();
    private final Listener2<ViewEvent> labelUpdater = new Listener2<ViewEvent>() {
        @Override
        public void onEvent(final ViewEvent evnt) {
            if (evnt.getClass() == LabelChanged.class) {
                final String text = ((LabelChanged) evnt).getText();

                // Null and empty text both clear the label, since SWT's Label.setText rejects
                // null.
                if ((text == null) || (StringUtils.isEmpty(text))) {
                    label.setText("");

                    return;
                }

                label.setText(text);
            }
        }
    };

    /**
     * Expects a builder that has already fetched the controller and run createContainer, so every
     * copied field is set.
     */
    private ManageViewsComponent(final Builder builder) {
        super();
        button = builder.button;
        label = builder.label;
        tableViewer = builder.tableViewer;
        container = builder.container;
        model = builder.model;
        controller = builder.controller;
    }

    /**
     * The only entry point, since the builder's build method is private.
     */
    public static ManageViewsComponent create(final Composite parent, final ManageViewsModel model) {
        return new Builder(parent, model).build();
    }

    public Composite getContainer() {
        return container;
    }

    protected void updateButtonState() {
        // With zero rows selected the button is disabled; with one or more it is enabled.
        button.setEnabled(tableViewer.getSelectionCount() > 0);
    }

    protected void removeSelected() {
        // Calls addView once per selected name, in selection order. The model is not changed here
        // directly.
        final List<String> names = tableViewer.getSelectedNames();

        for (final String s : names) {
            controller.addView(s);
        }
    }

    /**
     * The selection listener is removed before releaseResources clears the selection, so that
     * clearing does not call back into updateButtonState. The model is disposed last, which has no
     * effect while setDisposable(false) is in force on it.
     */
    public void dispose() {
        tableViewer.getViewer().removeSelectionChangedListener(selectionListener);
        tableViewer.releaseResources();
        controller.removeListener(labelUpdater);
        model.disposeModel();
    }

    static class Builder {
        /**
         * Set by the static block below and used as the button's text.
         */
        private static final String buttonLabel;

        static {
            // XOR-decodes the stored text
            final char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 31;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            buttonLabel = new String(chars).intern();
        }

        private final Composite parent;
        private Composite container;
        private Button button;
        private ManageViewsTableViewer tableViewer;
        private final ManageViewsModel model;
        private ManageViewsController controller;
        private Label label;

        public Builder(final Composite parent, final ManageViewsModel model) {
            super();
            this.parent = parent;
            this.model = model;
        }

        /**
         * The container uses a one-column grid, so the toolbar, created first, sits above the
         * table. Both the container and the table grab spare space in both directions.
         */
        private void createContainer(final Composite parent) {
            container = new Composite(parent, SWT.NONE);
            GridLayoutFactory.swtDefaults().applyTo(container);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
            createToolbar(container);
            tableViewer = new ManageViewsTableViewer(container, model);
            GridDataFactory.fillDefaults().grab(true, true).applyTo(tableViewer.getTable2());
        }

        private void createToolbar(final Composite parent) {
            final Composite container = new Composite(parent, SWT.NONE);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(container);
            // Two columns place the label on the left and the button on the right, with a 7-pixel
            // horizontal margin.
            GridLayoutFactory.fillDefaults().numColumns(2).margins(7, 0).applyTo(container);
            label = new Label(container, SWT.NONE);
            label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_RED));
            // The label asks for 300 pixels of width and takes any spare width; -1 leaves its
            // height at the default.
            GridDataFactory.fillDefaults().hint(300, -1).align(SWT.BEGINNING, SWT.CENTER).grab(true, true).applyTo(label);

            button = new Button(container, SWT.PUSH);
            button.setText(buttonLabel);
            button.setImage(ImageConstants.MANAGE_VIEWS_BUTTON);
            // This starting state is replaced by updateButtonState in build once the table exists.
            button.setEnabled(true);
            GridDataFactory.fillDefaults().align(SWT.END, SWT.BEGINNING).hint(90, -1).applyTo(button);
        }

        private void bindListeners(final ManageViewsComponent component) {
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    component.removeSelected();
                }
            });
            tableViewer.getViewer().addSelectionChangedListener(component.selectionListener);
            controller.addListener(component.labelUpdater);
        }

        /**
         * The controller is looked up before the component is constructed, because the constructor
         * copies it. The button state is set from the empty initial selection before the listeners
         * are bound.
         */
        private ManageViewsComponent build() {
            controller = ApplicationRegistry.getBean(ManageViewsController.class);
            createContainer(parent);
            final ManageViewsComponent component = new ManageViewsComponent(this);
            component.updateButtonState();
            bindListeners(component);

            return component;
        }
    }

    /**
     * A non-static inner class, so it can call the owning component's updateButtonState.
     */
    private final class ManageViewsSelectionChangeListener implements ISelectionChangedListener {
        @Override
        public void selectionChanged(final SelectionChangedEvent event) {
            updateButtonState();
        }
    }
}
