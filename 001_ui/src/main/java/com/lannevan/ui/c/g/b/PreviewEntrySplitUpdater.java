/*
 * Splits a fixed list of content entries with SplitService and a given SplitStrategy, and shows
 * the outcome in one or more PreviewResultComposite widgets. applySplitWithCheck puts each preview
 * into its progress state, splits, gathers results through a ResultCollector and posts the preview
 * update to the binding model's realm with asyncExec. On a split failure it instead posts the
 * error message and page.onLeave, then rethrows. With the check enabled it also reports whether a
 * single entry was actually split. Every posted task returns early if the page's binding model has
 * been disposed by the time it runs.
 */
package com.lannevan.ui.c.g.b;

import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.entry.visitor.EntrySplitCollector;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.ui.c.g.b.a.DateTimePage;
import com.lannevan.ui.c.g.b.a.SplitStrategyPage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class PreviewEntrySplitUpdater {
	private final List<ContentEntry> contentEntries;
	/**
	 * Supplies the binding model (its realm and disposed state), the validator and onLeave.
	 */
	final SplitStrategyPage page;
	private final SplitService splitService;
	
	public PreviewEntrySplitUpdater(SplitStrategyPage page, List<ContentEntry> contentEntries, SplitService splitService)
	{
		this.contentEntries = contentEntries;
		this.page = page;
		this.splitService = splitService;
	}
	
	public List<ContentEntry> getContentEntries() {
		// Returns a fresh copy, so changes to the returned list do not alter the entries this
		// updater splits.
		return new ArrayList<ContentEntry>(contentEntries);
	}
	
	public boolean applySplit(final SplitStrategy strategy, final PreviewResultComposite... previews) throws Exception
	{
		return this.applySplitWithCheck(false, strategy, previews);
	}
	
	public boolean applySplitWithCheck(final boolean withCheck, final SplitStrategy strategy, final PreviewResultComposite... composites) throws Exception
	{
		// With no entries, no previews or an empty array, nothing is split and the result is true.
		if(this.contentEntries==null || composites==null){ return true; }	
		if(composites.length<=0) { return true;	}
		
		List<ResultEntry> resultEntries = new ArrayList<ResultEntry>();
		// The collector fills resultEntries when resultEntry.accept visits it, and that same list
		// is later handed to the asynchronous preview update.
		ResultCollector collector = new ResultCollector(resultEntries);

		for(PreviewResultComposite composite : composites)
		{
			// Progress is shown directly on the calling thread, and only while the model is not
			// disposed.
			refreshPreview(composite);
		}
				
		// A service failure is rethrown from here after the error tasks are queued, so the code
		// below runs only when the split succeeds.
		ResultEntry resultEntry = splitEntries(composites, this.contentEntries, strategy);
		
		try
		{
			// A null result posts no preview update and, for the check, counts as valid.
			if (resultEntry != null)
	        {								
				resultEntry.accept(collector);
	        	updatePreviews(composites, resultEntries);
	        }
		}		
		catch(Exception e)
		{
			throw e;
		}		
		
		try
		{
			if(withCheck)
			{
				return validateSplitResult(strategy, resultEntry);
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		return true;
	}
	
	private boolean validateSplitResult(SplitStrategy strategy, ResultEntry resultEntry)
	{	
		// Only the one-entry-in, one-entry-out case is checked; any other count returns true.
		if(this.contentEntries.size()==1 && resultEntry != null)
		{
			String originalEntryContent = this.contentEntries.get(0).getContent();
			
			EntrySplitCollector entryCollector = new EntrySplitCollector();
			resultEntry.accept(entryCollector);
			List<SplitEntry> entries = entryCollector.getEntries();
			
			if(entries.size()==1)
			{
				SplitEntry entry = entries.get(0);
				String splitEntryContent = entry.getContent();
				return checkDelimiter(strategy, originalEntryContent, splitEntryContent);
			}			
		}
		
		return true;		
	}
	
	private boolean checkDelimiter(SplitStrategy strategy, String originalEntryContent, String splitEntryContent)
	{
		String delimiter = strategy.getEntryDelimiter();
		
		// Identical content means the split left the entry whole; the delimiter, compiled as a
		// MULTILINE regex so ^ and $ match at each line, must then occur somewhere in it. Example:
		// delimiter ^\d{4} with unchanged content "abc\ndef" finds no match, logs and returns
		// false; "x\n1234 y" matches on its second line and returns true.
		if(originalEntryContent.equals(splitEntryContent))
		{
			// An invalid regex makes Pattern.compile throw PatternSyntaxException, which
			// propagates out of applySplitWithCheck.
			Pattern pattern = Pattern.compile(delimiter, Pattern.MULTILINE);
			Matcher matcher = pattern.matcher(splitEntryContent);
			if(!matcher.find())
			{
				logger.info(String.format(logFormat, delimiter));
				return false;
			}
		}
		return true; 
	}

	private void refreshPreview(final PreviewResultComposite composite) {
		if(!page.getBindingModel().isDisposed())
		{
	        composite.showProgress();
		}
	}

	private ResultEntry splitEntries(final PreviewResultComposite[] composites, List<ContentEntry> list, SplitStrategy strategy) throws Exception {
		try {
			return splitService.split(list, strategy);
		} catch(Exception e) {
			showErrorInPreviews(composites, e.getMessage());
			notifyPageOfError();
			throw e;
		}
	}
	
	private void showErrorInPreviews(final PreviewResultComposite[] composites, final String message) {
		// Runs later on the model's realm, so it checks disposal again before touching the
		// widgets.
		page.getBindingModel().getRealm().asyncExec(() -> { 
			if(page.getBindingModel().isDisposed())
			{ return; }
			
            for (PreviewResultComposite composite : composites)
            {
                composite.showMessage(message);
            }
        });
	}
	
	private void updatePreviews(final PreviewResultComposite[] composites, final List<ResultEntry> list)
	{
		page.getBindingModel().getRealm().asyncExec(new Runnable() {
			public void run() {
				
				if(page.getBindingModel().isDisposed())
				{ return; }
				
				// The date check runs before the previews receive the results, and page.onLeave
				// runs after them.
				checkDateFormat(list);
				
				for (PreviewResultComposite composite : composites)
	            {
	                composite.setResults(list);
	            }
				
				page.onLeave();			
			}
			
			private boolean checkDateFormat(List<ResultEntry> results) {
				// Only a DateTimePage is checked; other pages leave the validator alone.
				if(page instanceof DateTimePage) {
					String dateFormat = "";
					if(!results.isEmpty()) {
						// The date format comes from the first result's data unit; a missing unit
						// or settings leaves the format blank, which skips the count.
						DataUnit dataUnit = results.iterator().next().getDataUnit();
						if(dataUnit != null && dataUnit.getDateSettings() != null) {
							dateFormat = dataUnit.getDateSettings().getDateFormat();
						}
					}
					if(StringUtils.isNotBlank(dateFormat)) {
						int counter = 0;
						for(ResultEntry entry : results) {
							if (entry.getDate() != null) {
								counter++;
							}
						}
						// Up to three undated results are tolerated: with 10 results and 6 dated,
						// 6 < 7 sets the error, while 7 dated passes.
						if (counter < results.size()-3) {
							page.getValidator().setError(validationMessage);
							return false;
						}
					}
					// Reached when the count passes or no format is set, clearing any earlier
					// error with an empty message.
					page.getValidator().setError("");
				}
				return true;
			}
		});
	}
	
	private void notifyPageOfError() {
		page.getBindingModel().getRealm().asyncExec(() -> {
    		if(!page.getBindingModel().isDisposed())
			{
    			page.onLeave();
			} 
        });
	}
	
	public void applyDelimiter(String delimiter)
	{
		// Only entries that already have a delimiter get the new one, and entries with null keep
		// null; entries change in place, so the next split sees the new delimiter.
		for(ContentEntry entry : this.contentEntries)
		{
			if(entry.getDelimiter()!=null)
			{ entry.setDelimiter(delimiter); }
		}		
	}
	
	// literals are stored XOR-encoded with a key that repeats every five characters
	private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key is picked by index modulo 5, so index 7 uses key2; XOR with the same key
			// restores the input, so applying it twice gives back the original characters.
			switch (i % 5) {
				case 0:
					key = key0;
					break;
				case 1:
					key = key1;
					break;
				case 2:
					key = key2;
					break;
				case 3:
					key = key3;
					break;
				default:
					key = key4;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled canonical instance of the result.
		return new String(chars).intern();
	}
	
	private static final Logger logger = Logger.getLogger(PreviewEntrySplitUpdater.class);
	
    /**
     * Passed to String.format with the delimiter as the argument in checkDelimiter's log line.
     */
    private static final String logFormat = decode("", 117, 55, 22, 10, 87);
    
    /**
     * Set as the validator error in checkDateFormat when too many results lack a date.
     */
    private static final String validationMessage = decode("", 20, 96, 22, 75, 24);
}
