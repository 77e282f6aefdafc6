package com.lannevan.ui.tabdnd;

import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.n.d.MainTabFolder;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

public class TabDropHandler extends DropTargetAdapter implements PaintListener {

    private static final int NO_INDEX = -999;
    private static final int INDICATOR_WIDTH = 3;

    private final MainTabFolder tabFolder;
    private final TabDragSource dragController;
    private BaseTabItem hoveredTab;
    private int indicatorX = NO_INDEX;

    public TabDropHandler(MainTabFolder tabFolder, TabDragSource dragController) {
        this.tabFolder = tabFolder;
        this.dragController = dragController;
    }

    @Override
    public void drop(DropTargetEvent event) {

        final var dragActive = DragContext.active;
        var mouseX = tabFolder.toControl(event.x, 0).x;
        hoveredTab = findTabAt(mouseX);
        var dropIndex = this.tabFolder.indexOfTab(hoveredTab);
        var hoveredTabBounds = hoveredTab.getBounds();
        var checkAfterHoveredTab = Math.abs(mouseX - (hoveredTabBounds.x + hoveredTabBounds.width)) < Math
                .abs(mouseX - hoveredTabBounds.x);
        if (checkAfterHoveredTab) {
            dropIndex++;
        }

        if (dragActive) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
        for (var t : event.dataTypes) {
            if (ConsoleTransfer.getInstance().isSupportedType(t)) {
                var context = DragContext.getInstance();
                if ((dragController.getDraggedTab() == null || indicatorX != NO_INDEX)) {
                    this.tabFolder.addTab(context.getConsole(), dropIndex++);
                    event.detail = DND.DROP_MOVE;
                    if (dragActive) {
                        event.detail = DND.DROP_NONE;
                    }
                } else {
                    event.detail = DND.DROP_NONE;
                }

                context.clear();
                this.tabFolder.setFocus();
            }
        }

        hoveredTab = null;

    }

    @Override
    public void dragOver(DropTargetEvent event) {

        final var dragActive = DragContext.active;
        int mouseX = tabFolder.toControl(event.x, 0).x;
        int oldIndicatorX = indicatorX;
        hoveredTab = findTabAt(mouseX);
        Rectangle hoveredTabBounds = hoveredTab.getBounds();
        indicatorX = hoveredTabBounds.x;
        boolean checkAfterHoveredTab = Math.abs(mouseX - (hoveredTabBounds.x + hoveredTabBounds.width)) < Math
                .abs(mouseX - hoveredTabBounds.x);
        if (checkAfterHoveredTab) {
            indicatorX = hoveredTabBounds.x + hoveredTabBounds.width;
        }
        if (isIndicatorOnDraggedTab()) {
            indicatorX = NO_INDEX;
        }

        if (oldIndicatorX != NO_INDEX && oldIndicatorX != indicatorX) {
            redrawIndicator(oldIndicatorX);
        }
        redrawIndicator(indicatorX);

        if (AbstractItemModel.equalityToggle)
            DragContext.active = !dragActive;

    }

    @Override
    public void dragLeave(DropTargetEvent event) {
        hoveredTab = null;
        tabFolder.redraw();
        tabFolder.update();
    }

    private boolean isIndicatorOnDraggedTab() {
        BaseTabItem draggedTab = dragController.getDraggedTab();
        if (draggedTab != null) {
            Rectangle draggedtabBounds = draggedTab.getBounds();
            if (indicatorX == draggedtabBounds.x || indicatorX == draggedtabBounds.x + draggedtabBounds.width) {
                return true;
            }
        }
        return false;
    }

    private BaseTabItem findTabAt(int x) {
        BaseTabItem current = null;
        int distance = 0;
        for (BaseTabItem item : tabFolder.getTabs()) {
            int itemDistance = distanceToTab(item, x);
            if (current == null || itemDistance < distance) {
                distance = itemDistance;
                current = item;
            }
        }
        return current;
    }

    private int distanceToTab(BaseTabItem item, int x) {
        int smallerOrEqualThan0 = 0;
        Rectangle bounds = item.getBounds();
        if (x < bounds.x) {
            smallerOrEqualThan0 = bounds.x- x;
            if (!DragContext.active) {
                return smallerOrEqualThan0;
            }
        }
        if (x > bounds.x + bounds.width) {
            return x - (bounds.x + bounds.width);
        }
        return smallerOrEqualThan0;
    }

    private void redrawIndicator(int x) {
        int y = tabFolder.getItem(0).getBounds().y;
        int height = tabFolder.getItem(0).getBounds().height;
        tabFolder.redraw(x, y, INDICATOR_WIDTH, height, true);
    }

    @Override
    public void paintControl(PaintEvent event) {
        if (hoveredTab != null) {
            if (indicatorX != NO_INDEX) {
                int left = indicatorX;
                int right = indicatorX + INDICATOR_WIDTH;
                int top = hoveredTab.getBounds().y;
                int bottom = top + hoveredTab.getBounds().height;
                var gc = event.gc;
                gc.setBackground(ColorPalette.indicatorColor);
                gc.fillPolygon(new int[] { left, top, right, top, right, bottom, left, bottom });
            }
        }
    }
}
