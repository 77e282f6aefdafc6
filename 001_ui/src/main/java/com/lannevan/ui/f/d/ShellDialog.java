/*
 * Lets the user save the open windows and tabs as a named desktop and remove saved desktops,
 * through the ManageViewsController and SaveViewsController beans. createDialogArea builds a name
 * field and a ManageViewsComponent over a ManageViewsModel, and okPressed must run after it
 * because it reads both. On OK, the desktop list in the model is synced first and the save comes
 * second. The dialog stays open when the user declines a replacement or the save fails.
 */
package com.lannevan.ui.f.d;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.desktop.ManageViewsController;
import com.lannevan.ui.desktop.SaveViewsController;
import com.lannevan.ui.desktop.ViewException;
import com.lannevan.ui.f.c.ManageViewsModel;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Saves the open windows and tabs as a desktop and removes saved desktops. OK deletes the desktops removed from
 * the list, then saves the desktop under the name given, if any.
 */
public class ShellDialog extends Dialog {
    private static final Logger log = Logger.getLogger(ShellDialog.class);

    /**
     * Both controllers are looked up when the dialog object is constructed, before any widget
     * exists.
     */
    private final ManageViewsController manager = ApplicationRegistry.getBean(ManageViewsController.class);
    private final SaveViewsController saver = ApplicationRegistry.getBean(SaveViewsController.class);
    private ManageViewsModel model;
    private ManageViewsComponent component;
    private Text nameText;

    public ShellDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Desktops");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Save the open windows and tabs as:");
        nameText = new Text(area, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);
        // The model is created here rather than in the constructor, so each opening of the dialog
        // area starts from the controller's current views.
        model = new ManageViewsModel(manager);
        component = ManageViewsComponent.create(area, model);
        GridDataFactory.fillDefaults().grab(true, true).hint(360, 220).applyTo(component.getContainer());
        return area;
    }

    @Override
    protected void okPressed() {
        // The sync runs before the save, so desktops removed from the list are deleted even when
        // no name is given or the save is then refused.
        manager.syncViews(model.getNamesByFile());
        String name = nameText.getText().trim();
        if (!name.isEmpty()) {
            // Returning without super.okPressed() keeps the dialog open when the user declines to
            // replace an existing desktop.
            if (saver.hasView(name) && !MessageDialog.openQuestion(getShell(), "Desktops",
                    "Replace the desktop " + name + "?")) {
                return;
            }
            // A failed save is logged and shown, and the dialog stays open so the user can try
            // another name.
            try {
                saver.saveView(name);
            } catch (ViewException e) {
                log.warn(e.getMessage(), e);
                MessageDialog.openError(getShell(), "Desktops",
                        "The desktop " + name + " could not be saved: " + e.getMessage());
                return;
            }
        }
        super.okPressed();
    }

    @Override
    public boolean close() {
        // The null check covers close() before createDialogArea ran or a second close; clearing
        // the field keeps the component from being disposed twice.
        if (component != null) {
            component.dispose();
            component = null;
        }
        return super.close();
    }
}
