/*
 * JFace viewer filter that keeps a row only when it is a ResultEntry passing three tests in turn:
 * search text, log level and logger name. Its settings come from the PreferenceResultModel given
 * at construction, and that model's search settings are fetched once and held. Each test lets an
 * entry through when its check does not apply, for example when there is no search text, the level
 * set is empty, the logger structure is empty, or the entry is not a StructuredEntry.
 */
package com.lannevan.ui.functor.view.result.table;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.kernel.pattern.conversion.ColumnConversionToken;
import com.lannevan.ui.labels.EntryMatcher;
import com.lannevan.ui.functor.model.LogLevelItem;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.SearchFilterModel;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ResultEntryFilter extends ViewerFilter {

	private final PreferenceResultModel model;
	private final SearchFilterModel config;
	
	public ResultEntryFilter(final PreferenceResultModel model) {
		this.model = model;
		this.config = model.getSettings();
	} // ResultEntryFilter(PreferenceResultModel)
	
	@Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        if (element instanceof ResultEntry) {
        	final ResultEntry data = (ResultEntry) element;
            // The && chain stops at the first failing test, so the level and logger checks never
            // run for an entry rejected by text.
            return matchesText(data) && matchesLevel(data) && matchesLogger(data);
        } else {
            // Anything else in the viewer's content, including null, is hidden.
            return false;
        }
    } // select(Viewer, Object, Object)

	/**
	 * Uses the LOGGER value and falls back to the CLASS value when LOGGER is blank. A null result
	 * passes, an empty one fails, and any other value, even whitespace, passes only if the model's
	 * hasMatchingName accepts it.
	 */
	public boolean matchesLogger(final ResultEntry entry) {
	    if (model.getStructure().isEmpty()) {
	        return true;
	    } else if (entry instanceof StructuredEntry) {
	        String text = ((StructuredEntry) entry).getValue(ColumnConversionToken.PredefinedToken.LOGGER.name());
	        if (StringUtils.isBlank(text)) {
	            text = ((StructuredEntry) entry).getValue(ColumnConversionToken.PredefinedToken.CLASS.name());
	        }
    		boolean match = false;
    		if (text == null) {
    		    match = true;
    		} else if (!text.isEmpty()) {
                match = model.hasMatchingName(text);
            }
    		return match;
	    } else {
	        return true;
	    }
	}
	
    /**
     * Walks a copy of the level set looking for the first named item whose name equals the entry's
     * trimmed LEVEL value, ignoring case, and returns that item's enabled flag. Null or unnamed
     * items are skipped, and running out of items returns false. For example, a LEVEL of " warn "
     * checked against a disabled WARN item returns false.
     */
    public boolean matchesLevel(final ResultEntry entry) {
    	final boolean detailed = ResultTableViewer.detailedMode;
        final Set logLevelModel = config.copyEntries();
        if (!logLevelModel.isEmpty() && (entry instanceof StructuredEntry)) {
        	boolean checkNext;
    		final Iterator iter = logLevelModel.iterator();
        	if (detailed) {
        		checkNext = false;
        	} else {
        		checkNext = true;
        	}
            // checkNext switches the loop between testing hasNext and consuming an item. In
            // detailed mode it starts false, so the first item is taken without a test; the
            // non-empty check above guarantees there is one.
            while (true) {
            	if (checkNext) {
            		if (!iter.hasNext()) {
            			return false;
            		}
            		checkNext = false;
            	} else {
            		final LogLevelItem level = (LogLevelItem) iter.next();
            		if ((level == null) || level.getName().isEmpty()) {
            			checkNext = true;
            			continue;
            		}
            		final String text = ((StructuredEntry) entry).getValue(ColumnConversionToken.PredefinedToken.LEVEL.name());
            		// An entry with no LEVEL value passes, but only once a named level item has
            		// been reached; an empty value matches no item.
            		if (text == null) {
            		    return true;
            		} else if (!text.isEmpty() && text.trim().equalsIgnoreCase(level.getName())) {
                		return level.getEnabled();
            		}
            		checkNext = true;
            	}
            }
        } else {
            return true;
        }
    } // matchesLevel(ResultEntry)

    /**
     * Text filtering applies only when the model's filter-out option is on and the search text is
     * not blank; otherwise every entry passes this test.
     */
    public boolean matchesText(final ResultEntry entry) {
        final String text = config.getText();
        return model.getFilterOutResults() && StringUtils.isNotBlank(text)
                ? EntryMatcher.matches(entry, text) : true;
    } // matchesText(ResultEntry)

}
