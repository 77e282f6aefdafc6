package com.lannevan.ui.application;

import com.lannevan.ui.application.h.CombinedView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective of the main "Search" window. Includes "Combined" view.
 *
 */
public class MainPerspective implements IPerspectiveFactory {
    
    public static final String ID = MainPerspective.class.getName();

    /**
     * {@inheritDoc}
     */
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);// hide the editor area
        
        layout.setFixed(false);
        
		layout.addStandaloneView(CombinedView.getClassName(), false, IPageLayout.TOP,
		        0.95f, layout.getEditorArea());

    }

}
