/*
 * A tab item for a file scroller that takes its icon and its title from the model's name. On
 * construction it passes itself to the TabItemFileScrollerObserver singleton. Highlighting does
 * nothing, dispose only calls disposeTabItem, and the tab kind it reports is the model itself.
 */
package com.lannevan.ui.functor.view;

import com.lannevan.ui.functor.observer.TabItemFileScrollerObserver;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.debug.ItemModel;

import org.eclipse.swt.custom.CTabFolder;

public class FileScrollerTabItem extends BaseTabItem {

	/**
	 * The name is fully qualified because the model class has the same simple name as this view
	 * class.
	 */
	private final com.lannevan.ui.functor.searchtail.FileScrollerTabItem model;

	public FileScrollerTabItem(final CTabFolder tabFolder, final com.lannevan.ui.functor.searchtail.FileScrollerTabItem tabItemScrollerModel, final int style, final int index) {
		super(tabFolder, style, index);
		this.model = tabItemScrollerModel;

		setImage(ImageConstants.FILE_SCROLLER_IMAGE);
		setText(tabItemScrollerModel.getName());
		TabItemFileScrollerObserver.getInstance().notifyScroll(this);
	}

	public com.lannevan.ui.functor.searchtail.FileScrollerTabItem getModel() {
		return model;
	}

	@Override
	public void setHighlighted(final boolean isSelected) {
	}

	@Override
	public void dispose() {
		disposeTabItem();
	}

	@Override
	public ItemModel getTabKind() {
		return getModel();
	}

}
