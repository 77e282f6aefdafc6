/*
 * Builds a movable popup where the user checks data paths in a profile tree and turns them into a
 * new profile, either named and handed to the configuration controller or temporary with a
 * generated name. The constructor only wires the models; createContents then builds the header,
 * search row, tree and button bar, attaches listeners and sets the first button state. Every
 * change to the check box, the name field or the tree selection goes through updateButtons, which
 * decides whether create is enabled. Create runs saveProfile, which gathers enabled clones of the
 * checked paths, swaps the selected profile in ProfilesModel and closes the popup. Status reported
 * to the tree's ActivityLogger appears in the header through setStatus.
 */
package com.lannevan.ui.functor.c.c;

import com.google.common.base.Optional;
import com.lannevan.core.api.logging.activity.ActivityLogger;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.b.o.e.CustomPopup;
import com.lannevan.ui.b.o.e.SwtCustomToolTip;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.validation.Refreshable;
import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.timeframe.NameValidator;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.layout.ScreenMetrics;
import com.lannevan.ui.images.ImageConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The popup's controls are fields because listeners, updateButtons and saveProfile read them after
 * createContents has built them.
 */
public class MultiProfileSelectionDialog extends CustomPopup {
    /**
     * Instance initializers run after the static block, so labels is already filled when this
     * reads index 2.
     */
    private final String hint = labels[2];
    /**
     * Looked up once per dialog from the application registry and used by saveProfile for named
     * profiles and for saving replaced ones.
     */
    private final ConfigurationController configController = ApplicationRegistry.getBean(ConfigurationController.class);
    private final TabItemSearchModel searchModel;
    private final ProfilesModel profilesModel;
    /**
     * Holds the name field so its validation can be tracked together with any other validatable
     * added later.
     */
    private final ValidatableCollection validatables = new ValidatableCollection();
    private ProfileFilteredTree profileTree;
    private Button filterToggle;
    private ValidatableText nameText;
    private Button createButton;
    private Button cancelButton;
    Label statusLabel;
    private Label statusIcon;
    /**
     * Re-entrancy flag for updateButtons, because changing the name field from inside it fires the
     * field's refresh listener again.
     */
    private boolean updating;
    private Composite headerComposite;
    /**
     * Offset of the mouse press inside the header while a drag is active, and null otherwise, so
     * mouse moves without a press do nothing.
     */
    Point dragOffset = null;
    /**
     * Thirteen shared texts read by index: 0 is the title, 1 the first status, 3 and 4 the button
     * captions, 5 to 7 the search row texts, 8 the truncation suffix, and 9 to 12 the message
     * dialog texts.
     */
    private static final String[] labels;

    public MultiProfileSelectionDialog(Control widget, TabItemSearchModel searchModel) {
        // The profiles model is taken from the search model once, so later changes go to the model
        // that was current when the popup was created.
        super(widget, 34034, true);

        this.searchModel = searchModel;
        this.profilesModel = searchModel.getProfiles();

        setHideOnMouseDown(false);
        setShift(new Point(66, 4));
    }

    @Override
    protected Composite createContents(Event event, Composite composite) {
        GridLayoutFactory.fillDefaults().numColumns(1).spacing(1, -1).applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        // The order matters: attachListeners uses the header, toggle, buttons and tree made by the
        // three calls before it, and updateButtons needs all of them.
        createHeader(composite);
        createSearchArea(composite);
        createButtons(composite);
        attachListeners(composite);

        // This hide listener ignores every event it receives.
        setHideListener(new SwtCustomToolTip.TooltipHideListener() {
            @Override
            public void handleEvent(Event event) {
            }
        });

        // Event type 12 is SWT.Dispose, so the popup's dispose listener runs when the content
        // composite is disposed.
        composite.addListener(12, getDisposeListener());

        // Sets the create button's first state from the unchecked toggle and the empty tree
        // selection.
        updateButtons();

        return composite;
    }

