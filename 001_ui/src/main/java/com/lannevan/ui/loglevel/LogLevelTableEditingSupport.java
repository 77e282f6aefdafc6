/*
 * Lets a table viewer edit pattern rows in place through one text cell editor, and tells
 * registered handlers after each change is written to the model.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelPattern;
import com.lannevan.ui.listeners.ValueHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Allows the user to edit the text of log level patterns. 
 */
public class LogLevelTableEditingSupport extends EditingSupport {
   /**
    * Created once on the table and returned for every row.
    */
   private final CellEditor cellEditor;
   private final List<ValueHandler<LogLevelPattern>> listeners = new ArrayList<>();

   public LogLevelTableEditingSupport(TableViewer tableViewer) {
      super(tableViewer);
      this.cellEditor = new TextCellEditor(tableViewer.getTable());
   }

   protected CellEditor getCellEditor(Object element) {
      return this.cellEditor;
   }

   protected boolean canEdit(Object element) {
      return true;
   }

   /**
    * The editor is seeded with the element's toString(), and setValue writes the edited String
    * back through setText.
    */
   protected Object getValue(Object element) {
      return element.toString();
   }

   protected void setValue(Object element, Object value) {
      LogLevelPattern pattern = (LogLevelPattern)element;
      pattern.setText((String)value);
      // A null property list makes the viewer refresh every label of that row. Handlers run
      // afterwards, so they see the new text already shown.
      this.getViewer().update(element, (String[])null);
      this.notifyListeners(pattern);
   }

   public void addListener(ValueHandler<LogLevelPattern> listener) {
      listeners.add(listener);
   }
   
   public void removeListener(ValueHandler<LogLevelPattern> listener) {
      listeners.remove(listener);
   }

   private void notifyListeners(LogLevelPattern pattern) {
      listeners.forEach(listener -> listener.handleEvent(pattern));
   }
}
