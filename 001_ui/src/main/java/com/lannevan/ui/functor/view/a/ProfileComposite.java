/*
 * Builds and drives the profile selector for one search tab: a stack that shows either a progress
 * indicator or a row holding a manage button, a read-only profile combo, an info label and a tool
 * bar with choose, configure and compose items. The constructor creates the widgets, binds the
 * combo selection to the profiles model and registers listeners on the models, so that added
 * profiles, selection changes and enabled-state changes update visibility and tool bar state. Each
 * combo selection is recorded in the shared selection controller under the tab's name. Dispose
 * listeners remove every registration. The combo and tool bar are shown only while the model has
 * pending changes or the selected profile is temporary; otherwise the manage button takes their
 * place.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.events.StyledToolTip;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.ProfileSelectionController;
import com.lannevan.ui.profiles.ProfilesSelectedBySearchOrTailControllerImpl;
import com.lannevan.ui.c.f.b.ProfileListeners;
import com.lannevan.ui.c.f.b.ProfileTooltipFactory;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.c.a.ProgressIndicatorComposite;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.n.b.MenuItemStateProvider;
import com.lannevan.ui.functor.view.layout.ProfileLayoutSizes;
import com.lannevan.ui.functor.view.result.table.label.ProfileLabelProvider;
import com.lannevan.ui.comparators.DataProfileComparator;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.lastaccess.popup.FileSelectorDialog;
import com.lannevan.ui.listeners.ValueListener;

import java.util.Optional;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.jface.databinding.viewers.IViewerObservableValue;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so every tab gets its own
 * widgets and listeners.
 */
@Component
@Scope("prototype")
public class ProfileComposite {
    private final TabItemSearchModel searchModel;
    private final ConfigurationController configurationController;
    /**
     * Source of the available profiles, the selected profile, the listener registry and the
     * binders used by the combo.
     */
    final ProfilesModel profilesModel;
    private final SearchTailButtonModel searchTailButtonModel;
    /**
     * Group filter taken from the search model; its enabled flag decides whether the controls in
     * the profile container accept input.
     */
    private final GroupingFilterModel tabItemState;
    /**
     * Shared controller, not owned by this composite; this class adds and removes only the entry
     * keyed by the search model's name.
     */
    private final ProfileSelectionController selectionController = ProfilesSelectedBySearchOrTailControllerImpl.getInstance();
    private final FilterUpdater refreshCallback; // Notified after the visibility of the controls changes

    // visible entities
    /**
     * A combo viewer showing the available profiles
     */
    private ComboViewer profileViewer;
    /**
     * Switches between the profile container and the progress indicator,
     * without wasting the screen space
     */
    private StackLayout stackLayout;
    /**
     * Parent of both stack children; it is laid out and packed again each time the top control
     * changes.
     */
    private Composite stackComposite;
    /**
     * A composite with a progress indicator
     */
    private ProgressIndicatorComposite progressIndicator;
    /**
     * A composite holding the profile selector
     */
    private Composite profileContainer;
    /**
     * Balloon tooltip shown next to the profile combo
     */
    private ToolTip tooltip;
    /**
     * An information label an instance of SWT label
     * Label displays 'info' image
     */
    Label infoLabel;

    /**
     * Tool items are created once each; the compose item can be disposed and recreated, and each
     * field is null while its item does not exist.
     */
    private ToolItem chooseItem;
    private ToolItem configureItem;
    private ToolItem composeItem;
    // custom listeners
    private ValueListener<Boolean> enabledListener;
    /**
     * Kept in fields so the dispose handler can remove the same listener instances that were
     * registered.
     */
    private IListChangeListener listChangeListener;
    private IValueChangeListener valueChangeListener;
    /**
     * Created on the application realm; disposing it when the container is disposed drops the
     * combo-to-model selection binding.
     */
    private DataBindingContext bindingContext;
    private ToolBar toolBar;
    private CCombo profileCombo;
    private Button manageButton;
    // styled tooltip
    StyledToolTip styledTooltip; // Tooltip for the info control
    /**
     * Six strings indexed by use: 0 and 1 are configure tooltips, 2 is the manage button text, 3
     * the compose tooltip, 4 the choose tooltip and 5 the balloon message.
     */
    private static final String[] TEXTS;

