/*
 * Shows every icon key used by the default log-level configuration in a single-selection table,
 * each with its image and its key. The current icon, if any, is added to the list and preselected.
 * OK or a double click keeps the highlighted key, but only when a row is selected. Callers read
 * the chosen key after the dialog closes.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.loglevel.model.LogLevelConfigurationFactory;
import com.lannevan.core.api.model.loglevel.LogLevelType;
import com.lannevan.ui.events.LogLevelTypeImageRegistry;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick the icon of a log-level type among the level icons.
 */
class LogLevelIconChooserDialog extends Dialog {

    /**
     * Insertion-ordered and free of duplicates, so an icon shared by several level types appears
     * once.
     */
    private final Set<String> images = new LinkedHashSet<>();
    /**
     * Starts as the icon passed in and is replaced only by a successful OK.
     */
    private String selectedImage;
    private TableViewer viewer;

    LogLevelIconChooserDialog(Shell shell) {
        this(shell, null);
    }

    LogLevelIconChooserDialog(Shell shell, String image) {
        super(shell);
        this.selectedImage = image;
        // Icon keys come from a newly created default configuration.
        for (LogLevelType type : LogLevelConfigurationFactory.getInstance().createConfiguration().getLogLevelTypes()) {
            images.add(type.getImage());
        }
        // Ensures the current icon is listed and can be preselected even when no level type uses
        // it; the set ignores it if already present.
        if (image != null) {
            images.add(image);
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Choose icon");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        viewer = new TableViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Elements are the String keys: the registry supplies the image, and the key itself is the
        // label.
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public Image getImage(Object element) {
                return LogLevelTypeImageRegistry.getInstance().get((String) element);
            }

            @Override
            public String getText(Object element) {
                return (String) element;
            }
        });
        viewer.setInput(images);
        if (selectedImage != null) {
            // The second argument scrolls the preselected row into view.
            viewer.setSelection(new StructuredSelection(selectedImage), true);
        }
        // A double click behaves like pressing OK.
        viewer.addDoubleClickListener(event -> okPressed());
        GridDataFactory.fillDefaults().grab(true, true).hint(220, 200).applyTo(viewer.getTable());
        return area;
    }

    @Override
    protected void okPressed() {
        // With nothing selected the dialog stays open and the previous key is kept.
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (selected != null) {
            selectedImage = (String) selected;
            super.okPressed();
        }
    }

    /** The key of the chosen icon. */
    String getSelectedImage() {
        // Still holds the initial key, or null, when no row was confirmed.
        return selectedImage;
    }
}
