/*
 * Builds a tab in a CTabFolder whose control holds a message bar and a two-column body, with a
 * profiles component on one side and a sources component on the other, both sharing the
 * ProfilesModel taken from the tab model. Three listeners registered on the model's
 * ProfileListeners refresh the views when the available profiles, the selected profile or the
 * default list change. Dispose removes the same listener instances, then disposes both components,
 * the model and the tab item through a BaseComponent subclass. A public static flag on the class
 * is also read by SourcesContextMenu.
 */
package com.lannevan.ui.c.f.c;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.events.BaseComponent;
import com.lannevan.ui.profiles.ProfileConfigController;
import com.lannevan.ui.c.f.b.ProfileListeners;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.b.TabItemSourcesModel;
import com.lannevan.ui.c.f.c.a.ProfilesComponent;
import com.lannevan.ui.c.f.c.a.SourcesComponent;
import com.lannevan.ui.profiles.table.SourcesTableViewer;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TabItemSources extends BaseTabItem
{

  private SourcesComponent sourcesComponent;

  ProfilesComponent profilesComponent;

  private IListChangeListener      profilesChangeListener;

  private IValueChangeListener     profileValueListener;

  private IListChangeListener      selectionChangeListener;

  private final TabItemSourcesModel model;

  final ProfilesModel               profiles;

  /**
   * Shared by every tab and read by SourcesContextMenu when building submenus and handling clone
   * selections; its menu listener can flip this flag when it is created.
   */
  public static boolean toggled;

  public TabItemSources(CTabFolder folder, TabItemSourcesModel model, int style)
  {
    // Using the current item count as the index appends the new tab after the existing ones.
    this(folder, model, style, folder.getItemCount());
  }

  public TabItemSources(CTabFolder folder, TabItemSourcesModel model,
    int style, int index)
  {
    super(folder, style, index);
    setActive(true);
    setImage(ImageConstants.SOURCES_TAB);
    this.model = model;
    // Taken from the model before createControl runs, because the body components receive it.
    this.profiles = model.getProfiles();
    setText(model.getName());
    setControl(createControl(folder));
  }

  @Override
  public ItemModel getTabKind()
  {
    return model;
  }

  @Override
  public void setHighlighted(boolean highlighted)
  {}

  private Composite createControl(CTabFolder folder)
  {
    Composite control = new Composite(folder, SWT.NONE);
    control.setLayout(new GridLayout());
    GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).
      applyTo(control);
    GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(control);
    control
      .setBackground(ColorPalette.getColor(1));
    createMessageBar(control);
    createBody(control);
    return control;
  }

  private Composite createBody(Composite parent)
  {
    // Profiles are created before sources, so they take the first column of the two-column grid;
    // refreshViews and bindListeners come last because both need the two components to exist.
    Composite body = new Composite(parent, SWT.NONE);
    configureLayout(body);
    createProfilesComponent(body);
    createSourcesComponent(body);
    refreshViews();
    bindListeners();
    return body;
  }

  private void configureLayout(Composite body)
  {
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(body);
    GridDataFactory.fillDefaults().grab(true, true).span(0, 0).indent(0, 0)
      .align(SWT.FILL, SWT.FILL).applyTo(body);
  }

  private void createSourcesComponent(Composite parent)
  {
    // The controller and the component refer to each other: the controller goes into the
    // constructor, and setSourcesComponent closes the loop once the component exists.
    ProfileConfigController configurationController =
      new ProfileConfigController(model, profiles);
    sourcesComponent = new SourcesComponent(parent, model,
      profiles, configurationController, SourcesTableViewer.Style.PERMANENT_PROFILE);
    configurationController.setSourcesComponent(sourcesComponent);
  }

  private void createProfilesComponent(Composite parent)
  {
    profilesComponent = new ProfilesComponent(model, parent, profiles);
  }

  /**
   * Updates the profile button states, then refreshes the sources component.
   */
  final void refreshViews()
  {
    profilesComponent.updateButtonStates();
    sourcesComponent.refresh();
  }

  /**
   * Refreshes only the sources table, without touching the buttons.
   */
  protected void refreshSources()
  {
    sourcesComponent.getTable().refresh();
  }

  private void bindListeners()
  {
    // Registered as the selection listener; any value change refreshes both components and the
    // table.
    profileValueListener = new IValueChangeListener()
    {
      @Override
      public void handleValueChange(ValueChangeEvent event)
      {
        refreshViews();
        refreshSources();
      }
    };

    // Registered as the default listener: it selects the model's selected profile in the user
    // profiles viewer and reveals it, and does nothing while that profile is null.
    selectionChangeListener = new IListChangeListener()
    {
      @Override
      public void handleListChange(ListChangeEvent event)
      {
        DataProfile defaultProfile = profiles.getSelectedProfile();
        if (defaultProfile != null)
        {
          StructuredSelection selection = new StructuredSelection(defaultProfile);
          profilesComponent.getUserProfilesViewer().getViewer()
            .setSelection(selection, true);
          refreshSources();
          refreshViews();
        }
      }
    };

    // Registered as the available listener, so changes to the available profiles rebuild the
    // system profiles viewer.
    profilesChangeListener = new IListChangeListener()
    {
      @Override
      public void handleListChange(ListChangeEvent event)
      {
        profilesComponent.getSystemProfilesViewer().refreshViewer();
        refreshViews();
      }
    };

    ProfileListeners listeners = profiles.getListeners();
    listeners.addAvailableListener(profilesChangeListener);
    listeners.addSelectionListener(profileValueListener);
    listeners.addDefaultListener(selectionChangeListener);
  }

  /**
   * Removes the very instances bindListeners added, so it must run after binding for the removal
   * to match.
   */
  private void unbindListeners()
  {
    ProfileListeners listeners = profiles.getListeners();
    listeners.removeAvailableListener(profilesChangeListener);
    listeners.removeSelectionListener(profileValueListener);
    listeners.removeDefaultListener(selectionChangeListener);
  }

  @Override
  public void dispose()
  {
    // Delegates to TabItemSourcesDisposer, whose hooks remove the listeners, dispose both
    // components and the model, and dispose the tab item.
    new TabItemSourcesDisposer().execute();
  }

  private class TabItemSourcesDisposer extends BaseComponent
  {

    @Override
    protected void disposeViews()
    {
      // Listeners are removed before the components are disposed, so later model changes no longer
      // reach disposed widgets.
      unbindListeners();
      profilesComponent.dispose();
      sourcesComponent.dispose();
    }

    @Override
    protected void disposeModel()
    {
      model.disposeModel();
    }

    @Override
    protected void disposeTab()
    {
      disposeTabItem();
    }
  }
}
