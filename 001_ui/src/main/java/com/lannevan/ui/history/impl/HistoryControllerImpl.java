/*
 * Holds the single in-memory history of runs, caps it at MAX_ENTRIES and writes it to the XML
 * history file after every entry change. Mutating methods change the HistoryPojo, trim it after
 * additions, notify listeners through HistoryChangeListenersKeeper, then queue a save on a
 * one-thread executor. The file is read when the instance is first created and again on reload,
 * which swaps in a new object and fires a history-changed event.
 */
package com.lannevan.ui.history.impl;

import com.lannevan.Application2;
import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.charset.Encoding;
import com.lannevan.ui.labels.XmlMarshaller;
import com.lannevan.ui.observer.EntryCollection;
import com.lannevan.ui.i.b.HistoryEntryPojo;
import com.lannevan.ui.i.b.HistoryPojo;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.status2.StatusController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Manages the history of runs.
 */
public class HistoryControllerImpl implements EntryCollection<HistoryEntryPojo> {
    private static final Logger LOG = Logger.getLogger(HistoryControllerImpl.class);
    public static final int MAX_ENTRIES = 100;
    /**
     * One worker thread runs saves one at a time in the order scheduled, so an older write cannot
     * finish after a newer one.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final HistoryChangeListenersKeeper listeners;
    HistoryPojo history;
    
    /**
     * Returns the singleton instance.
     */
    public static HistoryControllerImpl getInstance() {
        return HistoryControllerHolder.INSTANCE;
    }
    
    /**
     * Runs once, when getInstance first initializes the holder class; the loaded version is
     * overwritten with the running release version.
     */
    private HistoryControllerImpl() {
        listeners = new HistoryChangeListenersKeeper();
        history = loadHistory();
        history.setVersion(Application2.getAppInfo().getReleaseVersion());
    }
    
    /**
     * Reload the history file from disk.
     */
    public void reload() {
        history = loadHistory();
        history.setVersion(Application2.getAppInfo().getReleaseVersion());
        listeners.fireHistoryChanged(history);
    }
    
    /**
     * Load the history file from xml. If nothing is found, create a new history.
     */
    private HistoryPojo loadHistory() {
        File historyFile = new File(AppPaths.INSTANCE.pathToHistoryFile());
        // A missing file, an IOException (recorded with StatusController) or a null unmarshal
        // result all fall back to an empty history.
        if (historyFile.exists()) {
            try {
                String xml = FileUtils.readFileToString(historyFile, Encoding.UTF8.toString());
                HistoryPojo object = XmlMarshaller.getInstance().fromXml(HistoryPojo.class, xml);
                if (object != null) {
                    // Caps a file that was saved with more than MAX_ENTRIES entries before it is
                    // used.
                    trimHistory(object);
                    return object;
                }
            }
            catch (IOException e) {
                StatusController.getInstance().recordException(e);
            }
        }
        return createEmptyHistory();
    }
    
    private HistoryPojo createEmptyHistory() {
        HistoryPojo object = new HistoryPojo();
        object.setVersion(Application2.getAppInfo().getReleaseVersion());
        return object;
    }
    
    public HistoryPojo getHistory() {
        return history;
    }
    

    
    
    /**
     * Builds an entry stamped with the current time, with reportPath as its name and searchString
     * as its type; addEntry then trims, notifies and saves.
     */
    public void recordRun(String profileId, String reportPath, String searchString, GroupingFilter groupFilter, List<String> tracksNames) {
        
        HistoryEntryPojo historyEntryPojo = new HistoryEntryPojo();
        historyEntryPojo.setGroupFilter(groupFilter);
        historyEntryPojo.setLastRun(new Date());
        historyEntryPojo.setName(reportPath);
        historyEntryPojo.setProfileName(profileId);
        historyEntryPojo.setType(searchString);
        historyEntryPojo.setCustomizedVisibleColumns(tracksNames);
        
        addEntry(historyEntryPojo);
        
    }
    
