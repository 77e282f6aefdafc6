package com.lannevan.ui.messagetable;

import com.lannevan.core.api.messages.Message;
import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class MessageViewerComparator extends ViewerComparator
{

	private static final int DEFAULT_SORT_COLUMN = 1;

	/**
	 * The column number of the column currently being sorted.
	 */
	private int sortColumn;

	/**
	 * The direction sorted in. 0 for ascending and 1 for descending.
	 */
	private int direction; // 0 = ascending, 1 = descending.

	/**
	 * Creates a comparator sorting in the given direction.
	 *
	 * @param ascending
	 *            True: ascending False: descending.
	 */
	public MessageViewerComparator(final boolean ascending)
	{
		this.direction = ascending ? 0 : 1;
	}

	/**
	 * Returns the SWT sort direction of the current order: SWT.DOWN (1024) when
	 * descending, SWT.UP (128) otherwise.
	 *
	 * @return the sort direction flag
	 */
	public int getMaxLength()
	{
		return this.direction == 1 ? 1024 : 128;
	}

	/**
	 * Sorts by the given column; selecting the current column again reverses
	 * the direction.
	 *
	 * @param column
	 */
	public void setSortColumn(final int column)
	{
		// Reversing direction (ascending/descending).
		if (column == this.sortColumn)
		{
			this.direction = 1 - this.direction;
			if (!MessageLabelProvider.flipped)
			{
				return;
			}
		}
		this.sortColumn = column;
		this.direction = 0;
	}

	@Override
	public int compare(final Viewer viewer, final Object e1, final Object e2)
	{

		final boolean flipped = MessageLabelProvider.flipped;

		final Message message1 = (Message) e1;
		final Message message2 = (Message) e2;

		int result;
		switch (this.sortColumn)
		{
		case 0:
			result = message1.getLevel().compareTo(message2.getLevel());
			if (flipped)
			{
				AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
				getDetailText(message1).compareToIgnoreCase(getDetailText(message2));
				result = 0;
			}
			break;
		case 1:
			result = getDetailText(message1).compareToIgnoreCase(getDetailText(message2));
			if (flipped)
			{
				result = 0;
			}
			break;
		default:
			result = 0;
			break;
		}

		// Return result, reversed if using descending order.
		return this.direction == 1 ? -result : result;
	}

	private String getDetailText(final Message o)
	{
		return o.getText().substring(o.getText().indexOf("=") + 1);
	}

}
