/*
 * Lets a tree viewer rename configurations and types in place with a single text cell editor.
 * Categories are read-only. After a rename the row is refreshed and each registered handler
 * receives the changed node.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.model.loglevel.LogLevelNode;
import com.lannevan.core.api.model.loglevel.LogLevelType;
import com.lannevan.ui.listeners.ValueHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

public class LogLevelTreeEditingSupport extends EditingSupport {
   private final CellEditor cellEditor;
   /**
    * Handlers are called in the order added. Adding one twice calls it twice, and removal drops
    * only its first occurrence.
    */
   private final List<ValueHandler<LogLevelNode>> listeners = new ArrayList<>();

   public LogLevelTreeEditingSupport(TreeViewer treeViewer) {
      super(treeViewer);
      this.cellEditor = new TextCellEditor(treeViewer.getTree());
   }

   protected CellEditor getCellEditor(Object element) {
      return this.cellEditor;
   }

   protected boolean canEdit(Object element) {
      if (element instanceof LogLevelCategory) {
         return false;
      } else {
         return true;
      }
   }

   protected Object getValue(Object element) {
      return element.toString();
   }

   /**
    * The value is the TextCellEditor's String. An element that is neither a configuration nor a
    * type is left unchanged, with no refresh and no notification.
    */
   protected void setValue(Object element, Object value) {
      if (element instanceof LogLevelConfiguration) {
         ((LogLevelConfiguration)element).setName((String)value);
         // Refreshing before notifying means handlers see the new name already displayed.
         this.getViewer().update(element, (String[])null);
         this.notifyListeners((LogLevelConfiguration)element);
      } else if (element instanceof LogLevelType) {
         ((LogLevelType)element).setName((String)value);
         this.getViewer().update(element, (String[])null);
         this.notifyListeners((LogLevelType)element);
      }
   }

   public void addListener(ValueHandler<LogLevelNode> listener) {
      listeners.add(listener);
   }
   
   public void removeListener(ValueHandler<LogLevelNode> listener) {
      listeners.remove(listener);
   }

   private void notifyListeners(LogLevelNode node) {
      listeners.forEach(listener -> listener.handleEvent(node));
   }
}
