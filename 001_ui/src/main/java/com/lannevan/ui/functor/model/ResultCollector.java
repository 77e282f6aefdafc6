package com.lannevan.ui.functor.model;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.handlers.confirm.ConfirmContent;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ResultCollector
{
	/**
	 * Get the number of elements in this collector
	 * @return The current number of elements
	 */
	int getCount();
	
	/**
	 * Add a listener to this model
	 * @param listener The listener
	 */
	void addListener(ResultsListener listener);
	
	/**
	 * Remove a listener from this model
	 * @param listener The listener
	 */
	void removeListener(ResultsListener listener);
	
	/**
	 * Clear the collector
	 */
	void clear();
	
	/**
	 * Add entries to the collector
	 * @param entries The entries to add
	 */
	void addEntries(Collection<ResultEntry> entries);
	
	/**
	 * Get the current status
	 * @return The status
	 */
	Optional<ConfirmContent> getStatus();
	
	/**
	 * Export the contents to writer
	 * @param writer The writer
	 * @param monitor The progress monitor
	 * @throws IOException Exceptions during export
	 */
	void export(SplitWriter writer, IProgressMonitor monitor) throws IOException;
	
	/**
	 * Dispose the resources held by this model
	 */
	void dispose();
}
