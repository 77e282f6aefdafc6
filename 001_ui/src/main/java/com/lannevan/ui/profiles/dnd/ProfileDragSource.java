/*
 * Drag source for a table of data paths. dragStart sets the drag image and its offset and collects
 * the DataPath objects behind the selected rows into a field. dragSetData later supplies that same
 * list, but only for a data type that ProfileListTransfer supports.
 */
package com.lannevan.ui.profiles.dnd;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.images.ImageConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ProfileDragSource extends DragSourceAdapter
{
	private List<DataPath> draggedProfiles;

  public void dragStart(DragSourceEvent event)
  {
    event.image = ImageConstants.PROFILE_DRAG;
    event.offsetX = 20;
    event.offsetY = -10;
    Object obj = event.getSource();

    if (obj instanceof DragSource)
    {
      DragSource source = (DragSource) obj;
      if (source.getControl() instanceof Table)
      {
        Table dataTable = (Table) source.getControl();
        TableItem[] items = dataTable.getSelection();
        // A new list is built for each drag. Rows whose data is not a DataPath are skipped, so
        // three selected rows with one non-path give two entries.
        draggedProfiles = new ArrayList<DataPath>();
        for (TableItem item : items)
        {
          item.getText();
          if (item.getData() instanceof DataPath)
          {
            DataPath profile = (DataPath) item.getData();
            draggedProfiles.add(profile);
          }
        }
        event.data = draggedProfiles;
      }
    }
  }

  public void dragSetData(DragSourceEvent event)
  {
    if (ProfileListTransfer.getInstance().isSupportedType(event.dataType))
      event.data = draggedProfiles;
  }
}