    private Composite createSearchArea(final Composite composite) {
        Composite searchArea = new Composite(composite, 0);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(searchArea);
        GridDataFactory.fillDefaults().align(4, 1).applyTo(searchArea);

        // A check box (SWT.CHECK); when it is checked, a profile name is required and the new
        // profile is named rather than temporary.
        this.filterToggle = new Button(searchArea, 32);
        this.filterToggle.setSelection(false);
        this.filterToggle.setText(labels[7]);
        this.filterToggle.setToolTipText(labels[5]);
        GridDataFactory.swtDefaults().grab(false, false).hint(-1, ScreenMetrics.getButtonSize().y).indent(4, 2).applyTo(this.filterToggle);

        // The name field's validation result is what updateButtons reads when the check box is on.
        this.nameText = new ValidatableText(searchArea, 2048, new NameValidator());
        GridDataFactory.fillDefaults().grab(true, false).hint(-1, 16).indent(0, 2).applyTo(this.nameText.getControl());
        this.validatables.addValidatable(this.nameText);
        // Each validation refresh of the name field re-evaluates the buttons, so typing a valid
        // name can enable create.
        this.nameText.addListener(new Refreshable() {
            @Override
            public void refresh() {
                updateButtons();
            }
        });

        String hlpMsg = labels[6];
        TooltipLabel tooltip = new TooltipLabel(searchArea);
        tooltip.setText(hlpMsg);
        GridDataFactory.swtDefaults().hint(22, -1).applyTo(tooltip.getLabel());

        // The tree goes into the outer composite, not the three-column search row, and reports its
        // status through the logger built here.
        this.profileTree = new ProfileFilteredTree(composite, createStatusListener());
        GridDataFactory.fillDefaults().grab(true, true).indent(0, 2).span(3, 1).hint(520, 460).applyTo(this.profileTree);
        return this.profileTree;
    }

