package com.lannevan.ui.functor.model;

import com.lannevan.core.api.result.SplitEntry;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A SplitWriter writes SplitEntries to files
 */
public interface SplitWriter extends Closeable
{
	/**
	 * Get the context associated with the writer
	 * @return The context
	 */
	SearchTabContext getContext();
	
	/**
	 * Write an entry to the underlying stream
	 * @param entry The entry
	 * @throws IOException Exceptions during writes
	 */
	void write2(SplitEntry entry) throws IOException;
	
	/**
	 * Get all written files
	 * @return The files
	 */
	List<File> getFiles();
	
	/**
	 * Close the current stream
	 */
	void complete();
}
