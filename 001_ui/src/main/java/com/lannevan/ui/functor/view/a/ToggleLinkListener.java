/*
 * On a link click, stores whether the link is expanded as collapsed, then sets exclude mode to the
 * opposite, so an expanded link turns exclude mode off.
 */
package com.lannevan.ui.functor.view.a;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleLinkListener extends SelectionAdapter {

    final GroupingFilterComposite owner;

    ToggleLinkListener(GroupingFilterComposite groupingFilterComposite) {
        super();
        owner = groupingFilterComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        owner.collapsed = owner.isLinkExpanded();
        owner.setExcludeMode(!owner.collapsed);
    }
}
