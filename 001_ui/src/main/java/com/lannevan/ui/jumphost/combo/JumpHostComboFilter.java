package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.c.d.c.ShellHostFormModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Offers as jump hosts only the shell hosts that do not reach the edited host: not the host itself, and no host
 * that jumps through it (directly or further down its chain).
 */
class JumpHostComboFilter extends ViewerFilter
{
    private final ShellHostFormModel formModel;

    JumpHostComboFilter(ShellHostFormModel formModel)
    {
        this.formModel = formModel;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        return element instanceof ShellDataSource
            && !((ShellDataSource) element).isRecursivelyReferencingGivenHostAsJumpHost(formModel.getDataSource());
    }
}
