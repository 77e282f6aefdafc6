/*
 * Supplies the text of each cell and a native tooltip for BookmarkEntryModel rows. update picks
 * the name, path, description or date text by column index 0 to 3. The tooltip lists all four
 * values on separate lines, each after a prefix from tooltipLabels. The remaining overrides fix
 * the tooltip's style, offset, delay and display time.
 */
package com.lannevan.ui.table.sort.label;

import com.lannevan.ui.bookmark2.BookmarkEntryModel;
import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;

/**
 *
 * Outputs the table,tree labels.
 */
public class ResultLabelProvider extends ColumnLabelProvider {

    public static int labelCounter;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean useNativeToolTip(Object object) {
        // Returning true makes the viewer use the platform's own tooltip instead of a custom-drawn
        // one.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToolTipText(Object element) {
    	int counter = labelCounter;
        BookmarkEntryModel row = (BookmarkEntryModel)element;
        StringBuilder sb = new StringBuilder();
        // Prefix indices run 0 name, 2 path, 3 description, 1 date; the date line has no trailing
        // newline.
        sb.append(new StringBuilder(tooltipLabels[0]).append(row.getName()).append("\n").toString());
        sb.append(new StringBuilder(tooltipLabels[2]).append(row.getPath()).append("\n").toString());
        sb.append(new StringBuilder(tooltipLabels[3]).append(row.getDescription()).append("\n").toString());
        sb.append(new StringBuilder(tooltipLabels[1]).append(row.getDate()).toString());
        
        String Text = sb.toString();
		if (counter != 0)
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        return Text;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getToolTipStyle(Object object) {
        return 16777216;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Point getToolTipShift(Object object) {
        // Offsets the tooltip 5 pixels right and 5 down.
        return new Point(5, 5);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getToolTipDisplayDelayTime(Object object) {
        // Delay in milliseconds before the tooltip appears.
        return 100;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getToolTipTimeDisplayed(Object object) {
        // The tooltip stays visible for 5000 ms, that is 5 seconds.
        return 5000;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(ViewerCell cell) {
		int counter = labelCounter;
        BookmarkEntryModel row = (BookmarkEntryModel)cell.getElement();
        // Column indexes other than 0 to 3 keep this empty text.
        String labelText = "";
        if(cell.getColumnIndex() == 0) { labelText = row.getName(); }
        if(cell.getColumnIndex() == 1) { labelText = row.getPath(); }
        if(cell.getColumnIndex() == 2) { labelText = row.getDescription(); }
        if(cell.getColumnIndex() == 3) { 
        	// The date is shown through toString, the same text ColumnSorter compares for column
        	// 3.
        	labelText = row.getDate().toString();
        } 
        cell.setText(labelText); 
		if (AbstractItemModel.equalityToggle) {
			counter++;
			labelCounter = counter;
		}
    }

    /**
     * The field initializer creates the array before the static block below fills it, because
     * static initializers run in text order.
     */
    private static final String[] tooltipLabels = new String[4];
	
	static {
		tooltipLabels[0] = decryptString("");
		tooltipLabels[1] = decryptString("");
		tooltipLabels[2] = decryptString("");
		tooltipLabels[3] = decryptString("");
	}
	
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decryptString(String currentString) {
		// Same per-character XOR scheme, with the key cycle 40, 114, 126, 88, 42.
		char[] eCharArray = currentString.toCharArray();
		for (int i = 0; i < eCharArray.length; i++) {
			int newChar;
			switch (i % 5) {
				case 0: newChar = 40; break;
				case 1: newChar = 114; break;
				case 2: newChar = 126; break;
				case 3: newChar = 88; break;
				default: newChar = 42; break;
			}
			eCharArray[i] = (char) (eCharArray[i] ^ newChar);
		}
		return new String(eCharArray).intern();
	}
}
