/*
 * Builds an SWT container with a right-aligned toolbar above an embedded Swing area, then places a
 * ScrollingResultTable for the given model in a lazy scroll pane inside it. scrollPane is assigned
 * only in createScrollPane. initLayout reads it right after createHost, so it relies on
 * Platform.embed calling back into this object during createHost. The table is given the pane's
 * vertical scroll-bar model and has its column widths restored before it is added to the viewport.
 */
package com.lannevan.ui.table.scrollview;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.table.columns.ColumnWidths;
import com.lannevan.ui.table.editor.JLazyScrollPane;
import com.lannevan.ui.table.scrolling.ScrollingTableModel;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.common.embed.HostedComposite;
import com.lannevan.ui.events.Platform;

import java.awt.Color;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FileScrollerComposite implements HostedComposite {

    private final ScrollingTableModel model;

    private final Optional<ResultEntry> entry;

    private Composite container;

    /**
     * Only the width and height are used, as the size hint of the embedded area.
     */
    private static Rectangle defaultBounds = new Rectangle(50, 50, 1200, 800);

    private JScrollPane scrollPane;

    private ScrollingResultTable table;

    private Composite hostPane;

    /**
     * Static flag shared across instances: ScrollingResultTable reads it to change its rendering
     * and height tracking, and ResultDetailsDialog may flip it.
     */
    public static boolean debugEnabled = false;

    private static final String[] labels = {"", "", ""};

    public FileScrollerComposite(Composite parent, ScrollingTableModel model,
            Optional<ResultEntry> entry) {

        this.model = model;
        this.entry = entry;

        initLayout(parent);
    }

    private void initLayout(Composite parent) {
        this.container = new Composite(parent, SWT.NONE);
        // A single-column grid, so the toolbar sits above the host area.
        GridLayoutFactory.fillDefaults().equalWidth(true).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

        createToolbar(container);
        createHost(container);

        // The table shares the vertical bar's range model so that it can set the bar's maximum and
        // value itself.
        table =
                new ScrollingResultTable(scrollPane.getVerticalScrollBar().getModel(), model,
                                         entry);
        ColumnWidths.restoreColumnWidths(table);

        scrollPane.getViewport().add(table);
    }

    /**
     * @return the container
     */
    public Composite getContainer() {
        return container;
    }

    private void createToolbar(Composite parent) {
        Composite leftButtons = new Composite(parent, 1);
        GridLayoutFactory.fillDefaults().margins(5, 2).applyTo(leftButtons);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(leftButtons);

        ToolBar toolbar = new ToolBar(leftButtons, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);

        // The export button dispatches a SAVE_RESULTS action on the event bus; the help button
        // only prints text to standard output.
        addToolItem(toolbar,
                    labels[1],
                    ImageConstants.EXPORT,
                    () -> EventBus
                    .dispatch(new ActionEvent(ActionType.SAVE_RESULTS)));

        addToolItem(toolbar, labels[2], ImageConstants.HELP,
                    () -> System.out.println(labels[0]));
    }

    /**
     * Builds a flat tool item that runs the given action each time it is selected.
     */
    private ToolItem addToolItem(ToolBar toolbar, String tooltip, Image image, Runnable r) {
        ToolItem item = new ToolItem(toolbar, SWT.NONE);
        item.setToolTipText(tooltip);
        item.setImage(image);

        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                r.run();
            }
        });

        return item;
    }

    private void createHost(Composite parent) {
        this.hostPane =
                Platform.embed(parent, parent.getDisplay(),
                                                                     this);
        // Hints 1200 × 800 from defaultBounds and takes any extra space in both directions.
        GridDataFactory.fillDefaults().hint(defaultBounds.width, defaultBounds.height).grab(true,
                                                                                            true).applyTo(hostPane);
    }

    /**
     * This is the callback from the embedding; the pane is kept so that initLayout can attach the
     * table to its viewport.
     */
    public JComponent createScrollPane() {
        scrollPane = new JLazyScrollPane();
        scrollPane.getViewport().setBackground(Color.WHITE);

        return scrollPane;
    }
}
