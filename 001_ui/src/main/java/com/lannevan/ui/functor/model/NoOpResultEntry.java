/*
 * A result entry whose accept ignores the visitor, so visiting it triggers no callback.
 */
package com.lannevan.ui.functor.model;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;

public class NoOpResultEntry extends ResultEntry
{
	@Override
	public void accept(ResultEntryVisitor visitor)
	{
		// No operation
	}
}
