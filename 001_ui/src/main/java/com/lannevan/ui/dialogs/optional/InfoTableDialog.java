/*
 * Opens a non-blocking dialog listing the pairs from CommandTextProvider.getEntries(true) in a
 * two-column table with fixed widths and shaded alternate rows. The constructor sets a title bar,
 * close box and border, and turns off blocking, so open returns immediately. The button bar gets
 * no buttons, and its layout is reset to zero margins and spacing.
 */
package com.lannevan.ui.dialogs.optional;

import com.lannevan.ui.labels.CommandTextProvider;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class InfoTableDialog extends Dialog {

    // Labels are stored XOR-encoded and decoded when the class loads
    private static final String[] labels = {decode(""), decode(""), decode("")};

    public InfoTableDialog(Shell parentShell) {
        super(parentShell);

        setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.BORDER);
        setBlockOnOpen(false);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // No buttons are created; fillDefaults with zero spacing keeps the empty bar from taking
        // room.
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // labels[2] titles the shell, and labels[0] and labels[1] head the two columns.
        getShell().setText(labels[2]);

        Composite composite = new Composite(parent, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.swtDefaults().applyTo(composite);

        List<Pair<String, String>> list = CommandTextProvider.getEntries(true);
        populateTable(composite, list);

        return composite;
    }

    private void populateTable(Composite parent, List<Pair<String, String>> list) {
        final Table table = new Table(parent, SWT.BORDER);
        table.setHeaderVisible(true);

        final TableColumn firstColumn = new TableColumn(table, SWT.LEFT);
        final TableColumn secondColumn = new TableColumn(table, SWT.LEFT);
        firstColumn.setText(labels[0]);
        secondColumn.setText(labels[1]);
        // Fixed, non-resizable widths of 150 and 250 give a 400-wide table.
        firstColumn.setWidth(150);
        secondColumn.setWidth(250);
        firstColumn.setResizable(false);
        secondColumn.setResizable(false);

        int rowIndex = 0;
        for (Pair<String, String> pair : list) {
            TableItem item = new TableItem(table, SWT.NONE);
            // Each pair becomes one row in list order, with the left element in the first column
            // and the right in the second.
            item.setText(new String[]{pair.getLeft(), pair.getRight()});

            // Even indices get the tint, so rows 0, 2 and 4 are shaded while 1 and 3 keep the
            // default background. Each shaded row gets a new Color made on the active workbench
            // site's display.
            if (rowIndex % 2 == 0) {
                Color color = new Color(WorkbenchUtils.getActiveSite().getShell().getDisplay(), 242, 244, 255);
                item.setBackground(color);
            }
            rowIndex++;
        }
    }

    /**
     * Same cycling XOR scheme with masks 88, 13, 4, 50 and 97; index 3 uses 50.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 88;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
