/*
 * Builds a compact progress strip, made of a task label, an indeterminate bar and a cancel button,
 * and exposes an IProgressMonitor that drives it. createControl registers the instance with
 * TableProgressBarsManager and builds the widgets, starting collapsed. It then creates an
 * AsyncProgressMonitor whose UI callbacks update the label and bar and expand or collapse the
 * strip. The strip is collapsed and expanded by toggling GridData.exclude on the container. The
 * getters and isBusy read state set in createControl, so that method must run first.
 */
package com.lannevan.ui.application.h;

import com.lannevan.ui.application.tracing.TraceLog;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TableProgressComposite implements PanelComponent {
    /**
     * These are the width hints for the whole strip and for the bar alone; the label takes the
     * remaining width because it fills horizontally.
     */
    private static final int PROGRESS_WIDTH = 200;
    private static final int BAR_WIDTH = 50;
    private Shell shell;
    AsyncProgressMonitor progressMonitor;
    private Composite container;
    
    /**
     * Each text is indexed by its use: 0 and 1 are logged when the strip collapses or expands, and
     * 2 is the cancel tooltip.
     */
    private static final String[] messages;
    // Strings are stored XOR-encoded with a 5-byte rolling key and decoded at class load.
    static {
        String[] strings = new String[3];
        int index = 0;
        
        for(char[] topHalf : new char[][] {              
              /* 0 */ "".toCharArray(),
              /* 1 */ "".toCharArray(),
              /* 2 */ "".toCharArray()
        }) {
            
            for (int j = 0; j < topHalf.length; j++) {
                topHalf[j] ^= switch(j % 5) {
                    case 0 -> 0x1C;
                    case 2 -> 0x63;
                    case 3 -> 0x22;
                    default -> 0x14;
                };
            }
            
            strings[index++] = new String(topHalf).intern();
        }
        
        messages = strings;
    }
    
    @Override
    public void createControl(Composite parent) {
        shell = parent.getShell();

        TableProgressBarsManager.getInstance().register(this);

        container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(3).spacing(0, 0).equalWidth(false).applyTo(container);
        // The GridData set here is the one that setProgressVisible and isBusy later cast and read;
        // -1 leaves the height at its default.
        GridDataFactory.swtDefaults().hint(PROGRESS_WIDTH, -1).applyTo(container);

        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ProgressBar bar = new ProgressBar(container, SWT.HORIZONTAL | SWT.INDETERMINATE);
        GridDataFactory.swtDefaults().hint(BAR_WIDTH, -1).applyTo(bar);

        ToolBar toolBar = new ToolBar(container, SWT.NONE);        
        ToolItem item = new ToolItem(toolBar, SWT.NONE);
        item.setToolTipText(messages[2]);
        item.setImage(ImageConstants.CANCEL);

        item.addSelectionListener(new SelectionAdapter() {
             @Override
            public void widgetSelected(SelectionEvent e) {
                 // progressMonitor is only assigned further down this method, so the null check
                 // covers a press before it exists; cancelling only sets the monitor's canceled
                 // flag.
                 if(progressMonitor!=null)
                 progressMonitor.setCanceled(true);                 
            }
        });

        // Starts collapsed: the new GridData has exclude false, so this call sets it, lays out
        // again and logs messages[0].
        setProgressVisible(false);

        progressMonitor = new AsyncProgressMonitor(bar.getDisplay(), new AsyncProgressMonitor.IAsyncProgressMonitorUiModifications() {
            @Override
            public void advance(int delta) {
                // Callbacks can arrive after the strip is gone, and touching a disposed SWT widget
                // throws SWTException, so each callback returns early.
                if (bar.isDisposed())
                    return;

                bar.setSelection(delta);
                setProgressVisible(true);
            }
            @Override
            public void setSubTask(String taskName) {
                if (label.isDisposed())
                    return;

                label.setText(taskName);
            }

            @Override
            public void setTotalWork(int totalWork) {
                if (bar.isDisposed())
                    return;

                // Resets the bar to 0 and expands the strip before the maximum changes. For
                // example, setTotalWork(100) then advance(40) leaves the bar at 40 of 100, and
                // finish resets it to 0 and collapses the strip.
                advance(0);
                bar.setMaximum(totalWork);
                setProgressVisible(true);
            }

            @Override
            public void finish() {
                if (bar.isDisposed())
                    return;

                bar.setSelection(0);
                label.setText("");
                setProgressVisible(false);
            }
        });

    }

    /**
     * Acts only on a real change: showing an expanded strip or hiding a collapsed one does
     * nothing, so repeated advance calls neither lay out nor log.
     */
    private void setProgressVisible(boolean newVisibility) {
        GridData gridData = (GridData)container.getLayoutData();

        if (gridData.exclude && newVisibility) {
            gridData.exclude = false;
            // exclude only takes effect on the next layout pass, so the grandparent is laid out
            // again to apply it.
            container.getParent().getParent().layout(true);
            TraceLog.log(messages[1]);
        }

        if (!gridData.exclude && !newVisibility) {
            gridData.exclude = true;
            container.getParent().getParent().layout(true);
            TraceLog.log(messages[0]);
        }
    }

    public Shell getShell() {
        return shell;
    }

    public IProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    public IProgressMonitor getMonitor() {
        return progressMonitor;
    }

    /** Whether a table task is showing its progress here. */
    public boolean isBusy() {
        // Disposal is checked first, because reading layout data from a disposed container throws
        // an exception; an expanded strip counts as busy.
        return !container.isDisposed() && !((GridData) container.getLayoutData()).exclude;
    }

    public boolean isContainerDisposed() {
        return container.isDisposed();
    }

}
