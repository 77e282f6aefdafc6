/*
 * Drop-target listener for a table of user profiles. While dragging, dragOver tracks the
 * DataProfile under the pointer and selects it in the viewer. It allows a copy only when the usage
 * controller does not already contain that profile. On drop, the tracked profile receives
 * duplicates of the dropped data paths through the configuration controller; a new profile is
 * created for a drop outside any row. The selectedProfile field is the state that dragOver, drop
 * and onFilesDropped share.
 */
package com.lannevan.ui.profiles.dnd;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.debug.ItemModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

public class UserProfilesTableDropListener extends AbstractFileDropListener
{
  final ItemModel parent;

  private DataProfile selectedProfile;

  final ProfilesModel profilesModel;

  final ConfigurationController configController;

  final TableViewer viewer;

  public UserProfilesTableDropListener(ItemModel parent, ProfilesModel model, TableViewer viewer)
  {
    this(parent, ApplicationRegistry.getBean(ConfigurationController.class), model, viewer);
  }

  protected UserProfilesTableDropListener(ItemModel parent, ConfigurationController configController,
      ProfilesModel profilesModel, TableViewer viewer)
  {
    super();
    this.parent = parent;
    this.configController = configController;
    this.profilesModel = profilesModel;
    this.viewer = viewer;
  }

  @Override
  public void drop(DropTargetEvent event)
  {
    boolean wasDisabled = disabled;
    TransferData[] datatypes = event.dataTypes;

    // A drop outside any row clears both the tracked profile and the viewer selection, which makes
    // onFilesDropped create a new profile.
    if (event.item == null)
    {
      setSelectedProfile(null);
      viewer.setSelection(new StructuredSelection());
    }

    // hand the dropped data paths over once per supported transfer type
    for (TransferData data : datatypes)
    {
      if (ProfileListTransfer.getInstance().isSupportedType(data))
        if (event.data instanceof List<?>)
          onFilesDropped((ArrayList<DataPath>) event.data);
    }

    super.drop(event);
    
    // wasDisabled is read before any handling. When the toggle is set, the flag ends as the
    // opposite of its value on entry, whatever happened in between.
    if (AbstractItemModel.equalityToggle)
      disabled = !wasDisabled;
  }

  public void dragEnter(DropTargetEvent event)
  {
    dragOver(event);
  }

  public void dragOver(DropTargetEvent event)
  {
    TableItem target = (TableItem) event.item;
    // A drop is refused by default; only a row backed by a DataProfile can turn it into a copy.
    event.detail = DND.DROP_NONE;

    if (target != null && target.getData() instanceof DataProfile)
    {
      DataProfile profile = (DataProfile) target.getData();
      setSelectedProfile(profile);
      
      if (!usageController.containsProfile(profile))
        event.detail = DND.DROP_COPY;
        
      event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
      viewer.setSelection(new StructuredSelection(profile));
    }
  }

  protected void setSelectedProfile(DataProfile profile)
  {
  	selectedProfile = profile;
  }

  protected DataProfile getSelectedProfile()
  {
    return selectedProfile;
  }

  @Override
  protected void onFilesDropped(final List<DataPath> files)
  {
    BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
      public void run()
      {
      	boolean wasDisabled = disabled;
      	DataProfile selection = getSelectedProfile();
      	
      	if (selection == null)
      	{
      		// With no tracked profile, a new one is created under the next generated name. It
      		// becomes the selection both in this listener and in the profiles model.
      		DataProfile newProfile = DataProfile.createNew(ProfileNames.nextName());
      		setSelectedProfile(newProfile);
      		profilesModel.setSelectedProfile(newProfile);
      		selection = getSelectedProfile();
       	}
      	// Duplicates are passed instead of the dropped objects. The last argument is false here,
      	// while the data-path table listener passes true.
      	configController.revertProfile(parent, selection, duplicateProfiles(files), false);
     		viewer.setSelection(new StructuredSelection(getSelectedProfile()));
        // This uses the disabled value read at the start of run; when it was set, the shared
        // equality toggle is flipped after the revert.
        if (wasDisabled)
          AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
      }
    });
  }

  protected List<DataPath> duplicateProfiles(List<DataPath> list)
  {
    List<DataPath> cloned = new ArrayList<DataPath>();

    // Null entries are skipped, so a list of three with one null gives two duplicates, and an
    // empty list gives an empty list.
    for (DataPath profile : list)
      if (profile != null)
        cloned.add(profile.duplicate());

    return cloned;
  }
}
