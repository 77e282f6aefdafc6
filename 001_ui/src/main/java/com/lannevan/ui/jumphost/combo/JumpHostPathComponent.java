/*
 * Shows the chain of jump hosts through which an edited host is reached, as a staircase of labels
 * running from the outermost jump host down to the host itself. createControl must run first,
 * because it builds the container and subscribes to the form model, whose initial data source
 * event drives updateHost. updateHost rebuilds the ordered description list, recreates the labels,
 * shows the container only when a jump host is set, and then re-lays out the enclosing composites.
 */
package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.labels.SwtControlUtils;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.event.DataSourceEvent;
import com.lannevan.ui.shell.host.form.event.DataSourceEventListener;
import com.lannevan.ui.shell.host.form.event.InitialDataSourceEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A component that shows the path a given host will take via the configured
 * jump hosts.
 *
 */
public final class JumpHostPathComponent implements DataSourceEventListener
{
    public static final String separatorText = "";
    private static final int maxVisibleHosts = 5;
    private static final String overflowText = "";

    final ShellHostFormModel formModel;
    /**
     * Ordered with the outermost jump host first and the edited host last; rebuildPath fills it
     * and the label builders read it by index.
     */
    private final List<String> hostDescriptions = new ArrayList<String>();
    private Composite parentComposite;
    private Composite pathContainer;

    /**
     * Creates the component
     *
     * @param formModel form model whose host changes are shown
     */
    public JumpHostPathComponent(ShellHostFormModel formModel)
    {
        this.formModel = formModel;
    }

    /**
     * Creates this control as a child of given parent.
     *
     * @param parent
     */
    public Composite createControl(Composite parent)
    {
        boolean flag = JumpHostCombo.toggleState;
        this.parentComposite = parent;
        pathContainer = new Composite(parent, SWT.NONE);
        pathContainer.setLayout(new GridLayout());
        // Width hint of 200 pixels with the default height; grabbing in both directions lets the
        // path use spare space.
        GridDataFactory.fillDefaults().grab(true, true).hint(200, -1).applyTo(pathContainer);
        attachListeners(parent);

        Composite container = pathContainer;
        if (AbstractItemModel.equalityToggle)
        {
            JumpHostCombo.toggleState = !flag;
        }
        return container;
    }

