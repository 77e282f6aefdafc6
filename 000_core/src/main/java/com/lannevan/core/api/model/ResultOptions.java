/*
 * Holds the result view options as a JAXB bean that reads and writes its fields directly. A fresh
 * instance, or a read whose XML lacks an element, keeps the initial values below. The setters
 * store any value without checking it.
 */
package com.lannevan.core.api.model;

import com.lannevan.core.api.preferences.XmlPreferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** Options of the result views; the size limits are in megabytes. */
@XmlAccessorType(XmlAccessType.FIELD)
public class ResultOptions {

    /**
     * Date-time pattern: year-month-day, then 24-hour time with milliseconds.
     */
    private String defaultDateTimeOutputFormat = "yyyy-MM-dd HH:mm:ss.SSS";
    private boolean highlightLogLevels = true;
    private boolean filterOutResults;
    private boolean storeDataInDb;
    private boolean wrap;
    /**
     * Megabytes, per the class comment: 1024 here is 1 GB, and windowSizeLimit's 256 is a quarter
     * of that.
     */
    private int dbTableSizeLimit = 1024;
    private int windowSizeLimit = 256;
    /**
     * tableFont and tableColor stay null until set, so callers must handle null.
     */
    private String tableFont;
    private String tableColor;
    /**
     * Has no setter: callers edit this nested object through the getter, and the change is written
     * with the rest of the options.
     */
    private XmlPreferences xmlPreferences = new XmlPreferences();

    public String getDefaultDateTimeOutputFormat() {
        return defaultDateTimeOutputFormat;
    }

    public void setDefaultDateTimeOutputFormat(String defaultDateTimeOutputFormat) {
        this.defaultDateTimeOutputFormat = defaultDateTimeOutputFormat;
    }

    public boolean getHighlightLogLevels() {
        return highlightLogLevels;
    }

    public void setHighlightLogLevels(boolean highlightLogLevels) {
        this.highlightLogLevels = highlightLogLevels;
    }

    public boolean getFilterOutResults() {
        return filterOutResults;
    }

    public void setFilterOutResults(boolean filterOutResults) {
        this.filterOutResults = filterOutResults;
    }

    public boolean getStoreDataInDb() {
        return storeDataInDb;
    }

    public void setStoreDataInDb(boolean storeDataInDb) {
        this.storeDataInDb = storeDataInDb;
    }

    public boolean getWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public int getDbTableSizeLimit() {
        return dbTableSizeLimit;
    }

    public void setDbTableSizeLimit(int dbTableSizeLimit) {
        this.dbTableSizeLimit = dbTableSizeLimit;
    }

    public int getWindowSizeLimit() {
        return windowSizeLimit;
    }

    public void setWindowSizeLimit(int windowSizeLimit) {
        this.windowSizeLimit = windowSizeLimit;
    }

    public String getTableFont() {
        return tableFont;
    }

    public void setTableFont(String tableFont) {
        this.tableFont = tableFont;
    }

    public String getTableColor() {
        return tableColor;
    }

    public void setTableColor(String tableColor) {
        this.tableColor = tableColor;
    }

    public XmlPreferences getXmlPreferences() {
        return xmlPreferences;
    }
}
