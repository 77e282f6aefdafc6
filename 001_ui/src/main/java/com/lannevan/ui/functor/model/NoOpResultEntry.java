package com.lannevan.ui.functor.model;

import com.lannevan.core.api.results.ResultEntry;
import com.lannevan.core.api.results.visitor.ResultEntryVisitor;

public class NoOpResultEntry extends ResultEntry
{
	@Override
	public void accept(ResultEntryVisitor visitor)
	{
		// No operation
	}
}