    @Override
    public void addEntry(HistoryEntryPojo newHistorEntryElement) {
        // Trimming before notifying means listeners see at most MAX_ENTRIES entries; only the new
        // entry is reported.
        history.addEntry(newHistorEntryElement);
        trimHistory(history);
        listeners.fireEntryAdded(newHistorEntryElement);
        scheduleSave();
    }
    
    @Override
    public void removeEntries(List<HistoryEntryPojo> list) {
        // removeAll matches by equals, and the whole given list, not just entries actually found,
        // is reported to listeners.
        history.getHistoryEntries().removeAll(list);
        listeners.fireEntriesRemoved(list);
        scheduleSave();
    }
    
    @Override
    public List<HistoryEntryPojo> getEntries() {
        // A copy, so callers can change the returned list without touching the stored history.
        return new ArrayList<HistoryEntryPojo>(history.getHistoryEntries());
    }
    
    @Override
    public void removeEntry(HistoryEntryPojo newHistorEntryElement) {
        ArrayList<HistoryEntryPojo> list = new ArrayList<HistoryEntryPojo>();
        list.add(newHistorEntryElement);
        // Delegating means listeners hear of a single removal through removeItems, not onRemoved.
        removeEntries(list);
    }
    
    @Override
    public void addEntries(List<HistoryEntryPojo> list) {
        for (HistoryEntryPojo historyEntryPojo : list) {
            history.addEntry(historyEntryPojo);
        }
        // Trimmed once after all additions, yet listeners receive the whole input list, including
        // any entries the trim dropped.
        trimHistory(history);
        listeners.fireEntriesAdded(list);
        scheduleSave();
    }
    
    /**
     * If the history is greater than our max, discard unneeded entries.
     */
    private synchronized void trimHistory(HistoryPojo history) {
        // Keeps the last MAX_ENTRIES in list order: with 103 entries, subList(3, 103) keeps
        // indices 3 to 102. The sublist is a view over the old list, so it is copied into a new
        // CopyOnWriteArrayList before being set.
        List<HistoryEntryPojo> historyEntries = history.getHistoryEntries();
        int size = historyEntries.size();
        if (size > MAX_ENTRIES) {
            LOG.debug(String.format(MESSAGES[0], size, MAX_ENTRIES));
            List<HistoryEntryPojo> newList = historyEntries.subList(size - MAX_ENTRIES, size);
            history.setHistoryEntries(new CopyOnWriteArrayList<HistoryEntryPojo>(newList));
        }
    }
    
    @Override
    public void clear2() {
        history.getHistoryEntries().clear();
        listeners.fireCleared();
        scheduleSave();
    }
    
    /** Starts the save process on a background thread. */
    private void scheduleSave() {
        executor.execute(new Runnable() {
            
            
            @Override
            public void run() {
                // Reads the controller's field when the task runs, so the save writes whichever
                // history object is current then.
                saveHistory(history);
            }
        });
    }
    
    private void saveHistory(HistoryPojo history2) {
        try {
            // Writes to the path loadHistory reads; an IOException is only logged as a warning,
            // never rethrown.
            String xml = XmlMarshaller.getInstance().toXml(HistoryPojo.class, history2);
            FileUtils.write(new File(AppPaths.INSTANCE.pathToHistoryFile()), xml, Encoding.UTF8.toString());
        }
        catch (IOException e) {
            LOG.warn(MESSAGES[1], e);
        }
    }
    
    public void addListener(HistoryListener listener) {
        
        listeners.addListener(listener);
        
    }
    
    public void removeListener(HistoryListener listener) {
        listeners.removeListener(listener);
    }
    
    private static class HistoryControllerHolder {
        /**
         * The holder idiom defers construction, and with it the file read, until getInstance first
         * touches this class; class initialization makes that happen once.
         */
        private static final HistoryControllerImpl INSTANCE = new HistoryControllerImpl();
    }
    
    
    
    
    /**
     * Index 0 is the trim debug format taking size and limit; index 1 is the failed-save warning.
     */
    private static final String[] MESSAGES = {
            decode(""),
            decode("")
    };
    
    /** Reverses the XOR masking of the stored strings. */
    private static String decode(String masked) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
