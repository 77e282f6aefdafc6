package com.lannevan.ui.importer;

import java.util.List;

/**
 * Allows multiple types of hosts sources
 */
public interface HostEntrySource {

	/**
	 * reads the host entries of this source
	 */
	public List<HostSettings> readEntries();
	
	/**
	 * get the name of the source
	 */
	public String getSourceName();
}
