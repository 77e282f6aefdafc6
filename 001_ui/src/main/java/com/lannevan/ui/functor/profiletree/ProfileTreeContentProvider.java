/*
 * Supplies TreeNode content to a FilteredCheckboxTreeViewer. The top-level elements are the input
 * node's direct children, while each node's children are flattened by collectCheckableNodes, which
 * walks through non-expanded children to reach expanded ones. Each input change is handed to the
 * viewer first, and then the label provider is reset.
 */
package com.lannevan.ui.functor.profiletree;

import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.c.c.FilteredCheckboxTreeViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the profile tree viewer.
 */
public class ProfileTreeContentProvider implements ITreeContentProvider
{
   /**
    * Label provider that is reset on every input change; inputChanged calls it without a null
    * check, so it must be non-null.
    */
   private ProfileLabelProvider listener;
   
   /**
    * Constructor.
    * @param listener reset whenever the input of the viewer changes
    */
   public ProfileTreeContentProvider(ProfileLabelProvider listener)
   {
      this.listener = listener;
   }
   
   @Override
   public void dispose()
   {
   }

   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {
      // The cast means this provider only works with a FilteredCheckboxTreeViewer; any other
      // viewer throws ClassCastException.
      FilteredCheckboxTreeViewer t = (FilteredCheckboxTreeViewer)viewer;
      t.switchTrackedSet(newInput);
      this.listener.reset();
   }

   @Override
   public Object[] getElements(Object inputElement)
   {
      if (inputElement instanceof TreeNode) {
         TreeNode node = (TreeNode)inputElement;
         return node.getChildren().toArray();
      }
      return null;
   }

   @Override
   public Object[] getChildren(Object element)
   {
      if (element instanceof TreeNode) {
         TreeNode node = (TreeNode)(element);       
         // Returns the flattened descendants rather than the direct children, so non-expanded
         // intermediate nodes never appear as rows.
         return collectCheckableNodes(node).toArray();
      }
      return null;
   }

   /**
    * Collects the expanded descendants of a node, descending through the
    * children that are not expanded.
    */
   private List<TreeNode> collectCheckableNodes(TreeNode node)
   {
      int count = ProfileTreeEditor.updateCount;
      List<TreeNode> children = new ArrayList<TreeNode>();         
      for (TreeNode child:node.getChildren()) {
         if (child.getExpanded()) {
            children.add(child);
            // While ProfileTreeEditor.updateCount is zero, an expanded child ends the descent;
            // otherwise its own descendants are collected too. Example: for an unexpanded child A
            // with an expanded child B, A is skipped and B is returned.
            if (count == 0) {
               continue;
            }
         }
         children.addAll(collectCheckableNodes(child));
      }
      return children;
   }

   @Override
   public Object getParent(Object element)
   {
      if (element instanceof TreeNode) {
         TreeNode node = (TreeNode)(element); 
         return node.getParent();
      }
      return null;
   }

   @Override
   public boolean hasChildren(Object element)
   {
      if (element instanceof TreeNode) {
         TreeNode node = (TreeNode)element;
         // A WILDCARD_PATH node reports children even before any are loaded, so the viewer still
         // shows it as expandable.
         if (node.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
            return true;
         } 
         return node.hasChildren();
      }
      return false;
   }
}
