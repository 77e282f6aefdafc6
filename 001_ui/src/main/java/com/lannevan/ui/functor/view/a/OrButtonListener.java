/*
 * Applies OR to the owning group when its OR button becomes selected; an event that leaves the
 * button unselected is ignored.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.filter.BooleanOperation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OrButtonListener extends SelectionAdapter {

    final GroupingFilterComposite owner;

    OrButtonListener(GroupingFilterComposite groupingFilterComposite) {
        super();
        owner = groupingFilterComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        if(owner.orButton.getSelection())
            owner.applyBooleanOperation(BooleanOperation.OR);
    }
}