    static {
        // Six slots, filled one per pass of the outer loop below.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        // Each pass turns the current input into one string and stores it in the slot given by
        // index; current then selects which slot the next pass fills.
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int scanned;
            // The scanned flag decides whether the character buffer is transformed before the
            // finished-length check below.
            if (length == 1) {
                scanned = 0;
            } else {
                scanned = 1;
            }
            while (true) {
                if (scanned == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The value combined with each character is chosen by its position modulo
                        // 5, so the same five values repeat along the buffer.
                        switch (pos % 5) {
                            case 0:
                                key = 125;
                                break;
                            case 1:
                                key = 115;
                                break;
                            case 2:
                                key = 28;
                                break;
                            case 3:
                                key = 67;
                                break;
                            default:
                                key = 95;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    scanned = 1;
                    continue;
                }
                // Once pos has reached limit the buffer is complete and is turned into an interned
                // string.
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int end = limit;
                    // Trace of the slot order: the first pass starts with current -1, so default
                    // fills slot 0 and sets next to 0; case 0 fills slot 1, and so on until case 4
                    // fills slot 5 and only then assigns the array to TEXTS.
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            TEXTS = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                scanned = 0;
            }
        }
    }


    /**
     * Fields are assigned before createLayout because the widget creation and bindings read
     * profilesModel, tabItemState and searchModel. Disabling is applied only when the filter is
     * already disabled at construction, because SWT controls start enabled; later changes arrive
     * through the enabled listener.
     */
    public ProfileComposite(TabItemSearchModel searchModel, Composite parent, FilterUpdater refreshCallback) {
        this.searchTailButtonModel = searchModel.getSearchTailButton();
        this.refreshCallback = refreshCallback;
        this.tabItemState = searchModel.getGroupFilter();
        this.profilesModel = searchModel.getProfiles();
        this.searchModel = searchModel;
        this.configurationController = ApplicationRegistry.getBean(ConfigurationController.class);
        createLayout(parent);

        if (!tabItemState.isEnabled()) {
            setControlsEnabled(profileContainer, tabItemState.isEnabled());
        }
    }

    /**
     * Creates the stack container that holds the profile selector
     * and the progress indicator
     *
     * @param parent parent composite
     */
    private void createLayout(Composite parent) {
        this.stackLayout = new StackLayout();
        this.stackComposite = new Composite(parent, SWT.NONE);
        stackComposite.setLayout(stackLayout);

        // The composite that contains 1) profile combo, 2) buttons
        this.profileContainer = new Composite(stackComposite, SWT.NONE);
        // Spacing comes from the shared layout sizes so this selector matches the other filter
        // controls.
        GridLayoutFactory.fillDefaults().spacing(ProfileLayoutSizes.getSpacing()).applyTo(profileContainer);
        GridData profileContainerLayout = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
        // Spans two rows of the parent's grid layout.
        profileContainerLayout.verticalSpan = 2;
        profileContainer.setLayoutData(profileContainerLayout);

        // The selector must exist before initBindings, which attaches the dispose handler to
        // profileContainer and binds profileViewer; the indicator's current visibility then picks
        // the first top control.
        createProfileSelector(profileContainer);
        createProgressIndicator(stackComposite);
        initBindings();
        updateVisibleControl(progressIndicator.getComposite().isVisible());
    }

    /**
     * Drops the compose item, lays the tool bar out again to close its gap and refreshes the
     * remaining items.
     */
    public void resetToolbarState() {
        removeComposeItem();
        toolBar.layout();
        updateToolbarState();
    }

    /**
     * Recreates the compose item at the end of the tool bar; calling this while the item exists
     * only relayouts and refreshes.
     */
    public void restoreToolbarState() {
        createComposeItem();
        toolBar.layout();
        updateToolbarState();
    }

    /**
     * Setup for data binding: creation of binding context; and binding of listeners
     */
    private void initBindings() {
        bindingContext = new DataBindingContext(RealmUtil.getRealm());
        // Registered before bindListeners assigns the listener fields, which is fine because the
        // handler reads those fields only when disposal happens.
        bindDisposeHandler();
        bindListeners();
    }

