/*
 * Abstract tab for a CTabFolder that adds an optional message bar, an active flag, and a closable
 * flag that also drives the close button. Subclasses supply the model kind, highlighting and
 * disposal. Because dispose is declared abstract again here, disposeTabItem is the route by which
 * a subclass reaches the widget's own dispose. getCombinedView lets a tab find the currently
 * active workbench part when that part is a CombinedView.
 */
package com.lannevan.ui.n.d;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.l.d.MessageBarComposite;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for tab items.
 * 
 */
public abstract class BaseTabItem extends CTabItem {

    /**
     * Stays null until a subclass calls createMessageBar, so getMessageBar returns null before
     * that call.
     */
    private MessageBarComposite messageBar;

    private boolean active = false;

    /**
     * Starts true, matching the close button shown by default; change it through setClosable so
     * both stay in step.
     */
    private boolean closable = true;

    protected BaseTabItem(final CTabFolder parent, final int style) {
        super(parent, style);
    }
    
    protected BaseTabItem(final CTabFolder parent, final int style, final int index) {
        super(parent, style, index);
    }

    protected void createMessageBar(final Composite composite) {
        this.messageBar = MessageBarComposite.create(composite, this);
    }

    /**
     * @return The message bar of the composite.
     */
    public MessageBarComposite getMessageBar() {
        return this.messageBar;
    }

    /**
     * @return the kind of model associated with the tab item.
     */
    public abstract ItemModel getTabKind();

    /**
     * Sets whether the tab item is highlighted.
     * 
     * @param highlight whether the tab item is highlighted or not
     */
    public abstract void setHighlighted(boolean highlight);

    @Override
    public abstract void dispose();

    /**
     * Returns null whenever the active part is missing or is not a CombinedView, so callers must
     * check the result.
     */
    protected CombinedView getCombinedView() {
        final IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
        CombinedView combinedView = null;
        if ((activePart != null) && (activePart instanceof CombinedView)) {
            combinedView = (CombinedView) activePart;
        }
        return combinedView;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Subclass dispose implementations call this to run CTabItem's dispose, since super.dispose()
     * is abstract from their side.
     */
    protected void disposeTabItem() {
        super.dispose();
    }

    public boolean isClosable() {
        return this.closable;
    }

    public void setClosable(final boolean closable) {
        this.closable = closable;
        this.setShowClose(closable);
    }

    public static int state = 0;
}