    private void createHeader(Composite dialogArea) {
        this.headerComposite = new Composite(dialogArea, 2048);
        Composite header = this.headerComposite;
        header.setBackground(ColorPalette.getColor(1));
        GridLayoutFactory.fillDefaults().spacing(0, 2).numColumns(2).applyTo(header);
        GridDataFactory.fillDefaults().grab(true, false).hint(4, 50).applyTo(header);

        CLabel cLabel1 = new CLabel(header, 16384);
        cLabel1.setText(labels[0]);
        FontData fontData = cLabel1.getFont().getFontData()[0];
        // Copies the label's current font with style 1 (SWT.BOLD); only the style changes, name
        // and height stay the same.
        Font font = new Font(cLabel1.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), 1));
        cLabel1.setFont(font);

        cLabel1.setImage(ImageConstants.PROFILE_ICON);
        cLabel1.setBackground(ColorPalette.getColor(1));

        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(cLabel1);

        // Second header row: a narrow icon cell that shows the error image, then the status text
        // that fills the rest.
        this.statusIcon = new Label(header, 0);
        this.statusIcon.setBackground(ColorPalette.getColor(1));
        GridDataFactory.fillDefaults().grab(false, false).align(16777224, 16777216).hint(18, -1).applyTo(this.statusIcon);

        this.statusLabel = new Label(header, 0);
        this.statusLabel.setText(labels[1]);
        this.statusLabel.setBackground(ColorPalette.getColor(1));
        GridDataFactory.fillDefaults().grab(true, false).align(4, 16777216).applyTo(this.statusLabel);
    }

    private void createButtons(Composite composite) {
        Composite button = new Composite(composite, 2048);
        GridLayoutFactory.fillDefaults().numColumns(3).spacing(0, 0).margins(4, 4).applyTo(button);
        GridDataFactory.fillDefaults().grab(true, false).hint(-1, 40).applyTo(button);

        // The spacer grabs the free width so the create and cancel buttons sit at the right edge.
        Label spacer = new Label(button, 0);
        GridDataFactory.fillDefaults().align(4, 4).grab(true, true).applyTo(spacer);

        this.createButton = new Button(button, 8);
        this.createButton.setText(labels[3]);
        // Starts disabled until updateButtons finds at least one checked tree item.
        this.createButton.setEnabled(false);
        GridDataFactory.swtDefaults().align(16777224, 16777216).hint(ScreenMetrics.getButtonSize()).applyTo(this.createButton);

        this.cancelButton = new Button(button, 8);
        this.cancelButton.setText(labels[4]);
        GridDataFactory.swtDefaults().align(16777224, 16777216).hint(ScreenMetrics.getButtonSize()).applyTo(this.cancelButton);
    }

    private void attachListeners(final Composite composite) {
        // Toggling named mode changes whether the name field is needed, so the button state is
        // recomputed.
        this.filterToggle.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                updateButtons();
            }
        });
        this.createButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                saveProfile(composite);
            }
        });
        this.cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                hide();
            }
        });
        // Event type 8 here is a mouse double click on the header or any of its children.
        WorkbenchUtils.addListenerRecursive(this.headerComposite, 8, new Listener(){
            @Override
            public void handleEvent(Event event) {
                handleDoubleClick();
            }
        });
        // Dragging the header moves the popup shell.
        WorkbenchUtils.addListenerRecursive(this.headerComposite, 3, new Listener(){
            @Override
            public void handleEvent(Event event) {
                // On mouse down, remember where inside the header the press happened so the shell
                // keeps that point under the pointer.
                MultiProfileSelectionDialog.this.dragOffset = new Point(event.x, event.y);
                Shell shell = MultiProfileSelectionDialog.this.getShell();
                shell.setCursor(new Cursor(shell.getDisplay(), 21));
            }
        });
        WorkbenchUtils.addListenerRecursive(this.headerComposite, 4, new Listener(){
            @Override
            public void handleEvent(Event event) {
                // On mouse up, end the drag and set the cursor back to style 0.
                MultiProfileSelectionDialog.this.dragOffset = null;
                Shell shell = MultiProfileSelectionDialog.this.getShell();
                shell.setCursor(new Cursor(shell.getDisplay(), 0));
            }
        });
        WorkbenchUtils.addListenerRecursive(this.headerComposite, 5, new Listener(){
            @Override
            public void handleEvent(Event event) {
                // Only moves while a press is active; plain hovering over the header does nothing.
                if (MultiProfileSelectionDialog.this.dragOffset == null) return;
                Shell shell = MultiProfileSelectionDialog.this.getShell();
                Point pt = shell.getDisplay().map(shell, null, event.x, event.y);
                // Example: a press at (10, 5) and a move that maps to display point (400, 300) put
                // the shell at (390, 295).
                shell.setLocation(pt.x - MultiProfileSelectionDialog.this.dragOffset.x, pt.y - MultiProfileSelectionDialog.this.dragOffset.y);
            }
        });
        // Tree selection and default selection can change the checked items, so both re-evaluate
        // create.
        this.profileTree.getViewer().getTree().addSelectionListener(new SelectionListener(){
            @Override
            public void widgetSelected(SelectionEvent event) {
                updateButtons();
            }
            public void widgetDefaultSelected(SelectionEvent event) {
                updateButtons();
            }
        });
    }

    /**
     * Create needs at least one checked item; in named mode it also needs a valid name. Example:
     * toggle on, three items checked, name invalid, so create stays disabled.
     */
    final void updateButtons() {
        // Without this guard, setText below would re-enter through the name field's refresh
        // listener.
        if (this.updating) return;
        this.updating = true;
        try {
            if (this.filterToggle.getSelection()) {
                this.nameText.setEnabled(true);
                this.nameText.setRequired(true);
                this.createButton.setEnabled(this.nameText.getValidationResult().isReady() && this.profileTree.getCheckboxViewer().getTrackedCount() > 0);
            } else {
                this.nameText.setEnabled(false);
                this.nameText.setRequired(false);
                // Clearing the name when leaving named mode means a later save cannot pick up an
                // old name.
                this.nameText.setText("");
                this.createButton.setEnabled(this.profileTree.getCheckboxViewer().getTrackedCount() > 0);
            }
        } finally {
            this.updating = false;
        }
    }

    /** A double click on the header closes the popup, like its cancel button. */
    final void handleDoubleClick() {
        hide();
    }

    /**
     * Reads the selected profile first, because a temporary one is removed after the new profile
     * is built.
     */
    private void saveProfile(Composite composite) {
        DataProfile activeProfile = this.profilesModel.getSelectedProfile();
        Set<DataPath> selectedDataPaths = collectSelectedDataPaths();
        // Nothing checked means a warning and no change to the model; the popup stays open.
        if (selectedDataPaths.size() == 0) {
            MessageDialog.openWarning(Display.getCurrent().getActiveShell(), labels[12], labels[9]);
            return;
        }
        String newProfileName = this.nameText.getValue().trim();
        List<DataProfile> toDeleteProfiles = null;
        DataProfile newProfile;
        // A named profile needs the check box on and a name that is not blank after trimming;
        // otherwise the checked paths become a temporary profile.
        if (this.filterToggle.getSelection() && newProfileName.length() > 0) {
            Optional<DataProfile> alreadyExists = this.profilesModel.findOptionalByName(newProfileName);
            if (alreadyExists.isPresent()) {
                // Declining the overwrite question leaves everything unchanged and the popup open.
                if (!(MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), labels[10], labels[11]))) return;

                toDeleteProfiles = new ArrayList<DataProfile>();
                toDeleteProfiles.add(alreadyExists.get());
                // The old profile leaves the model now and is kept in toDeleteProfiles for
                // saveProfiles after the popup closes.
                this.profilesModel.removeProfile(alreadyExists.get());
            }

            // Each checked path is passed through duplicate() before the controller sees it.
            List dataPathCopyList = new ArrayList();
            for (DataPath dataPath : selectedDataPaths) {
                DataPath copy = dataPath.duplicate();
                dataPathCopyList.add(copy);
            }
            newProfile = DataProfile.createNew(newProfileName);
            this.configController.revertProfile(this.searchModel, newProfile, dataPathCopyList, false);
        } else {
            // The generated name comes from the checked paths, and the profile is marked temporary
            // so the next save of this kind replaces it.
            String autoName = ProfileNames.buildName(new ArrayList(selectedDataPaths));
            newProfile = DataProfile.createNew(autoName);
            newProfile.setTemporary(true);
            for (DataPath dataPath : selectedDataPaths) {
                newProfile.addDataPath(dataPath);
            }
        }
        // Removing a temporary active profile keeps temporary profiles from piling up when this
        // dialog is used several times.
        if (activeProfile.isTemporary()) {
            this.profilesModel.removeProfile(activeProfile);
        }
        // Adding before selecting means the selected profile is always one the model already
        // holds.
        this.profilesModel.addProfile(newProfile);
        this.profilesModel.setSelectedProfile(newProfile);

        hide();
        // Only set when an existing profile of the same name was replaced.
        if (toDeleteProfiles != null) {
            this.configController.saveProfiles(toDeleteProfiles);
        }
    }

    /**
     * Builds the set from the checked tree elements. Path nodes give their own value; group nodes
     * give each child's value.
     */
    private Set<DataPath> collectSelectedDataPaths() {
        Object[] trackedElements = this.profileTree.getCheckboxViewer().getTrackedElements();
        // A set, so paths that are checked both directly and through their group count once, as
        // far as DataPath equality allows.
        HashSet<DataPath> dataPathList = new HashSet<DataPath>();
        for (Object trackedElement : trackedElements) {
            if (!(trackedElement instanceof TreeNode)) continue;
            TreeNode treeNode = (TreeNode)trackedElement;
            // Data path and wildcard nodes both carry a DataPath value; it is cloned and the clone
            // is enabled.
            if (treeNode.getStorageLocation().equals(NodeType.DATA_PATH) || treeNode.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
                DataPath copy = (DataPath)treeNode.getData().getValue();
                copy = copy.clone();
                copy.setEnabled(true);
                dataPathList.add(copy);
            }
            // Group nodes add every child, and each child's value is cast to DataPath without a
            // type check.
            if (!treeNode.getStorageLocation().equals(NodeType.GROUP)) continue;
            for (TreeNode child : treeNode.getChildren()) {
                DataPath copy = (DataPath)child.getData().getValue();
                copy = copy.clone();
                copy.setEnabled(true);
                dataPathList.add(copy);
            }
        }
        return dataPathList;
    }

    /**
     * Runs the status callbacks on the display thread through syncExec, so the reporting thread
     * waits until the header is updated.
     */
    private ActivityLogger createStatusListener() {
        return new ActivityLogger() {
            public void onStarted() {
            }
            @Override
            public void onFinished() {
                MultiProfileSelectionDialog.this.statusLabel.getDisplay().syncExec(new Runnable() {
                    // Built once in the runnable's initializer when onFinished is called, before
                    // syncExec runs it.
                    private final String message;

                    // Decodes the obfuscated status text.
                    {
                        char[] chars = "".toCharArray();
                        int pos = 0;
                        while (pos < chars.length) {
                            int key;
                            switch (pos % 5) {
                                case 0: {
                                    key = 1;
                                    break;
                                }
                                case 1: {
                                    key = 43;
                                    break;
                                }
                                case 2: {
                                    key = 48;
                                    break;
                                }
                                case 3: {
                                    key = 91;
                                    break;
                                }
                                default: {
                                    key = 90;
                                    break;
                                }
                            }
                            chars[pos] = (char) (chars[pos] ^ key);
                            pos++;
                        }
                        message = new String(chars).intern();
                    }

                    @Override
                    public void run() {
                        // The finished message never shows the error icon.
                        setStatus(this.message, false);
                    }
                });
            }
            @Override
            public void onMessage(LogLevel level, final String message) {
                MultiProfileSelectionDialog.this.statusLabel.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        setStatus(message, false);
                    }
                });
            }
            @Override
            public void onError(final Exception exception) {
                MultiProfileSelectionDialog.this.statusLabel.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // An exception with no message shows an empty status, because setStatus
                        // turns null into an empty string.
                        setStatus(exception.getMessage(), true);
                    }
                });
            }
        };
    }

    /**
     * Accepts null and trims long text. The error flag alone decides whether the icon is shown or
     * cleared.
     */
    private void setStatus(String message, boolean errorState) {
        if (message == null) {
            message = "";
        }
        // Example: a 120-character message becomes its first 90 characters followed by the suffix
        // in labels[8].
        if (message.length() > 90) {
            message = message.substring(0, 90) + labels[8];
        }
        this.statusLabel.setText(message);
        Image icon = errorState ? ImageConstants.ERROR_ICON : null;
        this.statusIcon.setImage(icon);
        // Redraws the header so the new text and icon appear at once.
        this.statusLabel.getParent().redraw();
    }

    // Decodes the obfuscated label strings.
    static {
        // Each of the 13 entries is XOR-ed character by character with a key that repeats every
        // five positions, and the interned results are stored in labels before any dialog is
        // built.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[13];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                char key;
                switch (pos % 5) {
                    case 0: {
                        key = 'y';
                        break;
                    }
                    case 1: {
                        key = '=';
                        break;
                    }
                    case 2: {
                        key = 'C';
                        break;
                    }
                    case 3: {
                        key = 'E';
                        break;
                    }
                    default: {
                        key = 's';
                        break;
                    }
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        labels = decoded;
    }

}
