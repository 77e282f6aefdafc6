/*
 * Keeps a row-count label and the summary slider's two tooltips in step with a data set. A
 * listener registered on the data set's change notifier at construction posts refresh to the UI
 * thread, and attach adds a refresh whenever the tab holding the given composite is selected in
 * the nearest enclosing CTabFolder. refresh reads total and filtered row counts and data sizes
 * from the model, formats them with locale number grouping and a 1024-based size scale, and writes
 * them to the tooltips and label. refresh finds its progress composite by the shell that attach
 * records; dispose unhooks the change listener.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.ui.application.h.TableProgressBarsManager;
import com.lannevan.ui.application.h.TableProgressComposite;
import com.lannevan.ui.table.columns.range.RangeSlider;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.cursor.ChangeListener;

import java.text.NumberFormat;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * <h2>WindowComponent Class</h2><br>
 */
public class WindowComponent
{

    /**
     * Held in a field so dispose can remove the same instance that was added.
     */
    private ChangeListener updateListener;

    private DataSet            model;
    private Shell             shell;
    private final RangeSlider summary;
    private final Label       label;



    /**
     * Instantiates a new WindowComponent object.<br>
     * 
     * @param model the data set whose figures are shown
     * @param label the label showing the row counts
     * @param summary the slider whose tooltips show the summary
     */
    public WindowComponent(DataSet model, Label label, RangeSlider summary)
    {
        this.model = model;
        this.label = label;
        this.summary = summary;
        registerUpdates();
    }



    private void registerUpdates()
    {
        updateListener = () -> {
            
            // asyncExec queues refresh onto the SWT UI thread, so widget updates happen there
            // whichever thread fires the change.
            Display.getDefault()
                .asyncExec(
                     this::refresh
                    );
        };

        model
            .getChangeNotifier()
            .addListener(updateListener);
    }


    public void attach(final Composite composite)
    {
        shell = composite.getShell();

        Composite parent = composite.getParent();

        // Climbs from the composite's parent until a CTabFolder is found or the top is passed;
        // with no folder above, no tab listener is added and updates come only from the change
        // listener.
        while (!(parent instanceof CTabFolder) && parent != null)
        {
            parent = parent.getParent();
        }

        if (parent == null)
        {
            return;
        }

        // add tab sel listener

        final CTabFolder folder = (CTabFolder) parent;
        folder.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                CTabItem item = folder.getSelection();

                // Refreshes only when the newly selected tab's control contains the attached
                // composite, so switching to other tabs does nothing here.
                if (isWithin((Composite) item.getControl(), composite))
                {
                    refresh();
                }
            }
        });
    }


    /**
     * Walks up from second through its parents and returns true once first is reached, so a
     * composite counts as within itself; a disposed second always gives false.
     */
    protected boolean isWithin(Composite first, Composite second)
    {
        if (second.isDisposed())
        {
            return false;
        }

        Composite c = second;
        while (c != first && c != null)
        {
            c = c.getParent();
        }

        return c == first;
    }


    public void dispose()
    {
        model
            .getChangeNotifier()
            .removeListener(updateListener);
        // After dispose the component keeps no reference to the model.
        model = null;
    }


    public void refresh()
    {
        TableProgressComposite tp = TableProgressBarsManager
            .getInstance()
            .getProgressComposite(shell);

        // Skips the update while no progress composite exists for the shell or it reports busy, so
        // figures are not redrawn during a job; the next change or tab selection tries again.
        if (tp == null || tp.isBusy())
        {
            return;
        }

        if (label == null || label.isDisposed())
        {
            return;
        }

        int total = model.getRowCount();
        int filter = model.getFilteredRowCount();

        String totalStr = formatNumber(total);
        String filterStr = formatNumber(filter);

        // The hover tooltip shows the unfiltered total with the filtered share as a percentage
        // plus the total data size; the default tooltip shows the filtered count and filtered data
        // size.
        String rows = texts[7] + totalStr + formatPercent(total, filter) + "\n" +
                texts[4] + formatSize(model.getDataSize());

        summary.setHoverTooltip(rows);

        String tooltip = texts[6] + filterStr + "\n" + texts[5] +
                formatSize(model.getFilteredDataSize());

        summary.setDefaultTooltip(tooltip);

        // With a filter active the label counts against the filtered rows, using the absolute or
        // the filtered position as the model selects; otherwise it shows the plain position over
        // the total.
        if (model.isFiltered())
        {
            updateLabel(model.useAbsolutePosition() ? model.getPosition() : model.getFilteredPosition(), filter);
        }
        else
        {
            updateLabel(model.getPosition(), total);
        }
    }


    private String formatNumber(long count)
    {
        return NumberFormat
            .getInstance()
            .format(count);
    }


    private String formatPercent(int total, int filter)
    {
        // Multiplying as long before dividing keeps whole-number precision and avoids int
        // overflow, e.g. filter 250 of total 1000 gives 250 * 100 / 1000 = 25; a zero total yields
        // no percent text instead of dividing by zero.
        return total == 0
                ? ""
                : texts[9] + (filter * 100L / total) + texts[8];
    }


    private void updateLabel(int pos, int filter)
    {
        // Shows only the count when the cursor offset is empty or the position equals the count;
        // otherwise shows the position followed by the count.
        if (model
            .getCursor()
            .getOffset().isEmpty()|| pos == filter)
        {
            label.setText(formatNumber(filter) +
                    formatCount(filter));
        }
        else
        {
            label.setText(formatNumber(pos) + texts[10] +
                    formatNumber(filter) + formatCount(filter));
        }
    }


    private String formatCount(int count)
    {
        return texts[3] +
                (count == 1 ? "" : "");
    }


    private static String formatSize(int size)
    {
        String[] units = new String[] { "", texts[1], texts[2], texts[0] };
        // unit counts how many times size has been divided by 1024 and indexes units.
        int unit = 0;
        int frac = 0;

        while (true)
        {
            // Stops once size is at most 1024, so exactly 1024 stays in the current unit; e.g.
            // 5000 gives frac 5000 % 1024 = 904, size 4, unit 1, then stops.
            if (unit > units.length || size <= 1024)
            {
                break;
            }

            frac = size % 1024;
            size /= 1024;
            unit++;
        }

        // The remainder from the last division, divided by 10, is appended after the whole part,
        // so 5000 gives whole part 4 followed by 904 / 10 = 90, then a space and units[1].
        return new StringBuilder().append(size)
            .append("")
            .append(frac / 10)
            .append(" ")
            .append(units[unit])
            .toString();
    }


    // XOR-decodes one entry of the obfuscated text table
    private static String decodeText(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 33;
                    break;
            }
            // The key for each char is picked by its position modulo 5, so the same five keys
            // repeat along the string.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once when the class loads; refresh and the format helpers read entries by fixed index.
     */
    private static final String[] texts = new String[] {
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText(""),
        decodeText("")
    };
}
