/*
 * Applies AND to the owning group when its AND button becomes selected; a selection event that
 * leaves the button unselected changes nothing.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.filter.BooleanOperation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AndButtonListener extends SelectionAdapter {

    final GroupingFilterComposite owner;

    AndButtonListener(GroupingFilterComposite groupingFilterComposite) {
        super();
        owner = groupingFilterComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        if(owner.andButton.getSelection())
            owner.applyBooleanOperation(BooleanOperation.AND);
    }
}
