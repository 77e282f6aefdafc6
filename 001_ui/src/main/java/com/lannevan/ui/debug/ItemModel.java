/*
 * Contract for a tab's model: an id, a name with change listeners, an ordering value, and
 * conversion both to a TabItemPojo and to a live tab item inside an SWT CTabFolder.
 */
package com.lannevan.ui.debug;

import com.lannevan.ui.listeners.PairHandler;
import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.n.d.BaseTabItem;

import org.eclipse.swt.custom.CTabFolder;

public interface ItemModel extends CloneableModel, DisposableModel {

    String getId();

    void setId(String uuid);

    String getName();

    void addListener(PairHandler<String> listener);

    void removeListener(PairHandler<String> listener);

    void setName(String name);

    int getOrder();

    void setOrder(int order);

    TabItemPojo toPojo3();

    BaseTabItem createTabItem(CTabFolder parent, int style);
}
