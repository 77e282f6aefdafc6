/*
 * Adapts the jump host ComboViewer to ValidatableBase: the value is the first selected element,
 * and every selection change calls refresh. A JumpHostValidator built on the form model judges the
 * value, and a control decoration shows the result with a hover. Changed state compares the form
 * model's current jump host with the one recorded from the last reset event. The constructor
 * registers the listeners, and disposal of the combo's parent removes them.
 */
package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.timeframe.BaseControlDecoration;
import com.lannevan.ui.timeframe.ValidationControlDecoration;
import com.lannevan.ui.b.n.a.ValidatableBase;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.event.DataSourceEvent;
import com.lannevan.ui.shell.host.form.event.DataSourceEventListener;
import com.lannevan.ui.shell.host.form.event.ResetDataSourceEvent;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Validatable combo box for selecting a jump host
 *
 */
public class JumpHostValidatableCombo extends ValidatableBase<ShellDataSource> implements
    ISelectionChangedListener
{
    final ComboViewer viewer;
    final ShellHostFormModel formModel;
    /**
     * Jump host of the data source from the last reset event. If this differs from the
     * form model's jump host, this validatable is marked as changed
     */
    private final AtomicReference<ShellDataSource> lastResetHost = new AtomicReference<ShellDataSource>();
    /**
     * Draws the validation feedback on the combo control from this validatable's result.
     */
    private final BaseControlDecoration decoration;

    JumpHostValidatableCombo(ComboViewer viewer, ShellHostFormModel formModel)
    {
        boolean flag = JumpHostCombo.toggleState;
        this.viewer = viewer;
        // The validator gets the constructor argument because the formModel field is assigned only
        // on the next line.
        setValidator(new JumpHostValidator(formModel));
        this.formModel = formModel;
        decoration = new ValidationControlDecoration(viewer.getControl(), getValidationResult(), false);
        applyDecorationDefaults();
        registerListeners(formModel);
        if(flag)
        {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }

    private void applyDecorationDefaults()
    {
        decoration.setShowDecoration(true);
        decoration.setShowHover(true);
    }

    /**
     * Registers validator listeners
     *
     * @param formModel
     */
    private void registerListeners(ShellHostFormModel formModel)
    {
        // The combo reports selection changes to selectionChanged, and the reset listener feeds
        // lastResetHost; both stay registered until the parent is disposed.
        viewer.addSelectionChangedListener(this);
        final ShellHostResetListener listener = new ShellHostResetListener();
        formModel.addChangeListener(listener);
        registerDisposeListener(listener);
    }

    private void registerDisposeListener(final ShellHostResetListener listener)
    {
        // The parent is the composite the combo was created in; if it is null, no dispose hook is
        // added and both listeners stay registered.
        Composite parent = viewer.getCombo().getParent();
        if (parent != null)
        {
            parent.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    if (formModel != null)
                    {
                        formModel.removeChangeListener(listener);
                    }
                    if (viewer != null)
                    {
                        viewer.removeSelectionChangedListener(JumpHostValidatableCombo.this);
                    }
                }
            });
        }
    }

    @Override
    public ShellDataSource getValue()
    {
        // A none entry comes back as that host object rather than null; null is returned only for
        // an empty or non-structured selection.
        ISelection selection = viewer.getSelection();
        if (hasSelection(selection))
        {
            return (ShellDataSource) ((IStructuredSelection) selection).getFirstElement();
        }
        return null;
    }

    private boolean hasSelection(ISelection selection)
    {
        return selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection;
    }

    @Override
    public Control getControl()
    {
        return viewer.getControl();
    }

    @Override
    public boolean isChanged()
    {
        // without a form model there is nothing to compare against
        if (formModel == null)
        {
            return false;
        }
        // Example: after a reset whose host jumped through X, lastResetHost is X. The form now
        // holding X gives unchanged, Y or null gives changed, and both null gives unchanged.
        ShellDataSource actualResetValue = formModel.getJumpThroughHost();
        if (actualResetValue == null)
        {
            return lastResetHost.get() != null;
        }
        return !actualResetValue.equals(lastResetHost.get());
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        // Each selection change, including those caused by programmatic setSelection calls,
        // triggers the inherited refresh.
        refresh();
    }

    /**
     * Listens to reset events and updates the last reset host
     */
    final class ShellHostResetListener implements DataSourceEventListener
    {
        private ShellHostResetListener()
        {
        }

        @Override
        public void onDataSourceEvent(DataSourceEvent e)
        {
            // Only reset events are recorded; a reset without a data source keeps the previous
            // value, while one whose host has no jump host stores null.
            if (e instanceof ResetDataSourceEvent)
            {
                ShellDataSource resetHost = e.getDataSource();
                if (resetHost != null)
                {
                    ShellDataSource jumpThroughHost = resetHost.getJumpThroughHost();
                    lastResetHost.set(jumpThroughHost);
                }
            }
        }
    }
}
