/*
 * Builds a panel with expand-all and collapse-all labels above a checkable tree of class-structure
 * elements taken from a PreferenceResultModel. The tree reads its content from the controller's
 * structure on each query and its check marks from containsName on each element's path. A user
 * check or uncheck goes to selectMatching or deselectMatching. The constructor sets the two-column
 * grid first, then adds the two labels, then the tree, which spans both columns on the row below.
 */
package com.lannevan.ui.functor.view.result.a;

import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class ClassStructureComposite extends Composite {

	static
	private final String[] strings;
	static {
		// These hold the two tooltip texts and an image-registry key, decoded once when the class
		// loads.
		strings = new String[] {decode(""), decode(""), decode("")};
	}
	
	final PreferenceResultModel controller;
	ContainerCheckedTreeViewer treeViewer;
	
	
	public ClassStructureComposite(Composite parent, PreferenceResultModel controller) {
		super(parent, SWT.NONE);
		this.controller = controller;
		initialize();
	}


	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		// Each char is XORed with a key picked by its index mod 5, so index 7 uses 7 % 5 = 2 and
		// key 127. Running the same loop again restores the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 107;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 114;
				break;
			default:
				key = 86;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/**
	 * Order matters: the labels must be created before the tree so that the two-column grid puts
	 * them side by side in the first row.
	 */
	private void initialize() {
		configureLayout();
		addExpandCollapseButtons();
		createTreeViewer();
	}


	private void addExpandCollapseButtons() {
		
		Image collapseDownImage = ImageConstants.registry.getImage(strings[1]);
		
		Image expandUpImage = ImageConstants.expandAllImage;
		
		Label expandAllLabel = new Label(this, SWT.NONE);
		expandAllLabel.setToolTipText(strings[0]);
		expandAllLabel.setImage(expandUpImage);
		expandAllLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// treeViewer is assigned only by createTreeViewer, which runs after this method,
				// so the click handler relies on construction having finished.
				treeViewer.expandAll();
			}
		});
		GridDataFactory.fillDefaults().indent(5, 0).applyTo(expandAllLabel);
		
		
		Label collapseAllLabel = new Label(this, SWT.NONE);
		collapseAllLabel.setToolTipText(strings[2]);
		collapseAllLabel.setImage(collapseDownImage);
		collapseAllLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				treeViewer.collapseAll();
			}
		});
		GridDataFactory.fillDefaults().indent(10, 0).applyTo(collapseAllLabel);
	}


	private void configureLayout() {
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
	}


	private void createTreeViewer() {
		
		treeViewer = new ContainerCheckedTreeViewer(this);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(treeViewer.getTree());
		
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				
				if (element instanceof ClassStructureModel.TreeElement) return ((ClassStructureModel.TreeElement) element).getName();
				
				return super.getText(element);
			}
		});
		
		treeViewer.setContentProvider(new ITreeContentProvider() {

			@Override
			public void dispose() { }

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

			@Override
			public Object[] getElements(Object inputElement) {
				
				// This ignores the viewer input and asks the controller for its current structure
				// on each call, so a refresh shows whatever structure the controller holds at that
				// moment.
				return controller.getStructure().getRootElements();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				
				return controller.getStructure().getChildren(parentElement);
			}

			@Override
			public Object getParent(Object element) {
				
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				
				// This builds the full child array only to test whether it is empty.
				if (controller.getStructure().getChildren(element).length > 0) return true;
				
				return false;
			}
		});
		
		treeViewer.setCheckStateProvider(new ICheckStateProvider() {
			
			@Override
			public boolean isGrayed(Object element) {
				
				return false; 
			}
			
			@Override
			public boolean isChecked(Object element) {
				
				// The cast is unchecked, so every element the content provider supplies must be a
				// tree element.
				ClassStructureModel.TreeElement treeElement = (ClassStructureModel.TreeElement) element;
				
				return controller.containsName(treeElement.getPath());
			}
		});
		
		treeViewer.addCheckStateListener(event -> {
			
			// The controller matches on the element's full path, not on its display name.
			String treeFullName = ((ClassStructureModel.TreeElement) event.getElement()).getPath();

			if (event.getChecked()) {
				controller.selectMatching(treeFullName);
			}
			else {
				controller.deselectMatching(treeFullName);
			}
		});
		
		// Any non-null input triggers the first fill, and the content provider never reads it.
		treeViewer.setInput(new Object());
	}
	
	

}
