package com.lannevan.ui.split.wizard;

import com.lannevan.ui.b.n.a.ValidationWizardDialog;
import com.lannevan.ui.c.g.b.a.SplitStrategyPage;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialog of the split-strategy wizard: a page splits the samples when it is shown.
 */
public class SplitStrategyWizardDialog extends ValidationWizardDialog {

    public SplitStrategyWizardDialog(Shell parentShell, SplitStrategyWizard wizard) {
        super(parentShell, wizard);
        addPageChangingListener(event -> ((SplitStrategyPage) event.getCurrentPage()).onLeave());
        addPageChangedListener(event -> ((SplitStrategyPage) event.getSelectedPage()).onEnter());
    }
}
