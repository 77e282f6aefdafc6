/*
 * Logs a fixed INFO message when the refresh job is about to run, and finishes the tree's logger
 * when the job is done. Both steps do nothing once the tree's logger is null.
 */
package com.lannevan.ui.functor.c.c;

import com.lannevan.core.api.logging.activity.LogLevel;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

class RefreshJobListener extends JobChangeAdapter {
	final ProfileFilteredTree filteredTree;
	/**
	 * Built once when the class loads and shared by all instances.
	 */
	private final static String jobMessage;
	static {
		// Each character is XORed with one of five keys, picked by its index modulo 5.
		char[] ac = "".toCharArray();
		int i = 0;
		// XOR-decode the embedded text
		while (i < ac.length) {
			char c = ac[i];
			switch (i % 5) {
			case 0:
				c = (char) (c ^ 14);
				break;

			case 1:
				c = (char) (c ^ 9);
				break;

			case 2:
				c = (char) (c ^ 77);
				break;

			case 3:
				c = (char) (c ^ 10);
				break;

			default:
				c = (char) (c ^ 52);
				break;
			}
			ac[i] = c;
			i++;
		}
		// Interned, so every instance logs the same String object.
		jobMessage = new String(ac).intern();
	}

	RefreshJobListener(ProfileFilteredTree filteredTree) {
		super();
		this.filteredTree = filteredTree;
	}

	public void aboutToRun(IJobChangeEvent event) {
		String message = jobMessage;
		// The logger is read from the tree on each call; TreeDisposeListener sets it to null,
		// which stops logging after disposal.
		if (filteredTree.logger != null)
			filteredTree.logger.log(LogLevel.INFO, message);
	}

	public void done(IJobChangeEvent event) {
		if (filteredTree.logger != null)
			filteredTree.logger.finish();
	}

}
