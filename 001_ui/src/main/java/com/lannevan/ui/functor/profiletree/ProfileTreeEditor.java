/*
 * Places one control at column 0 of a single tree item, chosen by EditorState: a blank label, a
 * refresh button or a loading animation. Clicking refresh calls reloadNode, which on the display
 * thread removes the node's children, makes the shared registry forget its expansion, switches to
 * the loading indicator and asks the registry to repopulate the node. The callback from
 * createNodeCallback posts back to the display thread. There it adds the results, checks them if
 * the node was fully checked, and returns the editor to REFRESH. The static updateCount and
 * AbstractItemModel.equalityToggle are shared by every editor and by ProfileTreeContentProvider.
 */
package com.lannevan.ui.functor.profiletree;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.logging.activity.ActivityLogger;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.dialogs.optional.loading.LoaderAnimation;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.functor.nodes.TaskListener;
import com.lannevan.ui.functor.nodes.TaskListenerAdapter;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.c.a.ProfileNodeRegistry;
import com.lannevan.ui.functor.c.c.FilteredCheckboxTreeViewer;
import com.lannevan.ui.functor.view.layout.ProfileLayoutSizes;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.List;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ProfileTreeEditor extends TreeEditor
{
   /**
    * Shared across all instances; incremented by each constructor call made while
    * AbstractItemModel.equalityToggle is true, and read by setState, reloadNode and
    * ProfileTreeContentProvider.collectCheckableNodes.
    */
   static public int updateCount = 0;
   
   /*
    * Tooltip constants
    */
   private static final String[] tooltips = {
      unscramble("", 49, 11, 17, 119, 92),
      unscramble("", 49, 11, 17, 119, 92)
   };
   
   /**
    * Looked up once when the class is initialised and shared by every editor, for forgetting
    * expansions and populating nodes.
    */
   static ProfileNodeRegistry registry = ApplicationRegistry.getBean(ProfileNodeRegistry.class);
   final FilteredCheckboxTreeViewer viewer;
   private final TreeItem item;
   /**
    * Starts as NONE and is changed only through setState.
    */
   private EditorState state;
   
   /**
    * May be null; every use checks for null, and dispose clears it so late callbacks skip logging.
    */
   ActivityLogger listener;
   
   /**
    * Reverses the XOR scrambling applied to stored strings.
    */
   private static String unscramble(String text, int... key)
   {
      // Each char is XORed with key[i % key.length], cycling through the key; with a five-entry
      // key, index 7 uses key[2]. The result is interned.
      char[] chars = text.toCharArray();
      int i = 0;
      while (i < chars.length) {
         chars[i] ^= key[i % key.length];
         i++;
      }
      return new String(chars).intern();
   }
   
   /**
    * Allocates a new tree editor. 
    * 
    */
   public ProfileTreeEditor(ViewerCell cell,FilteredCheckboxTreeViewer viewer, ActivityLogger listener)
   {
      // The item is read from the cell's viewer row and cast to TreeItem, so the cell must come
      // from a tree viewer.
      super(((TreeItem)cell.getViewerRow().getItem()).getParent());
      item = (TreeItem)cell.getViewerRow().getItem();
      this.viewer = viewer;
      this.state = EditorState.NONE;
      this.listener = listener;
      
      /*
       * Align the editor controls to the right of the cell
       */
      this.horizontalAlignment = SWT.RIGHT;
      // With grabHorizontal false, the control keeps minimumWidth instead of stretching across the
      // cell.
      this.grabHorizontal = false;  
      
      /*
       * Set the size of the refresh editors
       */
      this.minimumWidth = ProfileLayoutSizes.getEditorSize().x;
      this.minimumHeight = ProfileLayoutSizes.getEditorSize().y;
      // Counts editors only while the shared toggle is on; reloadNode may flip that toggle.
      if (AbstractItemModel.equalityToggle) {
          updateCount++;
      }
   }

   
   /**
    * Creates the refresh button.
    */
   private Button createRefreshButton()
   {
      // Captured when the button is created, so a click reloads the node that the item held at
      // that moment.
      final TreeNode data = (TreeNode)item.getData();
      final Tree parent = item.getParent();    
      final Button button = new Button(parent,SWT.PUSH);
      button.setImage(ImageConstants.REFRESH);
      button.setToolTipText(ProfileTreeEditor.tooltips[1]);
      // Starts hidden; setEditorVisible is the path that shows it.
      button.setVisible(false);
      button.setSize(20, 14);
      button.setBackground(item.getBackground());
      
      button.addSelectionListener(new SelectionAdapter(){
         @Override
         public void widgetSelected(SelectionEvent e) {
            // Hides the button at once; the posted reload later disposes it and installs the
            // loading indicator.
            button.setVisible(false);
            reloadNode(data);
         }
      });
      return button;
   }
      
   /**
    * Creates a loading indicator for the node.
    */
   private LoaderAnimation createLoadingIndicator()
   {      
     final LoaderAnimation loader = new LoaderAnimation(viewer.getTree(),false,0);
     loader.setToolTipText(ProfileTreeEditor.tooltips[0]);
     loader.setVisible(false);
     loader.setSize(20, 14);
     loader.setBackground(viewer.getTree().getBackground());
     return loader;
   }
   
   /**
    * Creates an empty label for the node editor
    */
   private Label createBlankLabel()
   {
      final Label empty = new Label(viewer.getTree(),SWT.NONE);
      empty.setBackground(viewer.getTree().getBackground());
      return empty;
   }
   
   private TaskListener createNodeCallback(final TreeNode node)
   {  
      /**
       * Callback for when the node data is refreshed.
       */
      return new TaskListenerAdapter() { 
         @Override
         public void onNodesLoaded(final List<TreeNode> results)
         {          
            // Work is posted only while WorkbenchUtils.isLive accepts the tree; otherwise the
            // results are dropped and the state is left as it was.
            if (WorkbenchUtils.isLive(viewer.getTree())) {
               // Viewer changes run on the display thread, as SWT requires for widget access.
               viewer.getTree().getDisplay().asyncExec(new Runnable(){
               @Override
               public void run() {
                                     
                  /*
                   * Determine whether the node was previously checked, so 
                   * the children can be checked in turn
                   */
                  final boolean checked = viewer.getChecked(node) && !viewer.getGrayed(node);
      
                  if (results != null && results.size() > 0) {   
                     viewer.add(node,results.toArray());
                     // Level 0 reveals the first new child by expanding its ancestors, without
                     // expanding the child itself.
                     viewer.expandToLevel(results.get(0),0);
                  }
      
                  /*
                   * If the node was originally checked, then check the new children
                   */
                  if (checked) {
                     viewer.setCheckedElements(results.toArray());
                  }
         
                  /*
                   * Cycle back to the refresh state
                   */            
                  setState(EditorState.REFRESH);
               } });
            }
         }
               
         @Override
         public void reset() 
         {
            if (listener != null) {
               listener.reset();
            }
         }
         
         @Override
         public void onError(final Exception exception)
         {
            if (WorkbenchUtils.isLive(viewer.getTree())) {
               viewer.getTree().getDisplay().asyncExec(new Runnable(){
               @Override
               public void run() {
                  // Returning to REFRESH restores the button so the load can be retried.
                  setState(EditorState.REFRESH);
                  if (listener != null) {
                     listener.logError(exception);
                  }
               }});
            }
         }
      };            
   }
   
   /**
    * Reload a given node.
    */
   public void reloadNode(final TreeNode node)
   {
      // The whole reload is posted to the display thread, so this method returns before any of the
      // work is done.
      viewer.getTree().getDisplay().asyncExec(new Runnable(){
      // Two fragments that surround the data path in the info log message.
      private final String[] messages = {
         unscramble("", 76, 70, 32, 101, 113),
         unscramble("", 76, 70, 32, 101, 113)
      };
      @Override
      public void run() {
         // Snapshot taken before populateNode runs; the toggle at the end uses this value, not any
         // later one.
         int count = updateCount;
      
         /*
          * Remove the children of this node from the viewer and from the node.
          */         
         viewer.remove(node.getChildren().toArray());
         node.clearChildren();
         // The node's data value must be a DataPath, or this cast throws ClassCastException.
         DataPath dataPath = (DataPath)node.getData().getValue();
            
         /*
          * Remove it from the expanded list, to force it to be reloaded
          */
         registry.forgetExpansion(dataPath);
         
         if (getEditor() != null) {
            getEditor().dispose();
         }
         
         setState(EditorState.LOADING);
         
         if (listener != null) {
            listener.log(LogLevel.INFO,new StringBuilder(messages[0])
               .append(dataPath.getPath())
                    .append(messages[1]).toString());
         }
         
         // The callback takes over from here; both success and error paths set the state back to
         // REFRESH.
         registry.populateNode(createNodeCallback(node),node);
         if (count != 0) {
            // Flipping the shared toggle changes whether later constructor calls increment
            // updateCount.
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
         }
      }});
   }
      

   /**
    * Change the state of the editor
    */
   public void setState(EditorState state)
   {
      // Recorded before the controls change, so getState reports the new state even while the
      // control is being replaced.
      this.state = state;
      
      if (getEditor() != null) {
         // Only one control exists per editor, so the old one is disposed before a new one is
         // attached.
         getEditor().dispose();
      }

      if (state.equals(EditorState.REFRESH)) {
    	 // Column 0 is the only column this editor uses.
    	 setEditor(createRefreshButton(),item,0);
         if (updateCount == 0) {
        	 return;
         }
      }
      if (state.equals(EditorState.LOADING)) {
         setEditor(createLoadingIndicator(),item,0);
         if (updateCount == 0) {
        	 return;
         }
      }
      if (state.equals(EditorState.NONE)) {
    	 setEditor(createBlankLabel(),item,0);
      }
   }
   
   public void setEditorVisible(boolean visible)
   {
      // Calling setVisible on a disposed SWT control throws, so disposed controls are skipped.
      if (getEditor() != null && !getEditor().isDisposed()) {
         this.getEditor().setVisible(visible);
      }
   }
   
   public EditorState getState() {
      return this.state;
   }
   
   @Override
   public void dispose()
   {
      // The control is hidden and laid out before disposal, because super.dispose detaches the
      // editor from the tree without disposing the control.
      this.setEditorVisible(false);
      this.layout();
      if (getEditor() != null) {
         this.getEditor().setVisible(false);
         this.getEditor().dispose();
      }   
      listener = null;
      super.dispose();
   }   
}
