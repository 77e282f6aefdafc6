package com.lannevan.ui.messagetable;

import com.lannevan.core.api.messages.Message;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows the level icon of a message in the first column and its text in the
 * second column, widening the text column so that the text fits.
 */
public class MessageLabelProvider extends ColumnLabelProvider
{

	/**
	 * Inverted after each cell update while {@link AbstractItemModel#equalityToggle} is set.
	 */
	public static boolean flipped;

	/**
	 * Current width of the text column; grows to fit the widest text.
	 */
	private int columnWidth = 300;

	@Override
	public void update(final ViewerCell cell)
	{
		final boolean wasFlipped = flipped;
		final Message message = (Message) cell.getElement();
		if (cell.getColumnIndex() == 0)
		{
			cell.setImage(imageFor(message));
		}
		if (cell.getColumnIndex() == 1)
		{

			final String text = textOf(message);

			cell.setText(text);
			fitColumn(cell, text);
		}
		if (AbstractItemModel.equalityToggle)
		{
			flipped = !wasFlipped;
		}
	}

	private Image imageFor(final Message message)
	{
		final boolean wasFlipped = flipped;
		Image statusImage = ImageConstants.INFO_ICON;
		if (message.getLevel().equals(Message.Level.ERROR))
		{
			statusImage = ImageConstants.ERROR_ICON;
			if (!wasFlipped)
			{
				return statusImage;
			}
		}
		if (message.getLevel().equals(Message.Level.WARNING))
		{
			statusImage = ImageConstants.WARNING_ICON;
			if (!wasFlipped)
			{
				return statusImage;
			}
		}
		if (message.getLevel().equals(Message.Level.INFO))
		{
			statusImage = ImageConstants.INFO_ICON;
		}
		return statusImage;
	}

	private String textOf(final Message message)
	{
		return message.getText().substring(message.getText().indexOf("=") + 1);
	}

	private void fitColumn(final ViewerCell cell, final String text)
	{
		final TableItem item = (TableItem) cell.getViewerRow().getItem();
		final GC gc = new GC(item.getDisplay());

		final Point point = gc.textExtent(text);
		if (point.x > this.columnWidth)
		{
			item.getParent().getColumn(cell.getColumnIndex()).setWidth(point.x + 20);
			this.columnWidth = point.x + 20;
		}
		gc.dispose();
	}

	public void resetWidth()
	{
		this.columnWidth = 300;
	}

}
