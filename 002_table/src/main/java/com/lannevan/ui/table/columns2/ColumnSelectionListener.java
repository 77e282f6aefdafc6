/*
 * Writes the user's column choices to preferences whenever the checkbox table reports a selection.
 * It takes the viewer's input list, keeps the descriptors that are not checked, and stores their
 * names as the hidden-column list, replacing the previous list.
 */
package com.lannevan.ui.table.columns2;

import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.ui.table.contextmenu.ColumnDescriptor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ColumnSelectionListener extends SelectionAdapter
{
   private final CheckboxTableViewer viewer;
   private final UserPreferencesModel preferences;

   ColumnSelectionListener(CheckboxTableViewer viewer, UserPreferencesModel preferences)
   {
      this.viewer = viewer;
      this.preferences = preferences;
   }

   @Override
   public void widgetSelected(SelectionEvent e)
   {
      // contains relies on equals, so the check state is matched against the same descriptor
      // objects the viewer holds.
      List<Object> checkedElements = Arrays.asList(viewer.getCheckedElements());
      @SuppressWarnings("unchecked")
      List<ColumnDescriptor> input = (List<ColumnDescriptor>) viewer.getInput();
      List<String> currentlyOff = input.stream()
            .filter(object -> !checkedElements.contains(object))
            .map(column -> column.getName())
            .collect(Collectors.toList());

      preferences.getVisibleColumnsPreferences().setHiddenColumns(currentlyOff);
   }
}
