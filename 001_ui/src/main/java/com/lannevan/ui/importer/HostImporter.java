/*
 * Gathers host entries from a fixed list of sources and groups them by each source's name, either
 * directly or on a background thread. The constructor fills the list once, collectHosts walks it
 * in order, and lookupAsync runs that same walk in a LookupJob that reports the map or the thrown
 * exception to a callback.
 */
package com.lannevan.ui.importer;

import com.lannevan.core.api.async.callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.SystemUtils;

public class HostImporter {
	
	private final List<HostEntrySource> sources = new ArrayList<HostEntrySource>();

	public HostImporter() {
		initSources();
	}
	
	public List<HostEntrySource> getSources() {
		// A copy is returned so callers cannot change the importer's own list.
		return new ArrayList<HostEntrySource>(sources);
	}
	
	private void initSources() {
		addWindowsSources();
		addDefaultSources();
	}

	/**
	 * Both add methods run inside the constructor, so an override runs before the subclass's own
	 * field initializers.
	 */
	protected void addWindowsSources() {
		if (SystemUtils.IS_OS_WINDOWS) {
			sources.add(new WindowsHostEntrySource());
		}
	}
	
	protected void addDefaultSources() {
		sources.add(new SshConfigReader());
	}
	
	public void lookupAsync(ResultCallback<Map<String, List<HostSettings>>> callback) {
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new LookupJob(callback));
		// Shutdown still lets the queued job run, and the thread then ends, so each call uses its
		// own short-lived executor.
		service.shutdown();
	}
	
	public Map<String, List<HostSettings>> collectHosts() {
		Map<String, List<HostSettings>> result = new HashMap<String, List<HostSettings>>();
		for (HostEntrySource source : sources) {
			List<HostSettings> entries = source.readEntries();
			// Sources with no entries get no key, and if two sources share a name the later one's
			// list replaces the earlier.
			if (!entries.isEmpty()) {
				result.put(source.getSourceName(), entries);
			}
		}
		return result;
	}
	
	private class LookupJob implements Runnable {
		
		private final ResultCallback<Map<String, List<HostSettings>>> callback;

		public LookupJob(ResultCallback<Map<String, List<HostSettings>>> callback) {
			this.callback = callback;
		}
		
		@Override
		public void run() {
			try {
				Map<String, List<HostSettings>> result = collectHosts();
				callback.setResult(result);
				callback.markSucceeded();
				callback.getProgress().done();
			} catch (Exception e) {
				callback.setError(e);
				// Progress is completed on both paths, so whoever waits on it is released even on
				// failure.
				callback.getProgress().done();
			}
		}
		
	}
	

}
