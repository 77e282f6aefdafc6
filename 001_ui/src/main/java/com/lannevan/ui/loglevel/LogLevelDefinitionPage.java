/*
 * Provides a preference page for editing log level configurations, which appear in a single-column
 * tree with their categories and types. A second panel edits the patterns of the selected element,
 * and a text field is bound to an integer preference. populateDefaults takes the configuration
 * list from the preferences model and makes it the tree input. Toolbar actions then change that
 * list, or a category's children, in place. Each action refreshes the tree, reselects an element
 * and calls updateControls to recompute which buttons are enabled. Edits in the tree or patterns
 * panel, and deletions, run validate over every configuration; the validator created in init must
 * exist before createContents runs.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.loglevel.model.LogLevelConfigPreferences;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.loglevel.model.LogLevelConfigurationFactory;
import com.lannevan.core.api.loglevel.model.LogLevelParent;
import com.lannevan.core.api.model.loglevel.LogLevelPattern;
import com.lannevan.core.api.model.loglevel.LogLevelType;
import com.lannevan.ui.labels.SwtControlUtils;
import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.k.c.AbstractPreferencesPage;
import com.lannevan.ui.k.c.IntegerRangeValidator;
import com.lannevan.ui.k.c.IntegerToStringStrategyFactory;
import com.lannevan.ui.preferences.loglevel.dialogs.LogLevelConfigurationDialog;
import com.lannevan.ui.preferences.loglevel.dialogs.NewConfigurationDialog;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbench;

/**
 * The Preference Page implementation for the Log Level Configuration
 */