    /**
     * Draws the profile selector as follows:
     * - Manage button
     * - Profile combo
     * - Info label
     * - Tool bar with the choose, configure and compose items
     *
     * @param parent parent composite
     */
    private void createProfileSelector(Composite parent) {
        // Setup grid layout for profile selector container
        Composite profileSelectorContainer = new Composite(parent, SWT.NONE);
        // Zero margins and spacing keep the button, combo, info label and tool bar packed tightly
        // in a five-column grid.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(profileSelectorContainer);
        GridLayoutFactory.fillDefaults().numColumns(5).margins(0, 0).spacing(0, 0).applyTo(profileSelectorContainer);

        manageButton = new Button(profileSelectorContainer, SWT.NONE);
        manageButton.setText(TEXTS[2]);
        manageButton.setImage(ImageConstants.DATA_SOURCES);
        manageButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens a modal dialog on the active site's shell that works on this tab's
                // profiles model.
                FileSelectorDialog dialog = new FileSelectorDialog(WorkbenchUtils.getActiveSite().getShell(), null, profilesModel);
                dialog.setBlockOnOpen(true);
                dialog.open();
            }
        });

        GridData manageButtonGridData = new GridData();
        // Fixed height of 24 pixels for the manage button.
        manageButtonGridData.heightHint = 24;
        manageButton.setLayoutData(manageButtonGridData);

        // Create a profile selector combo box
        profileCombo = new CCombo(profileSelectorContainer, SWT.BORDER | SWT.READ_ONLY);
        // The dropdown lists up to 20 profiles before scrolling.
        profileCombo.setVisibleItemCount(20);

        // Create ComboViewer based on CCombo
        profileViewer = new ComboViewer(profileCombo);
        GridDataFactory.fillDefaults()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(true, false).hint(ProfileLayoutSizes.getComboHint()).applyTo(profileCombo);

        // Items come from an observable list, labels from the profile label provider and ordering
        // from the profile comparator.
        profileViewer.setContentProvider(new ObservableListContentProvider());
        profileViewer.setLabelProvider(new ProfileLabelProvider());
        profileViewer.setComparator(new DataProfileComparator());

        // Bind profileViewer to a collection of available profiles
        profilesModel.getBinders().showAvailableProfiles(profileViewer);
        // Registered before the initial setSelection below, so the starting selection is also
        // recorded in the selection controller.
        bindSelectionListeners(profileSelectorContainer, profileViewer);

        // Keeps the model's selected profile when it is in the added list; otherwise falls back to
        // the first profile.
        if (profilesModel.isAdded(profilesModel.getSelectedProfile())) {
            profileViewer.setSelection(new StructuredSelection(profilesModel.getSelectedProfile()), true);
        } else {
            profileViewer.setSelection(new StructuredSelection(profilesModel.getFirstProfile()), true);
        }

        // Creation order fixes the grid column order; updateVisibility needs the info label and
        // tool bar to exist, so it runs after them.
        createInfoLabel(profileSelectorContainer);
        toolBar = new ToolBar(profileSelectorContainer, SWT.NONE);
        GridDataFactory.fillDefaults().hint(ProfileLayoutSizes.getToolBarHint()).align(SWT.RIGHT, SWT.CENTER).applyTo(toolBar);
        createChooseItem();
        createConfigureItem();
        createComposeItem();
        updateVisibility();
        updateToolbarState();
    }

    /**
     * Attach an explicit combo box selection listener
     *
     * @param parent   the main composite to catch on dispose event
     * @param combo viewer with selection change listener
     */
    private void bindSelectionListeners(Composite parent, ComboViewer combo) {
        // The entry under this tab's name is removed before the newly selected profile is added
        // under the same name.
        final ISelectionChangedListener listener = event -> {
            ISelection selection = event.getSelection();
            // An empty or null selection leaves the controller's entry as it was.
            if (selection != null && !selection.isEmpty()) {
                DataProfile p = (DataProfile) ((IStructuredSelection) selection).getFirstElement();
                selectionController.removeProfileByName(searchModel.getName());
                selectionController.addProfileByName(searchModel.getName(), p);
            }
        };
        combo.addSelectionChangedListener(listener);

        // Add a dispose listener to detach the combo listeners
        parent.addDisposeListener(event -> {
            // On disposal the tab's entry is removed and the listener detached, so the controller
            // holds nothing from a dead tab.
            selectionController.removeProfileByName(searchModel.getName());
            combo.removeSelectionChangedListener(listener);
        });
    }

    /**
     * Adds a progress indicator to the stack container
     *
     * @param parent the composite to create progress indicator composite in
     */
    private void createProgressIndicator(Composite parent) {
        // The indicator shares the profiles model and reports its visibility changes back through
        // updateVisibleControl.
        this.progressIndicator = new ProgressIndicatorComposite(parent, profilesModel, SWT.NONE);
        progressIndicator.setProgressListener(this::updateVisibleControl);
    }

    /**
     * Changes visibility between controls within the stack container
     * Either: progressIndicator, profileContainer
     *
     * @param isProgressVisible is progress indicator visible
     */
    private void updateVisibleControl(boolean isProgressVisible) {
        // The stack shows exactly one child: the indicator while progress is visible, otherwise
        // the profile container.
        if (isProgressVisible) {
            stackLayout.topControl = progressIndicator.getComposite();
        } else {
            stackLayout.topControl = profileContainer;
        }
        // Layout and pack resize the stack to the child just brought to the top.
        stackComposite.layout();
        stackComposite.pack();
    }

    /**
     * A profile is editable when one of the following conditions met:
     *   a. The profiles model has pending changes
     *   b. A selected profile is temporary
     *
     * @return true if any of above conditions match
     */
    private boolean isProfileEditable() {
        // A null selected profile counts as not temporary, so the result then depends only on
        // pending changes.
        return profilesModel.hasPendingChanges()
                || Optional.ofNullable(profilesModel.getSelectedProfile()).map(DataProfile::isTemporary).orElse(false);
    }

    /**
     * Updates the visibility of the controls within container:
     * - profileCombo
     * - manageButton
     * - infoLabel
     * - toolBar
     * Note: this method refreshes grid information for the controls
     */
    private void updateVisibility() {
        // The combo, info label and tool bar follow isEditable while the manage button shows the
        // opposite state; setting exclude stops hidden controls from taking grid space.
        boolean isEditable = isProfileEditable();
        // Only touches the combo when its visibility differs from the wanted state.
        if (profileCombo.getVisible() != isEditable) {
            profileCombo.setVisible(isEditable);
            ((GridData) profileCombo.getLayoutData()).exclude = !isEditable;
        }

        // Equality here means the button is in the wrong state: with isEditable true and the
        // button visible, it is hidden and excluded.
        if (manageButton.getVisible() == isEditable) {
            manageButton.setVisible(!isEditable);
            ((GridData) manageButton.getLayoutData()).exclude = isEditable;
        }

        // The label is hidden without exclude, so its 20-pixel column stays reserved.
        infoLabel.setVisible(isEditable);

        toolBar.setVisible(isEditable);
        ((GridData) toolBar.getLayoutData()).exclude = !isEditable;

        // Tells the owner after visibility has changed so it can relayout.
        refreshCallback.update();
    }

    /**
     * Creates the compose tool item unless it already exists
     */
    private void createComposeItem() {
        if (composeItem != null) {
            return;
        }
        // Each new item is appended, so a recreated compose item returns to the last position on
        // the tool bar.
        composeItem = new ToolItem(toolBar, SWT.CENTER);
        composeItem.setImage(ImageConstants.COMPOSE);
        composeItem.setToolTipText(TEXTS[3]);
        composeItem.setHotImage(ImageConstants.COMPOSE_HOT);

        composeItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only posts an action event; handling happens in the event bus subscribers.
                EventBus.post(new ActionEvent(ActionType.COMPOSE_DATA_SOURCES));
            }
        });
    }

    /**
     * Creates the choose tool item unless it already exists
     */
    private void createChooseItem() {
        if (chooseItem != null) {
            return;
        }
        // Created first, so it sits leftmost on the tool bar.
        chooseItem = new ToolItem(toolBar, SWT.NONE);
        chooseItem.setToolTipText(TEXTS[4]);
        chooseItem.setImage(ImageConstants.DATA_SOURCES);
        chooseItem.setHotImage(ImageConstants.DATA_SOURCES_HOT);

        chooseItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                EventBus.post(new ActionEvent(ActionType.CHOOSE_NEW_DATA_SOURCES));
            }
        });
    }

    /**
     * Creates the configure tool item unless it already exists
     */
    private void createConfigureItem() {
        if (configureItem != null) {
            return;
        }
        // Has no tooltip at creation; updateToolbarState sets one from the configuration.
        configureItem = new ToolItem(toolBar, SWT.CENTER);
        configureItem.setImage(ImageConstants.CONFIGURE);
        configureItem.setHotImage(ImageConstants.CONFIGURE_HOT);

        configureItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                EventBus.post(new ActionEvent(ActionType.CONFIGURE_DATA_SOURCES));
            }
        });
        // Runs before the compose item exists; updateToolbarState checks for a null compose item.
        updateToolbarState();
    }

    /**
     * Creates the component that displays info information
     * Control display info image
     *
     * @param profileSelector common composite
     */
    private void createInfoLabel(Composite profileSelector) {
        this.infoLabel = new Label(profileSelector, SWT.NONE);
        infoLabel.setImage(ImageConstants.INFO);
        {
            GridData layoutData = new GridData();
            // Fixed width of 20 pixels, enough for the info image.
            layoutData.widthHint = 20;
            infoLabel.setLayoutData(layoutData);
        }
        // Hand cursor marks the label as interactive on hover.
        infoLabel.setCursor(infoLabel.getDisplay().getSystemCursor(SWT.CURSOR_HAND));

        infoLabel.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                // Builds or refreshes the styled tooltip on each hover.
                showStyledTooltip();
            }

            @Override
            public void mouseExit(MouseEvent e) {
                // On Linux the tooltip is not hidden on exit; elsewhere it is hidden only when the
                // pointer leaves through the upper half.
                if (styledTooltip != null && !SystemUtils.IS_OS_LINUX) {
                    Point parent = infoLabel.toDisplay(infoLabel.getLocation());
                    Point input = infoLabel.getDisplay().getCursorLocation();
                    // vertical middle of the info label
                    int bound = parent.y + infoLabel.getSize().y - infoLabel.getSize().y / 2;
                    // Leaving downward, toward the tooltip shown below the combo, keeps it open.
                    if (input.y < bound) {
                        styledTooltip.hide();
                    }
                }
            }
        });
    }

    /**
     * Remove the compose item
     */
    private void removeComposeItem() {
        // Disposing and clearing the field lets createComposeItem build it again later.
        if (composeItem != null) {
            composeItem.dispose();
            composeItem = null;
        }
    }

    /**
     * Shows a balloon tooltip at the bottom right corner of the profile combo
     */
    public void showProfileTooltip() {
        // The shell is taken from the stack composite's parent, two levels above the profile
        // container.
        Composite parent = profileContainer.getParent();
        parent = parent.getParent();
        Shell shell = parent.getShell();
        tooltip = new ToolTip(shell, SWT.ICON_INFORMATION | SWT.BALLOON);
        // Current selected profile box
        CCombo cCombo = profileViewer.getCCombo();
        // Bounds are relative to the combo's parent, whose toDisplay turns the bottom-right corner
        // into screen coordinates for the balloon.
        Rectangle bound = cCombo.getBounds();

        // coordinates are absolute
        final Point relative = cCombo.getParent().toDisplay(bound.x + bound.width, bound.y + bound.height);
        tooltip.setLocation(relative);

        // Formatted with no arguments.
        tooltip.setMessage(String.format(TEXTS[5]));

        tooltip.setVisible(true);
    }

    /**
     * Hides the tool tip
     */
    public void hideProfileTooltip() {
        // Safe to call before any tooltip was shown or after it was disposed.
        if (tooltip != null && !tooltip.isDisposed() && tooltip.isVisible()) {
            tooltip.setVisible(false);
        }
    }

    /**
     * Sets dispose listener
     */
    private void bindDisposeHandler() {
        // Undoes every registration made by this composite: the controller entry, the model
        // listeners, the binding context and the styled tooltip.
        profileContainer.addDisposeListener(e -> {
            selectionController.removeProfileByName(searchModel.getName());
            tabItemState.getBaseListenerSupport().removeEnabledListener(enabledListener);
            profilesModel.getListeners().removeAddedListener(listChangeListener);
            profilesModel.getListeners().removeSelectionListener(valueChangeListener);
            bindingContext.dispose();
            if (styledTooltip != null) {
                styledTooltip.hide();
                styledTooltip.deactivate();
            }
        });
    }

    /**
     * Creates the listeners on the models and binds the combo selection
     */
    private void bindListeners() {
        // Reapplies the enabled state to the whole container, then refreshes item states that
        // depend on the model.
        this.enabledListener = input -> {
            setControlsEnabled(profileContainer, input);
            updateToolbarState();
        };

        this.listChangeListener
                = event -> {
            // Reselects the model's profile only when it is in the added list; visibility is
            // always recomputed because editability depends on pending changes.
            if (profilesModel.isAdded(profilesModel.getSelectedProfile())) {
                profileViewer.setSelection(new StructuredSelection(profilesModel.getSelectedProfile()), true);
                profileViewer.refresh();
            }
            updateVisibility();
        };

        // Selection changes affect only the tool bar items.
        this.valueChangeListener = event -> updateToolbarState();

        tabItemState.getBaseListenerSupport().addEnabledListener(enabledListener);
        ProfileListeners listeners = profilesModel.getListeners();
        listeners.addAddedListener(listChangeListener);
        listeners.addSelectionListener(valueChangeListener);

        // bind the combo selection to the model
        IViewerObservableValue target = ViewersObservables.observeSingleSelection(profileViewer);
        // Links the combo's single-selection observable to the model's selected profile through
        // the binding context.
        profilesModel.getBinders().bindSelectedProfile(bindingContext, target);
    }

    /**
     * Updates the search tail button, the state and tooltip of the configure item
     * and the state of the compose item
     */
    public void updateToolbarState() {
        // Nothing is updated unless the workbench reports this profiles model as live.
        if (WorkbenchUtils.isLiveModel(profilesModel)) {
            final DataProfile profile = profilesModel.getSelectedProfile();
            // Visibility of the search tail button follows the search model's synchronizer.
            searchTailButtonModel.setVisible(searchModel.getSynchronizer());

            if (profile != null && configureItem != null) {
                // Configure is enabled only while the selected profile is not available in the
                // model.
                configureItem.setEnabled(!profilesModel.isAvailable(profile));

                // The configure tooltip shows TEXTS[0] when the configuration lists the profile
                // and TEXTS[1] when it does not.
                if (isProfileListed(profile)) {
                    configureItem.setToolTipText(TEXTS[0]);
                } else {
                    configureItem.setToolTipText(TEXTS[1]);
                }
            }
            // Compose enablement comes from the menu state provider, not from the selected
            // profile.
            if (composeItem != null)
                composeItem.setEnabled(MenuItemStateProvider.isComposeEnabled());
        }
    }

    /**
     * Check if profile is listed in configuration
     *
     * @param profile profile to find in configuration
     * @return true, if it is listed, false otherwise
     */
    private boolean isProfileListed(DataProfile profile) {
        // Membership depends on how the profile type defines equality.
        return configurationController.getProfiles().contains(profile);
    }

    /**
     * Recursively sets the enabled state of the controls below the given root.
     * Composites other than combos and tool bars only pass the state on to their children.
     *
     * @param element root GUI component
     * @param state       enabled state
     */
    private void setControlsEnabled(Control element, boolean state) {
        // Disposed controls are skipped so a late enabled event cannot touch them.
        if (element.isDisposed())
            return;
        // CCombo and ToolBar are composites but are treated as leaves, so they are enabled or
        // disabled themselves instead of their inner children.
        if (element instanceof Composite && !(element instanceof CCombo) && !(element instanceof ToolBar)) {
            for (Control control : ((Composite) element).getChildren()) {
                setControlsEnabled(control, state);
            }
            return;
        }
        // The info label keeps its state
        if (element != infoLabel) {
            // For the profile container this reaches the manage button, combo and tool bar, while
            // the info label keeps working so its tooltip stays available.
            element.setEnabled(state);
        }
    }

    /**
     * Create and display a styled tooltip
     */
    public void showStyledTooltip() {
        // Nothing is shown when no profile is selected.
        DataProfile selectedIndexInfo = profilesModel.getSelectedProfile();
        if (selectedIndexInfo != null) {
            // Content is rebuilt on each call, so the tooltip reflects the current selection.
            final StyledTextBuilder textBuilder = ProfileTooltipFactory.getInstance().createTooltip(selectedIndexInfo);
            // Created once and anchored to the combo; the offset depends on the platform, below
            // the combo everywhere except Linux.
            if (styledTooltip == null) {
                styledTooltip = new StyledToolTip(profileCombo);
                if (SystemUtils.IS_OS_LINUX) {
                    styledTooltip.setShift(new Point(0, -10));
                } else {
                    styledTooltip.setShift(new Point(-2, profileCombo.getSize().y - 2));
                }
            }

            styledTooltip.setContent(textBuilder);
            // Shown at the combo's location, which is relative to its parent.
            styledTooltip.show(profileCombo.getLocation());
        }
    }
}
