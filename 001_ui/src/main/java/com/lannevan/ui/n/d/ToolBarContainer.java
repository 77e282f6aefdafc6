/*
 * Builds the composite placed in the top-right corner of a MainTabFolder and fills it with a
 * ToolBarItemsComposite. The folder's tab height is set first, by platform, before the container
 * is added.
 */
package com.lannevan.ui.n.d;

import com.lannevan.ui.events.Platform;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ToolBarContainer {

    private final Composite container;

    /**
     * Creates the tool bar container in the top right corner of the given tab folder.
     * 
     * @param selfRef
     *            the tab folder that holds the container
     */
    public ToolBarContainer(final MainTabFolder selfRef) {
        selfRef.setTabHeight(getTabHeightForPlatform());
        this.container = new Composite(selfRef, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(this.container);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(this.container);
        // These settings replace the layout data applied by the factory just above, because
        // setLayoutData runs last: right-aligned, grabbing width, filling height.
        final GridData layoutConstraints = new GridData();
        layoutConstraints.grabExcessHorizontalSpace = true;
        layoutConstraints.grabExcessVerticalSpace = false;
        layoutConstraints.horizontalAlignment = SWT.RIGHT;
        layoutConstraints.verticalAlignment = SWT.FILL;
        this.container.setLayoutData(layoutConstraints);

        // No reference is kept; the items composite lives as a child of the container and is
        // disposed with it.
        new ToolBarItemsComposite(this.container);
        selfRef.setTopRight(this.container, SWT.RIGHT);
    }

    private static final int getTabHeightForPlatform() {
        // Compares SWT.getPlatform() with the gtk constant's name: 33 pixels on GTK, 28 everywhere
        // else.
        if (SWT.getPlatform().equals(Platform.gtk.name())) {
            return 33;
        }
        return 28;
    }
}
