/*
 * Receives the result entries of one search run in a tab, keeps running row and byte totals, and
 * passes each entry through a collecting visitor into a result accumulator that flushes on a
 * timer. When the run ends, whether finished or cancelled, it releases the tab's profile, stops
 * the accumulator, unlocks the search and posts status lines with the totals and the elapsed time.
 * Errors are sorted by exception type and sent either to the tab's status log or to the global
 * status controller. Where the exception carries data source or provider details, those are put in
 * front of the text. The user-visible texts come from the messages table, which the static
 * initializer fills once.
 */
package com.lannevan.ui.functor.search;

import com.lannevan.core.api.DataProviderException;
import com.lannevan.core.api.DataSourceException;
import com.lannevan.core.api.DesktopStorageException;
import com.lannevan.core.api.UserException;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.handler.EntryHandler;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;
import com.lannevan.core.api.result.visitor.ResultSummary;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.api.util.ExceptionUtils;
import com.lannevan.core.api.util.FormatUtils;
import com.lannevan.core.kernel.query.error.QueryException;
import com.lannevan.ui.application.tracing.TraceLog;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.functor.ResultAccumulator;
import com.lannevan.ui.functor.ResultAccumulatorFactory;
import com.lannevan.ui.functor.observer.TabItemSearchController;
import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.functor.view.result.table.CollectingEntryVisitor;
import com.lannevan.ui.status2.StatusController;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

class SearchResultListener implements EntryHandler<ResultEntry> {

	private static final String[] messages = new String[17];

	static {
		for (int i = 0; i < messages.length; i++) {
			messages[i] = decode("");
		}
	}
    
	private static final Logger logger = Logger.getLogger(SearchResultListener.class);

	private final TabItemSearchController context;

	/**
	 * Set when the listener is built, so the reported duration runs from construction to the
	 * finish or cancel callback.
	 */
	private final long startTime = System.currentTimeMillis();
    
	/**
	 * Running totals over all entries; the atomic adds keep the sums correct even if entries
	 * arrive on more than one thread.
	 */
	private final AtomicLong rowCount = new AtomicLong(0);
    private final AtomicLong byteCount = new AtomicLong(0);

    private final ResultAccumulator throttler;
    
    private final ResultEntryVisitor display;

	SearchResultListener(TabItemSearchController tabItemSearchController) {
		super();
		this.context = tabItemSearchController; 
		// The accumulator is built before the visitor that writes into it, and its periodic flush
		// starts at once with an interval of 150.
		throttler = ResultAccumulatorFactory.create(AccumulationMode.SEARCH, context.searchTextField);
		throttler.startPeriodicFlush(150L);
		display = new CollectingEntryVisitor(throttler);
	}

	// XORs each character with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 10;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 69;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void onEntry(ResultEntry resultEntry) {
        TraceLog.enter();
        
        // A new summary for each entry gives that entry's own counts, which are then added to the
        // running totals.
        ResultSummary summary = new ResultSummary();
        
        resultEntry.accept(summary);
        
        rowCount.addAndGet(summary.getRowCount());
        byteCount.addAndGet(summary.getByteCount());
        
        TraceLog.log(String.format(SearchResultListener.messages[7], summary.getRowCount(), rowCount.get()));
        
        
        // Visiting the display hands the entry's content to the accumulator, which shows it on its
        // next flush rather than at once.
        resultEntry.accept(display);
        
        TraceLog.exitVoid();
	}

	@Override
	public void onFinished() {
        logger.debug(messages[2]);
        
        // Finish and cancel share one cleanup order: release the profile, stop the accumulator,
        // read the end time, unlock the search, then report.
        ProfilesUsedBySearchOrTailController.getInstance().removeProfile(context.profile);

        throttler.stop();
        
        // The end time is read after the accumulator stops, so the time taken to stop it counts
        // toward the reported duration.
        long endTime = System.currentTimeMillis();
        
        context.unlockSearch();
        
		// The pattern receives the raw byte total and the row total already formatted as a string.
		logFormatted(
				messages[1], 
				byteCount.get(), 
				FormatUtils.formatNumber(rowCount.get()));
		
		reportInfo(messages[0] + FormatUtils.formatDuration(endTime - startTime));
	}

	@Override
	public void onError(final Exception exception) {
		
		// The first matching type wins, so an exception that is an instance of several of these
		// types is handled only by the earliest branch.
		if (exception instanceof UserException) {
			logger.info(messages[16]);
			context.logStatus(Severity.WARN, withSourceInfo(ExceptionUtils.describe(exception), exception));
		}
		else if (exception instanceof AbortException) {
			logger.info(messages[15]);
			context.logStatus(Severity.WARN, withSourceInfo(messages[14], exception));
		}
		else if (exception instanceof QueryException) {
			// reported without a stack trace
			context.logStatus(Severity.WARN, exception.getMessage());
		}
		else if (exception instanceof DesktopStorageException) {
			logger.warn(messages[12], exception);
			context.logStatus(Severity.ERROR, withSourceInfo(ExceptionUtils.describeCause(exception), exception));
		}
		else {
			// Any other exception goes to the global status controller instead of the tab, and its
			// text starts with the exception class name.
			logger.error(messages[13], exception);

			StatusController.getInstance().addMessage(
					withSourceInfo(
							describeError(ExceptionUtils.describe(exception), exception),
							exception));
		}
	}

	private String describeError(String message, final Exception exception) {
		String result = exception.getClass().getName();
		// A null description leaves only the fully qualified class name, with no separator.
		if (message != null) {
			result += messages[3] + message;
		}
		return result;
	}

	private String withSourceInfo(String message, final Exception exception) {
		// A data source exception returns here, so the provider prefix below is never added to it.
		if (exception instanceof DataSourceException) {
			DataSourceException dse = (DataSourceException) exception;
			return dse.getProfile() + messages[9] + dse.getProfile().getDataSource().getDescription() + messages[11] + message;
		}
		if (exception instanceof DataProviderException) {
			DataProviderException dpe = (DataProviderException) exception;
			message = dpe.getProvider() + messages[10] + dpe.getProvider().getDataSource().getDescription() + messages[8] + message;
		}
		return message;
	}

	@Override
	public void onCancelled() {
        
		// Same steps as onFinished; only the messages used for the log and status lines differ.
		logger.debug(messages[5]);
		
        ProfilesUsedBySearchOrTailController.getInstance().removeProfile(context.profile);
        
        throttler.stop();
        
        long endTime = System.currentTimeMillis();
        
		context.unlockSearch();
		
		logFormatted(
				messages[6], 
				byteCount.get(), 
				FormatUtils.formatNumber(rowCount.get()));
		
		reportInfo(messages[4] + FormatUtils.formatDuration(endTime - startTime));
	}

	@Override
	public void onLog(final LogLevel level, final String message) {
		// Log lines from the search go to the tab's status log unchanged, at the given level.
		context.logStatus(level, message);
	}

	private void logFormatted(String pattern, Object ...objects) {
		reportInfo(String.format(pattern, objects));
	}

	private void reportInfo(String message) {
		context.logStatus(Severity.INFO, message);
	}

    @Override
    public ApiRequestContext getRequestContext() {
        // The tab's monitor serves as the request context for this search.
        return context.monitor;
    }

}
