package com.lannevan.ui.functor.model;

import com.lannevan.core.api.result.ResultEntry;

import java.util.Collection;

import org.eclipse.core.databinding.observable.IObservablesListener;

public interface ResultsListener extends IObservablesListener
{
	/**
	 * Method called when new results are received
	 * @param entries The new entries
	 */
	void onResults(Collection<ResultEntry> entries);
}
