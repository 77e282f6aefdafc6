package com.lannevan.ui.c.f.c.a;

import com.google.common.base.Optional;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.labels.ProfileSummaries;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.ProfilesSelectedBySearchOrTailControllerImpl;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.profiles.ProfileSelectionController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.b.ProfileBinder;
import com.lannevan.ui.profiles.table.SystemProfilesTableViewer;
import com.lannevan.ui.profiles.table.UserProfilesTableViewer;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.debug.ItemModel;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.databinding.viewers.IViewerObservableValue;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The main control of the profile view. Creates the UI and the tables. The creation tools and the tableviewer are delegates.
 *
 */

@SuppressWarnings("deprecation")
public class ProfilesComponent
{
    private ToolItem cloneButton;

    private ToolItem deleteButton;

    /** hook to search/tail - profiles used there cannot be deleted */
    private final ProfilesUsedBySearchOrTailController usedProfilesController = ProfilesUsedBySearchOrTailController.getInstance();

    private final ProfileSelectionController selectedProfilesController = ProfilesSelectedBySearchOrTailControllerImpl.getInstance();

    /** contains the main UI models */
    private final ProfilesModel profilesModel;

    /** interface for sending change commands to the config controller. */
    private final ConfigurationController configController;

    private final DataBindingContext bindingContext = new DataBindingContext(RealmUtil.getRealm());

    private final ItemModel itemModel;

    /**
     * viewer for user-created profiles
     */
    UserProfilesTableViewer userProfilesViewer;

    /**
     * viewer for system-provided profiles
     */
    private SystemProfilesTableViewer systemProfilesViewer;

    /**
     * listener for profile change events
     */
    private ProfilesUsedBySearchOrTailController.IProfilesUsedBySearchOrTailChangeListener changeListener;

    /**
     * when set, deletion proceeds even after the warning has been shown
     */
    public static boolean allowDeleteWithoutWarning = false;

    /**
     * Creates the component inside the given composite.
     * 
     * @param model the {@link ItemModel} handed to the user profiles viewer
     * @param composite the parent composite
     * @param profilesModel the profile model
     */
    public ProfilesComponent(final ItemModel model,
            final Composite composite,
            final ProfilesModel profilesModel)
    {
        super();

        this.itemModel = model;
        this.profilesModel = profilesModel;
        this.configController = ApplicationRegistry.getBean(ConfigurationController.class);

        createContents(composite);
        registerListeners();
        bindSelectionObservables();
    }

    /**
     * Method used to create the contents of the control and create the table viewers.
     * @param parent the parent component
     */
    private void createContents(final Composite parent)
    {
        // panel holding both viewer groups
        createPanels(parent);
    }

    public UserProfilesTableViewer getUserProfilesViewer()
    {
        return userProfilesViewer;
    }

    public SystemProfilesTableViewer getSystemProfilesViewer()
    {
        return systemProfilesViewer;
    }