public class LogLevelDefinitionPage extends AbstractPreferencesPage {
    /**
     * Toolbar buttons built in createToolBar. Their enabled state is recomputed by updateControls
     * from the current tree selection.
     */
    private ToolItem editButton;
    private ToolItem addConfigButton;
    private ToolItem setDefaultButton;
    private ToolItem chooseIconButton;
    private ToolItem addItemButton;
    private ToolItem copyButton;
    private ToolItem deleteButton;
    private ToolItem moveUpButton;
    private ToolItem moveDownButton;
    /**
     * Created in init with a minimum of 1. validateText checks the text field against it, and
     * populateDefaults takes the binding's parse and format strategies from its format.
     */
    private IntegerRangeValidator validator;
    private Text valueText;
    private TreeViewer treeViewer;
    /**
     * Shows the patterns of the element selected in the tree. It is cleared when the selection
     * becomes empty.
     */
    private LogLevelPatternsComposite patternsComposite;
    /**
     * The live configuration list from the preferences model, also used as the tree input. Actions
     * mutate it directly, so treeViewer.refresh() is enough to show the change.
     */
    private List<LogLevelConfiguration> configurations;
    /**
     * Fourteen texts, indexed 0 to 13, used for tooltips, labels, error messages, the copy-name
     * suffix and the bound property name.
     */
    private static final String[] messages = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Decodes the encrypted message texts
    private static String decode(String value) {
        // Works on a copy of the characters so each one can be replaced in place.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and key
            // 3, and index 10 gives 0 and key 9.
            switch (index % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 54;
                    break;
            }
            // XOR with the same key is its own inverse, so applying it twice restores the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }

    @Override
    public void init(IWorkbench workbench) {
        // The validator is needed by createNameArea's modify listener and by populateDefaults, so
        // it is set up here before any control exists.
        validator = IntegerToStringStrategyFactory.createRangeValidator();
        validator.setMinimum(Integer.valueOf(1));
    }

    @Override
    public Control createContents(Composite parent) {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        // Three columns: the tree panel and the patterns panel take the first row, and the name
        // area spans all three below them.
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(mainComposite);
        GridDataFactory.fillDefaults().grab(true, true).hint(500, 450).applyTo(mainComposite);

        createTreePanel(mainComposite);
        createPatternsPanel(mainComposite);
        createNameArea(mainComposite);

        // The tree and text field must exist before this step, because it sets the tree input and
        // binds the text field.
        populateDefaults();
        // Listeners are attached after the first population, so the initial selection does not run
        // toolbar actions.
        addButtonListeners();
        // Sets the initial button states for the configuration selected by populateDefaults.
        updateControls();

        return parent;
    }

    private void createTreePanel(Composite mainComposite) {
        Composite treeComposite = new Composite(mainComposite, SWT.NONE);
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(treeComposite);
        GridDataFactory.fillDefaults().applyTo(treeComposite);

        createToolBar(treeComposite);

        // SWT.SINGLE allows at most one selected element, so getFirstElement always gives the
        // whole selection.
        treeViewer = new TreeViewer(treeComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getTree());
        treeViewer.setContentProvider(new TreeContentProvider());

        // The activation strategy decides which user gestures open the cell editor. editElement
        // calls elsewhere also open it directly after inserts.
        TreeViewerEditor.create(treeViewer, new LogLevelEditorActivationStrategy(treeViewer),
                ColumnViewerEditor.DEFAULT);
        ColumnViewerToolTipSupport.enableFor(treeViewer);

        configureColumns();
        addTreeSelectionListener();
    }

    private void createPatternsPanel(Composite mainComposite) {
        patternsComposite = new LogLevelPatternsComposite(mainComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(patternsComposite);
        // Any pattern change revalidates every configuration, so the page error message stays
        // current.
        patternsComposite.addListener((ValueHandler<LogLevelPattern>) pattern -> validate());
    }

    private void createToolBar(Composite treeComposite) {
        final ToolBar toolBar = new ToolBar(treeComposite, SWT.FLAT | SWT.RIGHT);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(toolBar);

        editButton = new ToolItem(toolBar, SWT.PUSH);
        editButton.setToolTipText(messages[5]);
        editButton.setImage(ImageConstants.EDIT);
        addConfigButton = new ToolItem(toolBar, SWT.PUSH);
        addConfigButton.setToolTipText(messages[11]);
        addConfigButton.setImage(ImageConstants.NEW);
        setDefaultButton = new ToolItem(toolBar, SWT.PUSH);
        setDefaultButton.setToolTipText(messages[8]);
        setDefaultButton.setImage(ImageConstants.DEFAULT);
        // Separators split the toolbar into configuration actions, the icon action, item actions
        // and ordering actions.
        new ToolItem(toolBar, SWT.SEPARATOR);
        chooseIconButton = new ToolItem(toolBar, SWT.PUSH);
        chooseIconButton.setToolTipText(messages[9]);
        chooseIconButton.setImage(ImageConstants.IMAGE);
        new ToolItem(toolBar, SWT.SEPARATOR);
        addItemButton = new ToolItem(toolBar, SWT.PUSH);
        addItemButton.setToolTipText(messages[3]);
        addItemButton.setImage(ImageConstants.ADD);
        copyButton = new ToolItem(toolBar, SWT.PUSH);
        copyButton.setToolTipText(messages[7]);
        copyButton.setImage(ImageConstants.COPY);
        deleteButton = new ToolItem(toolBar, SWT.PUSH);
        deleteButton.setToolTipText(messages[10]);
        deleteButton.setImage(ImageConstants.DELETE);
        new ToolItem(toolBar, SWT.SEPARATOR);
        moveUpButton = new ToolItem(toolBar, SWT.PUSH);
        moveUpButton.setToolTipText(messages[4]);
        moveUpButton.setImage(ImageConstants.UP);
        moveDownButton = new ToolItem(toolBar, SWT.PUSH);
        moveDownButton.setToolTipText(messages[6]);
        moveDownButton.setImage(ImageConstants.DOWN);
    }

    private void configureColumns() {
        TreeViewerColumn column1 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column1.getColumn().setWidth(190);
        column1.setLabelProvider(new LogLevelLabelProvider());
        LogLevelTreeEditingSupport editingSupport = new LogLevelTreeEditingSupport(treeViewer);
        column1.setEditingSupport(editingSupport);
        // A committed name edit in the tree revalidates every configuration.
        editingSupport.addListener(value -> validate());
    }

    private void createNameArea(Composite mainComposite) {
        Composite dataComposite = new Composite(mainComposite, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(3).applyTo(dataComposite);
        // Spans all three columns of the main layout, so it sits below the tree and patterns
        // panels.
        GridDataFactory.fillDefaults().span(3, 0).applyTo(dataComposite);

        SwtControlUtils.createLabel(dataComposite, messages[13]);
        valueText = new Text(dataComposite, SWT.BORDER);
        // Revalidates on every keystroke, so the page becomes invalid as soon as the text fails
        // the range check.
        valueText.addModifyListener(event -> validateText((Text) event.getSource()));
        GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).applyTo(valueText);

        TooltipLabel label = new TooltipLabel(dataComposite);
        label.setText(messages[12]);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(label.getLabel());
    }

    private void validateText(Text valueText) {
        // A value the validator rejects, such as 0 against the minimum of 1, marks the page
        // invalid and shows messages[0].
        setValid(validator.isValid(valueText.getText()));
        setErrorMessage(isValid() ? null : messages[0]);
    }

    private void addTreeSelectionListener() {
        treeViewer.addSelectionChangedListener(event -> {
            // An empty selection, or one that is not structured, clears the patterns panel so it
            // never shows a stale element.
            if (!event.getSelection().isEmpty() && event.getSelection() instanceof IStructuredSelection) {
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                patternsComposite.setInputObject(selection.getFirstElement());
            } else {
                patternsComposite.clearInput();
            }
        });
    }

    private void addButtonListeners() {
        editButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                showConfigDialog();
            }
        });
        addConfigButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                addConfiguration();
            }
        });
        setDefaultButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                setDefaultConfiguration();
            }
        });
        chooseIconButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                chooseIcon();
            }
        });
        addItemButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                addNewItem();
            }
        });
        copyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                copyConfiguration();
            }
        });
        // Shared by the delete button and by key presses in the tree. && binds tighter than ||, so
        // the test reads (KeyDown and DEL) or Selection.
        Listener deleteListener = event -> {
            // remove on delete key within the tree or on the delete button
            if ((event.type == SWT.KeyDown && event.keyCode == SWT.DEL || event.type == SWT.Selection)
                    && canDelete(getSelectedElement()))
                removeSelected();
        };
        deleteButton.addListener(SWT.Selection, deleteListener);
        // The tree receives every KeyDown, and the listener ignores keys other than DEL.
        treeViewer.getTree().addListener(SWT.KeyDown, deleteListener);
        moveUpButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                moveSelected(-1);
            }
        });
        moveDownButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                moveSelected(1);
            }
        });
        // This covers selections made by the user. Programmatic selection does not raise this SWT
        // event, so each action calls updateControls itself.
        treeViewer.getTree().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                updateControls();
            }
        });
    }

    @Override
    protected void populateDefaults() {
        LogLevelConfigPreferences p = getPreferencesModel().getLogLevelConfigPreferences();
        // The tree shows this list object itself, which is how mutations made by the page reach
        // the preferences model.
        configurations = getPreferencesModel().getLogLevelConfigPreferences().getConfigurations();
        treeViewer.setInput(configurations);
        // Selects and reveals the first configuration, and assumes the list is not empty. The
        // viewer's selection-changed listener then loads that configuration into the patterns
        // panel.
        treeViewer.setSelection(new StructuredSelection(configurations.get(0)), true);
        // Level 2 expands the first configuration and its direct children.
        treeViewer.expandToLevel(configurations.get(0), 2);

        // Bind the UI control to the model class
        DataBindingContext bindingContext = new DataBindingContext();
        // Binds the text field two ways to the property of p named by messages[1]. The strategies
        // convert between text and integer using the validator's format.
        bindingContext.bindValue(SWTObservables.observeText(valueText, SWT.Modify),
                PojoProperties.value(messages[1]).observe(p),
                IntegerToStringStrategyFactory.parseStrategy(validator.getFormat()),
                IntegerToStringStrategyFactory.formatStrategy(validator.getFormat()));
    }

    @Override
    protected Point doComputeSize() {
        // Measures the tree's preferred size before the page size is computed.
        Point size = treeViewer.getTree().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Widens the tree to at least 400 pixels and keeps the measured height. For example, a
        // measured width of 320 becomes 400, while 520 stays 520.
        treeViewer.getTree().setSize(new Point(Math.max(size.x, 400), size.y));
        return super.doComputeSize();
    }

    @Override
    protected boolean validate() {
        // Checks the whole configuration list in one pass, not just the element that changed.
        LogLevelValidator validator = new LogLevelValidator();
        IStatus status = validator.validate(configurations);
        // A non-OK status shows its message as the page error, and an OK status clears it.
        setErrorMessage(status.isOK() ? null : status.getMessage());
        return status.isOK();
    }

    @Override
    protected void updateControls() {
        Object selectedObject = getSelectedElement();
        // With nothing selected, every action is disabled and the per-type checks below are
        // skipped.
        if (selectedObject == null) {
            editButton.setEnabled(false);
            setDefaultButton.setEnabled(false);
            chooseIconButton.setEnabled(false);
            addItemButton.setEnabled(false);
            copyButton.setEnabled(false);
            deleteButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            return;
        }
        editButton.setEnabled(selectedObject instanceof LogLevelConfiguration);
        setDefaultButton.setEnabled(selectedObject instanceof LogLevelConfiguration
                && !((LogLevelConfiguration) selectedObject).isDefault());
        chooseIconButton.setEnabled(selectedObject instanceof LogLevelType);
        // Adding works on a configuration (a new sibling configuration), a category, or a type (a
        // new type in its parent category).
        addItemButton.setEnabled(selectedObject instanceof LogLevelConfiguration
                || selectedObject instanceof LogLevelCategory || selectedObject instanceof LogLevelType);
        copyButton.setEnabled(selectedObject instanceof LogLevelConfiguration);
        deleteButton.setEnabled(canDelete(selectedObject));
        moveUpButton.setEnabled(canMoveUp(selectedObject));
        moveDownButton.setEnabled(canMoveDown(selectedObject));
    }

    private boolean canMoveUp(Object selectedObject) {
        if (selectedObject instanceof LogLevelConfiguration) {
            // Configurations move within the top-level list, so index 0 cannot move up.
            return configurations.indexOf(selectedObject) > 0;
        }
        if (selectedObject instanceof LogLevelType) {
            LogLevelType type = (LogLevelType) selectedObject;
            // Assumes a type's parent is always a category. Types move only within that category.
            LogLevelCategory category = (LogLevelCategory) type.getParent();
            return category.indexOf(type) > 0;
        }
        return false;
    }

    private boolean canMoveDown(Object selectedObject) {
        if (selectedObject instanceof LogLevelConfiguration) {
            // For example, with 4 configurations, only indexes 0 to 2 can move down.
            return configurations.indexOf(selectedObject) < configurations.size() - 1;
        }
        if (selectedObject instanceof LogLevelType) {
            LogLevelType type = (LogLevelType) selectedObject;
            LogLevelCategory category = (LogLevelCategory) type.getParent();
            // For example, with 3 types in a category, only indexes 0 and 1 can move down.
            return category.indexOf(type) < category.getChildCount() - 1;
        }
        return false;
    }

    private boolean canDelete(Object selectedObject) {
        // Types can always be deleted, and categories never can.
        if (selectedObject instanceof LogLevelType) {
            return true;
        }
        if (selectedObject instanceof LogLevelConfiguration) {
            // Keeps at least one configuration and never removes the default one, so a default
            // always remains.
            return configurations.size() > 1 && !((LogLevelConfiguration) selectedObject).isDefault();
        } else {
            return false;
        }
    }

    final void showConfigDialog() {
        Object selectedObject = getSelectedElement();
        if (selectedObject instanceof LogLevelConfiguration) {
            LogLevelConfigurationDialog dialog = new LogLevelConfigurationDialog();
            // The dialog edits the selected configuration object passed to it.
            dialog.open((LogLevelConfiguration) selectedObject);
        }
    }

    final void addConfiguration() {
        NewConfigurationDialog dialog = new NewConfigurationDialog();
        Optional<LogLevelConfiguration> configuration = dialog.open();
        if (configuration.isPresent()) {
            LogLevelConfiguration newConfig = configuration.get();
            // Forced to non-default so the existing default stays the only one.
            newConfig.setDefault(false);
            // Appended at the end of the list, unlike insertConfiguration, which places the new
            // entry after the selection.
            configurations.add(newConfig);

            treeViewer.refresh();
            treeViewer.setExpandedState(newConfig, true);
            treeViewer.setSelection(new StructuredSelection(newConfig), true);
            // Opens the name editor at once on the new configuration.
            treeViewer.editElement(newConfig, 0);
        }
    }

    final void setDefaultConfiguration() {
        Object selectedObject = getSelectedElement();
        if (selectedObject instanceof LogLevelConfiguration) {
            for (LogLevelConfiguration config : configurations) {
                // Compares by identity, so exactly the selected instance becomes default and all
                // others are cleared.
                config.setDefault(config == selectedObject);
            }
            refreshAndSelect(selectedObject);
            // Needed because the selected configuration is now default, so the set-default and
            // delete buttons must turn off.
            updateControls();
        }
    }

    final void chooseIcon() {
        Object selectedObject = getSelectedElement();
        if (selectedObject instanceof LogLevelType) {
            LogLevelType configuration = (LogLevelType) selectedObject;
            // The dialog opens with the type's current image, and the image changes only when the
            // dialog closes with OK.
            LogLevelIconChooserDialog dialog = new LogLevelIconChooserDialog(getShell(), configuration.getImage());
            if (dialog.open() == Window.OK) {
                configuration.setImage(dialog.getSelectedImage());
                refreshAndSelect(configuration);
                updateControls();
            }
        }
    }

    final void addNewItem() {
        Object selectedObject = getSelectedElement();
        if (selectedObject instanceof LogLevelConfiguration) {
            LogLevelConfiguration configuration = (LogLevelConfiguration) selectedObject;
            insertConfiguration(configuration);
            updateControls();
            return;
        }
        if (selectedObject instanceof LogLevelCategory) {
            LogLevelCategory category = (LogLevelCategory) selectedObject;
            addTypeToCategory(category);
            updateControls();
            return;
        }
        // For a selected type, the new type goes into that type's parent category and becomes a
        // sibling.
        if (selectedObject instanceof LogLevelType) {
            LogLevelType selectedType = (LogLevelType) selectedObject;
            LogLevelCategory category = (LogLevelCategory) selectedType.getParent();
            addTypeToCategory(category);
        }
        updateControls();
    }

    private void insertConfiguration(LogLevelConfiguration selectedConfig) {
        // Creates a fresh configuration from the factory singleton rather than copying the
        // selection.
        LogLevelConfiguration configuration = LogLevelConfigurationFactory.getInstance().createConfiguration();
        int index = configurations.indexOf(selectedConfig);
        // Inserts right after the selected configuration. For example, a selection at index 1 puts
        // the new entry at index 2.
        configurations.add(index + 1, configuration);

        treeViewer.refresh();
        treeViewer.setExpandedState(configuration, true);
        treeViewer.setSelection(new StructuredSelection(configuration), true);
        treeViewer.editElement(configuration, 0);
    }

    private void addTypeToCategory(LogLevelCategory selectedCategory) {
        LogLevelIconChooserDialog dialog = new LogLevelIconChooserDialog(getShell());
        // The new type is created only if the user confirms an icon. Cancelling adds nothing.
        if (dialog.open() == Window.OK) {
            LogLevelType type = new LogLevelType();
            type.setImage(dialog.getSelectedImage());
            // The new type is added to the category, then selected and put into name editing.
            selectedCategory.add(type);
            editNewElement(type);
        }
    }

    final void copyConfiguration() {
        Object selectedObject = getSelectedElement();
        if (selectedObject instanceof LogLevelConfiguration) {
            LogLevelConfiguration configuration = (LogLevelConfiguration) selectedObject;
            // The copy is independent of the original, so edits to one do not affect the other.
            LogLevelConfiguration copy = configuration.deepCopy();
            // The copy's name is the original name plus the suffix in messages[2]. The copy is
            // appended at the end of the list.
            copy.setName(configuration.getName() + messages[2]);
            configurations.add(copy);
            editNewElement(copy);
            updateControls();
        }
    }

    private void removeSelected() {
        // Discards any open cell edit before its element is removed from the tree.
        this.treeViewer.cancelEditing();
        Object selectedObject = getSelectedElement();
        if (selectedObject instanceof LogLevelConfiguration) {
            LogLevelConfiguration configuration = (LogLevelConfiguration) selectedObject;
            removeConfiguration(configuration);
            updateControls();
            return;
        }
        if (selectedObject instanceof LogLevelType) {
            LogLevelType type = (LogLevelType) selectedObject;
            removeType(type);
        }
        updateControls();
    }

    /**
     * The offset is -1 or +1. The button states set by canMoveUp and canMoveDown keep the target
     * index inside the list.
     */
    private void moveSelected(int offset) {
        LogLevelConfiguration configuration;
        Object selectedObject = getSelectedElement();
        if (selectedObject instanceof LogLevelConfiguration) {
            int index = configurations.indexOf(selectedObject);
            configuration = (LogLevelConfiguration) selectedObject;
            // Removing first shifts later entries, and inserting at index + offset then gives the
            // move. For example, index 2 with offset -1 removes the entry and inserts it at 1, and
            // index 2 with offset +1 in a list of 4 inserts it at 3.
            configurations.remove(selectedObject);
            configurations.add(index + offset, configuration);
            refreshAndSelect(selectedObject);
            updateControls();
            return;
        }
        if (selectedObject instanceof LogLevelType) {
            LogLevelType type = (LogLevelType) selectedObject;
            LogLevelCategory category = (LogLevelCategory) type.getParent();
            // The category does the reordering of its own children.
            category.moveBy(type, offset);
            refreshAndSelect(selectedObject);
        }
        updateControls();
    }

    private Object getSelectedElement() {
        StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
        // Returns null for an empty selection. Callers treat null as nothing selected.
        Object selectedObject =  (selection == null || selection.isEmpty()) ? null : selection.getFirstElement();
        return selectedObject;
    }

    private void removeConfiguration(LogLevelConfiguration configuration) {
        int index = this.configurations.indexOf(configuration);
        this.configurations.remove(configuration);
        // Selects the previous configuration, or the new first one when index 0 was removed. For
        // example, removing index 3 selects index 2. canDelete guarantees at least one
        // configuration remains.
        refreshAndSelect(
                this.configurations.get(
                        index == 0 ? 0 : index - 1));
        validate();
    }

    private void removeType(LogLevelType type) {
        LogLevelParent category = type.getParent();
        // The previous sibling's index is computed before removal. For example, removing the type
        // at 2 selects the type now at 1.
        int index = category.indexOf(type) - 1;
        category.remove(type);
        // An emptied category is selected itself, so the selection never points at a child that no
        // longer exists.
        if (category.getChildCount() == 0) {
            refreshAndSelect(category);
        } else {
            refreshAndSelect(
                    category.getChildAt(
                            index < 0 ? 0 : index));
        }
        validate();
    }

    /**
     * Used after adding a type or a copy: it refreshes, reveals and selects the element, then
     * opens the name editor on column 0.
     */
    private void editNewElement(Object element) {
        refreshAndSelect(element);
        treeViewer.editElement(element, 0);
    }

    private void refreshAndSelect(Object element) {
        treeViewer.refresh();
        if (element instanceof LogLevelType) {
            // A new or moved type may sit in a collapsed category, so its parent is expanded
            // before the type is selected and revealed.
            treeViewer.setExpandedState(((LogLevelType) element).getParent(), true);
        }
        treeViewer.setSelection(new StructuredSelection(element), true);
    }

    @Override
    protected void performDefaults() {
        // Replaces the model, then recomputes the button states for the new selection and
        // refreshes the apply button.
        resetFields();
        updateControls();
        updateApplyButton();
    }

    @Override
    protected void resetFields() {
        // Builds a fresh preferences object and installs it in the model. populateDefaults then
        // rebinds the tree and text field to it.
        LogLevelConfigPreferences config = new LogLevelConfigPreferences();
        getPreferencesModel().setLogLevelConfigPreferences(config);
        populateDefaults();
        // Moves the selection from the first configuration, chosen by populateDefaults, to the new
        // object's default configuration.
        refreshAndSelect(config.getDefaultConfiguration());
    }
}
