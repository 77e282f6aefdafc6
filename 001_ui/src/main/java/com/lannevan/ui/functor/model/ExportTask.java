/*
 * Runs one export: the result collector writes into the split writer, the writer is closed, and
 * its files are reported on the source tab and opened on the desktop when the context's summary
 * flag is set. Any exception on that path, including one from opening a file, is logged and
 * recorded as a tab warning rather than rethrown, and complete() runs afterwards in every case.
 */
package com.lannevan.ui.functor.model;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.status2.StatusController;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExportTask implements Runnable
{
	private final static Logger log = Logger.getLogger(ExportTask.class);
	
	private final SplitWriter writer;
	private final IProgressMonitor monitor;
	private final ResultCollector resultHandler;
	
	/**
	 * Four fragments decoded once at class load; entries 0 and 1 form the failure text, entries 3
	 * and 2 the success text.
	 */
	private final static String[] messages = { 
		decode(""), 
		decode(""),
		decode(""), 
		decode("") 
	};
	
	public ExportTask(SplitWriter writer, ResultCollector resultHandler, IProgressMonitor monitor)
	{
		this.writer = writer;
		this.resultHandler = resultHandler;
		this.monitor = monitor;
	}
	
	// Messages are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			// Index 7 gives 7 % 5 = 2, so it uses the third key.
			switch (index % 5)
			{
				case 0:
					key = 28;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 46;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	@Override
	public void run()
	{
		try
		{
			resultHandler.export(writer, monitor);
			writer.close();

			List<File> fileNames = writer.getFiles();
			notifySuccess(writer.getContext().getSource(), fileNames);
			if (writer.getContext().isShowSummary())
				openFiles(fileNames);
		}
		catch (Exception ex)
		{
			String message = messages[0];
			
			log.error(message, ex);
			StatusController.getInstance().recordEventForTab(Severity.WARN, writer.getContext().getSource(),
					message + messages[1] + ex.getMessage());
		}
		finally
		{
			writer.complete();
		}
	}

	private void notifySuccess(ItemModel sourceModel, List<File> files)
	{
		StringBuilder builder = new StringBuilder(messages[3]);
		// An empty file list makes get(0) throw, which run then reports as a failure.
		builder.append(files.get(0).getName());
		if (files.size() > 1)
		{
			builder.append(messages[2]);
			builder.append(files.get(files.size() - 1).getName());
		}
		StatusController.getInstance().recordEventForTab(Severity.INFO_FEEDBACK, sourceModel, builder.toString());
	}
	
	private void openFiles(List<File> files) throws IOException
	{
		for (File file : files)
		{
			Desktop.getDesktop().open(file);
		}
	}
}