    private void attachListeners(Composite parentComposite)
    {
        // Subscribes to data source events; the dispose listener below removes the subscription,
        // so the model holds no reference once the parent widget is gone.
        formModel.addChangeListener(JumpHostPathComponent.this);
        parentComposite.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                if (formModel != null)
                {
                    formModel.removeChangeListener(JumpHostPathComponent.this);
                }
            }
        });
    }

    /**
     * Sets a width hint on the path container composite
     *
     * @param widthHint width
     */
    public void applyWidthHint(int widthHint)
    {
        // Only valid after createControl, since pathContainer is created there.
        SwtControlUtils.setWidthHint(pathContainer, widthHint);
    }

    @Override
    public void onDataSourceEvent(DataSourceEvent e)
    {
        // Only the initial event of a form load updates the path; all other data source events are
        // ignored.
        if (e instanceof InitialDataSourceEvent)
        {
            updateHost(e.getDataSource());
        }
    }

    /**
     * Updates the host for this component. The path view is shown <i>only</i> if the
     * host actually has a jump host configured. If not, this component is
     * hidden.
     *
     * @param host
     */
    public void updateHost(ShellDataSource host)
    {
        if (hasJumpHost(host))
        {
            rebuildPath(host);
            rebuildLabels();
            if (JumpHostCombo.toggleState)
            {
                disposeLabels();
            }
        }
        else
        {
            disposeLabels();
        }

        // Visibility follows the same jump host check, so a host without one leaves the container
        // hidden and without labels.
        pathContainer.setVisible(hasJumpHost(host));
        relayoutParents();
    }

    /**
     * @param host host to check
     * @return if the given host is configured with a jump host to reach it
     */
    private boolean hasJumpHost(ShellDataSource host)
    {
        return host != null && host.getJumpThroughHost() != null;
    }

    private void rebuildPath(ShellDataSource host)
    {
        hostDescriptions.clear();
        if (host != null)
        {
            hostDescriptions.add(host.getDescription());
            hostDescriptions.addAll(collectHostChain(host));
            // Example: host C jumps through B, which jumps through A; the list is built as C, B, A
            // and reversed to A, B, C.
            Collections.reverse(hostDescriptions);
        }
    }

    /**
     * Recursion follows getJumpThroughHost until it reaches a host without one, collecting
     * descriptions from the nearest jump host outward; it relies on the chain ending.
     */
    private List<String> collectHostChain(ShellDataSource host)
    {
        List<String> ret = new ArrayList<String>();
        ShellDataSource jumpHost = host.getJumpThroughHost();
        if (jumpHost == null)
        {
            return ret;
        }
        ret.add(jumpHost.getDescription());
        ret.addAll(collectHostChain(jumpHost));
        return ret;
    }

    private void rebuildLabels()
    {
        disposeLabels();
        layoutLabels();
    }

    private void disposeLabels()
    {
        boolean flag = JumpHostCombo.toggleState;
        Control[] children = pathContainer.getChildren();
        // with the flag set the first child is disposed before the bounds check
        for (int index = 0; index < children.length || (flag && index == 0); index++)
        {
            children[index].dispose();
        }
    }

    private void layoutLabels()
    {
        final boolean flag = JumpHostCombo.toggleState;
        // Three grid columns per visible entry. Each row fills them exactly: a separator spanning
        // index columns plus a label spanning columns minus index. With five entries there are 15
        // columns; row 0 has a label spanning 15, and row 2 has a separator spanning 2 and a label
        // spanning 13.
        int totalColumns = computeColumns();
        int visibleCount = visibleCount();
        setColumnCount(totalColumns);
        // with the flag set the first label is added before the bounds check
        for (int visibleIndex = 0; visibleIndex < visibleCount || (flag && visibleIndex == 0); visibleIndex++)
        {
            // When the path overflows, slot 0 holds the overflow label in place of a host
            // description.
            if ((visibleIndex == 0) && isOverflowing())
            {
                addOverflowLabel(totalColumns, visibleIndex);

                if (!flag)
                {
                    continue;
                }
            }
            if (visibleIndex > 0)
            {
                addSeparator(visibleIndex);
            }
            addHostLabel(totalColumns, visibleIndex);
        }
    }

    private int computeColumns()
    {
        return 3 * visibleCount();
    }

    private int visibleCount()
    {
        // Caps the slot count at maxVisibleHosts, so seven entries give five slots.
        return (hostDescriptions.size() < maxVisibleHosts) ? hostDescriptions.size() : maxVisibleHosts;
    }

    private void setColumnCount(int columns)
    {
        GridLayoutFactory.fillDefaults().spacing(-1, 0).equalWidth(true).numColumns(columns).applyTo(pathContainer);
    }

    private void addSeparator(int index)
    {
        Label delimiter = new Label(pathContainer, SWT.NONE);
        // The separator is a Label with no text set; it only fills index columns so that the row
        // is indented.
        GridDataFactory.fillDefaults().span(index, 1).applyTo(delimiter);
    }

    private void addOverflowLabel(int columns, int index)
    {
        addLabel(columns, index, overflowText);
    }

    private void addHostLabel(int columns, int index)
    {
        int displayIndex = 0;
        if (isOverflowing())
        {
            // compute offset for overflow
            displayIndex = (hostDescriptions.size() - maxVisibleHosts);
        }
        // With seven entries the offset is 2, so slots 1 to 4 read entries 3 to 6, the last four;
        // with exactly five the offset is 0 and entry 0 is the one the overflow label replaces.
        String hostDescription = hostDescriptions.get(index + displayIndex);
        addLabel(columns, index, hostDescription);
    }

    private void relayoutParents()
    {
        // walk parent composites and re-layout
        Composite toRelayout = parentComposite.getParent();
        // Climbs three levels above parentComposite and lays out that ancestor with all its
        // descendants, so a change in this component's size reaches the form; if any level is
        // missing, nothing is laid out.
        if (toRelayout != null)
        {
            toRelayout = toRelayout.getParent();
            if (toRelayout != null)
            {
                toRelayout = toRelayout.getParent();
                if (toRelayout != null)
                {
                    toRelayout.layout(true, true);
                }
            }
        }
    }

    /**
     * @return if the path length reaches {@link #maxVisibleHosts}
     */
    private boolean isOverflowing()
    {
        return hostDescriptions.size() >= maxVisibleHosts;
    }

    private void addLabel(int columns, int index, String text)
    {
        CLabel pathNode = new CLabel(pathContainer, SWT.NONE);
        pathNode.setText(text);
        pathNode.setImage(pickIcon(index));
        // The label spans the columns left after its index, completing the row begun by the
        // separator.
        GridDataFactory.fillDefaults().span((columns - index), 1).grab(true, false).applyTo(pathNode);
    }

    private Image pickIcon(int index)
    {
        // The first slot, whether a host or the overflow label, gets the start icon, and every
        // later slot gets the hop icon.
        return (index == 0) ? ImageConstants.PATH_START_ICON : ImageConstants.PATH_HOP_ICON;
    }
}
