/*
 * Item model of the status tab: it owns a StatusModel, builds its tab item, and copies id, name
 * and order into clones and into its saved form.
 */
package com.lannevan.ui.status3;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.l.d.TabItemStatus;
import com.lannevan.ui.n.d.BaseTabItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;

/**
 * Model of the status tab, which lists the status log.
 */
public class StatusTabModel extends AbstractItemModel {

	private static final String TAB_NAME = "Status";

	private final StatusModel model = new StatusModel();

	public StatusTabModel() {
		super(TAB_NAME, true);
	}

	public StatusModel getModel() {
		return model;
	}

	@Override
	public void disposeModel() {
		// The status model is disposed only for a disposable model not yet disposed, before the
		// base class disposes.
		if (isDisposable() && !isDisposed()) {
			model.dispose();
		}
		super.disposeModel();
	}

	@Override
	public StatusTabModel cloneModel() {
		// A clone builds its own StatusModel, so it shares only id, name and order with this one.
		StatusTabModel clone = new StatusTabModel();
		clone.setId(getId());
		clone.setName(getName());
		clone.setOrder(getOrder());
		return clone;
	}

	@Override
	public TabItemStatusPojo toPojo3() {
		TabItemStatusPojo pojo = new TabItemStatusPojo();
		pojo.setId(getId());
		pojo.setName(getName());
		pojo.setOrder(getOrder());
		return pojo;
	}

	@Override
	public BaseTabItem createTabItem(CTabFolder parent, int index) {
		return new TabItemStatus(parent, this, SWT.CLOSE, index);
	}
}
