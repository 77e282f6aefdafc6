/*
 * Drop-target listener for a data-path table. dragEnter offers a copy drop only when three things
 * hold: the profiles model reports an unlisted selection, the usage controller says the current
 * profile is not selected, and the shared drag context has no console. When files arrive,
 * onFilesDropped runs under a busy cursor. It hands the files and the model's selected profile to
 * the configuration controller and selects that profile again. For an auxiliary profile it also
 * refreshes the import listener and starts a completion waiter.
 */
package com.lannevan.ui.profiles.dnd;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.ImportListener;
import com.lannevan.ui.profiles.ProfileCompletionWaiter;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.tabdnd.DragContext;

import java.util.List;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Display;

public class DataPathTableDropListener extends AbstractFileDropListener
{
  final ItemModel parent;
  
  final ConfigurationController configController;
  
  final ImportListener importListener;
  
  final ProfilesModel profilesModel;
  
  public DataPathTableDropListener(ItemModel parent, ConfigurationController configController,
      ImportListener importListener, ProfilesModel profilesModel)
  {
    super();
    this.parent = parent;
    this.configController = configController;
    this.importListener = importListener;
    this.profilesModel = profilesModel;
  }

  @Override
  public void dragEnter(DropTargetEvent event)
  {
    // If any condition fails, event.detail keeps the value it came with, so this method never
    // refuses a drop by itself.
    if (profilesModel.hasUnlistedSelection() && !usageController.isCurrentProfileSelected(profilesModel) &&
        DragContext.getInstance().getConsole() == null) {
      event.detail = DND.DROP_COPY;
    }
  }

  @Override
  protected void onFilesDropped(final List<DataPath> files)
  {
    BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
      public void run() {
        DataProfile profile = profilesModel.getSelectedProfile();
        // The unlisted selection is checked again at drop time, and a null selected profile skips
        // all work.
        if (profilesModel.hasUnlistedSelection() && profile != null) {
          configController.revertProfile(parent, profile, files, true);
          profilesModel.setSelectedProfile(profile);
          
          // The import listener is optional: when it is null, an auxiliary profile is still
          // reverted, but nothing is refreshed and no waiter starts.
          if (profile.isAusxiliary() && importListener != null) {
            importListener.refreshSelection(files);
            new ProfileCompletionWaiter(profile, files, importListener).start();
          }
        }
      }
    });
  }
}
