/*
 * Model of the history tab. It owns one HistoryModel, disposes it with the tab, and converts to
 * and from TabItemHistoryPojo. Only id, name and order travel through cloneModel and toPojo3, so a
 * copy or a saved tab starts with a fresh, empty history model.
 */
package com.lannevan.ui.i.b;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.i.c.TabItemHistory;
import com.lannevan.ui.n.d.BaseTabItem;

import org.eclipse.swt.custom.CTabFolder;

/**
 * Model of the history tab.
 */
public class TabItemHistoryModel extends AbstractItemModel {
    static final String DEFAULT_NAME = "History";
    private final HistoryModel history = new HistoryModel();

    public TabItemHistoryModel() {
        super(DEFAULT_NAME, true);
    }

    public HistoryModel getHistory() {
        return history;
    }

    @Override
    public void disposeModel() {
        // The guard disposes the history model only for a disposable tab and only before super
        // marks the tab disposed, so a second call does not dispose the history twice.
        if (isDisposable() && !isDisposed()) {
            history.disposeModel();
        }
        super.disposeModel();
    }

    @Override
    public TabItemHistoryModel cloneModel() {
        // The clone gets its own new HistoryModel, not the recorded runs of this one.
        TabItemHistoryModel model = new TabItemHistoryModel();
        model.setId(getId());
        model.setName(getName());
        model.setOrder(getOrder());
        return model;
    }

    @Override
    public TabItemHistoryPojo toPojo3() {
        // The runs are not written into the tab; only the tab's identity and position are.
        TabItemHistoryPojo pojo = new TabItemHistoryPojo();
        pojo.setId(getId());
        pojo.setName(getName());
        pojo.setOrder(getOrder());
        return pojo;
    }

    @Override
    public BaseTabItem createTabItem(CTabFolder parent, int index) {
        // Builds the SWT tab widget for this model inside the given folder at the given index.
        return new TabItemHistory(parent, this, 64, index);
    }
}
