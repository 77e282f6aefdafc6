package com.lannevan.ui.table.contextmenu;

import org.eclipse.swt.graphics.Image;

/**
 * Describes a viewer type with its properties
 */
public class ViewerDescriptor {

    private final String name;

    private final Class<? extends ResultViewer> viewerClass;

    private final Image icon;

    /**
     * Creates a new viewer descriptor
     * 
     * @param name The viewer name
     * @param icon The viewer icon
     * @param viewerClass The viewer implementation class
     */
    public ViewerDescriptor(String name, Image icon, Class<? extends ResultViewer> viewerClass) {
        this.name = name;
        this.icon = icon;
        this.viewerClass = viewerClass;
    }

    /**
     * Returns the viewer name
     * 
     * @return The viewer name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the viewer icon
     * 
     * @return The viewer icon
     */
    public Image getIcon() {
        return icon;
    }

    /**
     * Returns the viewer implementation class
     * 
     * @return The viewer implementation class
     */
    public Class<? extends ResultViewer> getViewerClass() {
        return viewerClass;
    }

}
