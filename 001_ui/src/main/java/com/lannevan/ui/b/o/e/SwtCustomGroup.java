/*
 * Draws a rounded border with an optional title around its children and sizes itself from them.
 * The paint listener draws the frame and the current title on every repaint, and setTitle stores
 * the title and triggers that repaint. computeSize and computeTrim work out their sizes by adding
 * up the sizes of the direct children. getClientArea narrows the inherited area by the insets from
 * GroupInsets so that children laid out in it stay inside the frame.
 */
package com.lannevan.ui.b.o.e;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.lannevan.ui.labels.ColorPalette;

public class SwtCustomGroup extends Composite
{
    private String title;

    public SwtCustomGroup(Composite parent, int style)
    {
        super(parent, SWT.NONE);

        addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent paintEvent)
            {
                paintEvent.gc.setForeground(ColorPalette.BORDER);
                // The frame starts 6 pixels down, so the title text drawn at the top edge lies
                // across its upper line.
                paintEvent.gc.drawRoundRectangle(0, 6, getBounds().width - 2, getBounds().height - 8, 10, 4);
                if (title != null)
                {
                    paintEvent.gc.setForeground(ColorPalette.FOREGROUND);
                    // The padding spaces are drawn with the background colour, which leaves a gap
                    // in the border line around the title.
                    paintEvent.gc.drawText(" " + title + " ", 10, 0);
                }
            }
        });
    }

    public void setTitle(String text)
    {
        this.title = text;
        // Repaint so the paint listener draws the new title.
        redraw();
    }

    public String getTitle()
    {
        return title;
    }

    public Rectangle computeTrim(int x, int y, int width, int height)
    {
        return new Rectangle(x + 4, y + 18, width - 6, getChildrenHeight(this) + 30);
    }

    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        int width = 0;
        int height = 0;
        // Children are added up in both directions, so two children of 50x20 and 40x10 with no
        // hints give 90 by 30, returned as 120 by 60.
        width = getChildrenWidth(this);
        height = getChildrenHeight(this);

        if (wHint != SWT.DEFAULT)
        {
            width = wHint;
        }
        if (hHint != SWT.DEFAULT)
        {
            height = hHint;
        }

        return new Point(width + 30, height + 30);
    }

    private int getChildrenHeight(Composite parent)
    {
        int height = 0;
        Control[] children = this.getChildren();
        for (Control element : children)
        {
            height += element.getSize().y;
        }
        return height;
    }

    private int getChildrenWidth(Composite parent)
    {
        int width = 0;
        Control[] children = this.getChildren();
        for (Control element : children)
        {
            width += element.getSize().x;
        }
        return width;
    }

    public Rectangle getClientArea()
    {
        Rectangle rect = super.getClientArea();

        rect.x += GroupInsets.getLeftInset().x;
        rect.y += GroupInsets.getTopInset().x;
        rect.width -= GroupInsets.getHorizontalTrim().x;
        rect.height -= GroupInsets.getVerticalTrim().x;
        return rect;
    }
}
