package com.lannevan.ui.messagetable;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the elements of a list input to the message table and resets the
 * text column width of the label provider whenever the input changes.
 */
public class MessageContentProvider implements IStructuredContentProvider
{

	/**
	 * Default constructor.
	 */
	public MessageContentProvider()
	{
		// The default implementation is a no-op.
	}

	@Override
	public void dispose()
	{
		// Nothing to dispose.
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
	{
		((MessageLabelProvider) ((TableViewer) viewer).getLabelProvider()).resetWidth();
	}

	@Override
	public Object[] getElements(final Object inputElement)
	{
		if (inputElement instanceof List<?>)
		{
			return ((List<?>) inputElement).toArray();
		}
		return null;
	}

}