    /**
     * panel is two group GUIs one for user profiles and one for system profiles
     * 
     * @param parent the parent component
     */
    private void createPanels(final Composite parent)
    {
        // a panel to hold both profile tables
        final Composite profilesPanel = new Composite(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(profilesPanel);
        GridDataFactory.fillDefaults()
                .align(SWT.BEGINNING, SWT.FILL)
                .grab(false, true)
                .hint(300, SWT.DEFAULT)
                .applyTo(profilesPanel);

        createUserProfilesGroup(profilesPanel);
        createSystemProfilesGroup(profilesPanel);
    }

    /**
     * group for system profiles
     * 
     * @param parent the parent component
     */
    @SuppressWarnings("boxing")
    private void createSystemProfilesGroup(final Composite parent)
    {
        final SwtCustomGroup systemProfilesGroup = new SwtCustomGroup(parent, SWT.NONE);
        systemProfilesGroup.setTitle(Labels[8]);
        systemProfilesGroup.setBackground(parent.getBackground());
        GridLayoutFactory.swtDefaults().applyTo(systemProfilesGroup);
        GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .hint(SWT.FILL, 100)
                .grab(true, false)
                .minSize(SWT.DEFAULT, 40)
                .applyTo(systemProfilesGroup);
        systemProfilesViewer = new SystemProfilesTableViewer(systemProfilesGroup, profilesModel);
    }

    /**
     * Create the group which holds the user profiles table and its toolbar.
     * 
     * @param parent the parent component
     */
    @SuppressWarnings("boxing")
    private void createUserProfilesGroup(final Composite parent)
    {
        final SwtCustomGroup userProfilesGroup = new SwtCustomGroup(parent, SWT.NONE);
        userProfilesGroup.setTitle(Labels[7]);
        userProfilesGroup.setBackground(parent.getBackground());
        GridDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .hint(SWT.FILL, 300)
                .grab(true, true)
                .minSize(SWT.DEFAULT, 100)
                .applyTo(userProfilesGroup);
        GridLayoutFactory.swtDefaults().applyTo(userProfilesGroup);
        createToolBar(userProfilesGroup);
        this.userProfilesViewer = new UserProfilesTableViewer(itemModel,
                userProfilesGroup,
                profilesModel);
        createContextMenu();
    }

    private void createContextMenu()
    {
        final TableContextMenu contextMenu = new TableContextMenu(userProfilesViewer.getViewer());
        final Menu menu = contextMenu.getMenu();
        final MenuItem renameItem = createMenuItem(menu,
                Labels[5],
                ImageConstants.RENAME,
                () -> userProfilesViewer.editSelectedProfile());
        contextMenu.addMenuItem();
        final MenuItem cloneItem = createMenuItem(menu,
                Labels[6],
                ImageConstants.CLONE,
                () -> this.cloneSelected());
        contextMenu.addMenuItem();
        final MenuItem deleteItem = createMenuItem(menu,
                Labels[4],
                ImageConstants.DELETE,
                () -> this.deleteSelected());
        menu.addMenuListener(new MenuAdapter()
        {
            @Override
            public void menuShown(final MenuEvent event)
            {
                final int selectionCount = userProfilesViewer.getTable2().getSelectionCount();
                renameItem.setEnabled(selectionCount == 1);
                deleteItem.setEnabled(selectionCount >= 1 && canDeleteSelected());
                cloneItem.setEnabled(selectionCount >= 1);
            }
        });
        userProfilesViewer.getTable2().setMenu(contextMenu.getMenu());
    }

    private MenuItem createMenuItem(final Menu menu,
            final String label,
            final Image image,
            final Runnable runnable)
    {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(label);
        item.setImage(image);
        item.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent event)
            {
                runnable.run();
            }
        });

        return item;
    }

    private void deleteSelected()
    {
        final List<DataProfile> selectedProfiles = userProfilesViewer.getSelectedProfiles();
        final Optional<String> summary = ProfileSummaries.summarize(selectedProfilesController,
                selectedProfiles);
        if (summary.isPresent())
        {
            MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
                    Labels[0],
                    summary.get());
            if (allowDeleteWithoutWarning == false)
            {
                return;
            }
        }

        deleteProfiles();
    }

    /**
     * checks if the user selected profiles can be deleted
     * 
     * @return TRUE if selected profiles can be deleted - otherwise false
     */
    protected boolean canDeleteSelected()
    {
        for (final DataProfile profile : userProfilesViewer.getSelectedProfiles())
        {
            if (usedProfilesController.containsProfile(profile))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * clones all selected profiles while showing a busy indicator
     */
    protected void cloneSelected()
    {
        BusyIndicator.showWhile(Display.getDefault(),
                new SelectedProfileCloner(itemModel, userProfilesViewer));
    }

    /**
     * Create the {@link ToolBar} and the {@link ToolItem} widgets.
     * 
     * @param parent {@link Composite} the parent
     */
    private void createToolBar(final Composite parent)
    {
        final ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(toolBar);

        createToolItem(toolBar, Labels[3], ImageConstants.NEWDOCUMENT, () -> this.createNewProfile());
        this.cloneButton = createToolItem(toolBar,
                Labels[1],
                ImageConstants.CLONE,
                () -> this.cloneSelected());
        this.deleteButton = createToolItem(toolBar,
                Labels[2],
                ImageConstants.DELETE,
                () -> this.deleteSelected());
    }

    private ToolItem createToolItem(final ToolBar toolBar,
            final String text,
            final Image image,
            final Runnable runnable)
    {
        final ToolItem item = new ToolItem(toolBar, SWT.NONE);
        item.setToolTipText(text);
        item.setImage(image);

        item.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent event)
            {
                runnable.run();
            }
        });

        return item;
    }

    /**
     * hands the selected user profiles to the configuration controller while showing a busy indicator
     */
    private void deleteProfiles()
    {
        BusyIndicator.showWhile(Display.getDefault(),
                () -> configController.saveProfiles(userProfilesViewer.getSelectedProfiles()));
    }

    /**
     * update the tool buoy button status based on selection and search/tail usage
     */
    public void updateButtonStates()
    {
        final boolean enable = profilesModel.hasUnlistedSelection();

        deleteButton.setEnabled(enable && canDeleteSelected());
        cloneButton.setEnabled(enable && userProfilesViewer.getSelectedProfiles().size() >= 1);
    }

    /**
     * binds the selection of both tables to the profiles model
     */
    @SuppressWarnings("unchecked")
    private void bindSelectionObservables()
    {
        final IViewerObservableValue systemSelObs = ViewersObservables.observeSingleSelection(systemProfilesViewer.getViewer());
        final ProfileBinder binder = profilesModel.getBinders();
        binder.bindSelectedProfile(bindingContext, systemSelObs);
        final IViewerObservableValue userSelObs = ViewersObservables.observeSingleSelection(userProfilesViewer.getViewer());
        binder.bindSelectedProfile(bindingContext, userSelObs);
    }

    /**
     * This is the common handling tool buoy UI / menu item UI to create a new profile, then select it and open it for editing.
     */
    private void createNewProfile()
    {
        // send user straight to the edit of the profile dialog
        final DataProfile profile = DataProfile.createNew(ProfileNames.newProfileName());
        configController.saveProfile(profile);
        // select and edit the new profile later on the UI thread
        userProfilesViewer.getTable2().getDisplay().asyncExec(() ->
        {
            userProfilesViewer.setSelectedProfile(profile);
            userProfilesViewer.editSelectedProfile();
        });
    }

    /**
     * register listeners on the search/tail controller and the viewers
     */
    private void registerListeners()
    {
        registerChangeListener();

        // table selection listeners
        final SelectionListener selectionListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                updateButtonStates();
            }
        };

        systemProfilesViewer.getTable2().addSelectionListener(selectionListener);
        userProfilesViewer.getTable2().addSelectionListener(selectionListener);
        userProfilesViewer.getTable2().addListener(SWT.KeyDown, event ->
        {
            if (event.type == SWT.KeyDown && (event.keyCode == SWT.DEL))
            {
                deleteSelected();
            }
        });

    }

    /**
     * dispose
     */
    public void dispose()
    {
        // dispose the binding context and stop listening to search/tail changes
        bindingContext.dispose();
        usedProfilesController.removeListener(changeListener);
    }

    /**
     * listen for changes to the search/tail context and enable/disable the buttons
     */
    private void registerChangeListener()
    {
        this.changeListener = () -> userProfilesViewer.getTableDisplay().asyncExec(() ->
        {
            if (!profilesModel.isDisposed() && !userProfilesViewer.getTable2().isDisposed())
            {
            userProfilesViewer.refreshViewer();
            systemProfilesViewer.refreshViewer();
            updateButtonStates();
            }
        });
        usedProfilesController.addListener(changeListener);
    }

    private static final String[] Labels;

    static
    {
        final String[] encodedLabels = { "", "", "", "", "", "", "", "", "" };
        final String[] decodedLabels = new String[encodedLabels.length];
        for (int labelIndex = 0; labelIndex < encodedLabels.length; labelIndex++)
        {
            final char[] chars = encodedLabels[labelIndex].toCharArray();
            int charIndex = 0;
            // XOR-decode every character; the first one is decoded before the length is checked
            while (charIndex < chars.length)
            {
                final int key;
                switch (charIndex % 5)
                {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 23;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 1;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ key);
                charIndex++;
            }
            decodedLabels[labelIndex] = new String(chars).intern();
        }
        Labels = decodedLabels;
    }
}
