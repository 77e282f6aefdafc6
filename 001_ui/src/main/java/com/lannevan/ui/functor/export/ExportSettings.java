/*
 * Holds the options for exporting a search tab to a spreadsheet: the POI spreadsheet format, text
 * wrapping, formula stripping, XML display preferences, the first row and row limit, column
 * auto-sizing and a frozen header row. The constructor either starts from defaults or copies every
 * option except the format from an earlier instance, and it passes the tab item, path and earlier
 * instance on to SearchTabContext.
 */
package com.lannevan.ui.functor.export;

import com.lannevan.core.api.preferences.XmlPreferences;
import com.lannevan.ui.functor.searchtail.TabItemFunctor;
import com.lannevan.ui.functor.model.SearchTabContext;

import java.nio.file.Path;

import org.apache.poi.ss.SpreadsheetVersion;

public class ExportSettings extends SearchTabContext {
    public static int instanceCount;

    private static final boolean VERBOSE = false;

    private final SpreadsheetVersion version;

    private static final String[] extensions = new String[] {"",""};

    private static final int DEFAULT_ROW_LIMIT = 10000;

    private boolean wrapText;
    private boolean stripFormulas;
    private XmlPreferences xmlPreferences;
    private int startRow = 1;
    private int rowLimit;
    private boolean autoSize = false;
    private boolean freezeHeader;

    /**
     * Without earlier settings, a new XmlPreferences with syntax highlighting off and a row limit
     * of 10000 are used, the boolean options stay false and startRow stays 1. With earlier
     * settings, the same XmlPreferences object is taken over, so a change made through one
     * instance's getXmlPreferences() shows in the other.
     */
    public ExportSettings(final TabItemFunctor tabItem, final SpreadsheetVersion version, final Path path, final ExportSettings settings) {
        super(tabItem, path, settings);

        this.version = version;

        if (settings == null) {
            xmlPreferences = new XmlPreferences();
            xmlPreferences.setHighlightXmlSyntax(false);
            rowLimit = DEFAULT_ROW_LIMIT;
        }
        else {
            wrapText = settings.wrapText;
            stripFormulas = settings.stripFormulas;
            xmlPreferences = settings.xmlPreferences;
            startRow = settings.startRow;
            rowLimit = settings.rowLimit;
            autoSize = settings.autoSize;
            freezeHeader = settings.freezeHeader;
        }
    }

    public SpreadsheetVersion getVersion() {
        return version;
    }
    /**
     * The limit comes from POI's SpreadsheetVersion, so it follows the format chosen at
     * construction.
     */
    public int getMaxTextLength() {
        return version.getMaxTextLength();
    }

    /**
     * EXCEL2007 picks the first extensions entry and any other version picks the second.
     */
    public String getExtension() {
        return version == SpreadsheetVersion.EXCEL2007 ? extensions[0] : extensions[1];
    }

    public boolean isWrapText() {
        return wrapText;
    }
    public void setWrapText(final boolean wrapText) {
        this.wrapText = wrapText;
    }

    public XmlPreferences getXmlPreferences() {
        return xmlPreferences;
    }

    public boolean isStripFormulas() {
        return stripFormulas;
    }
    public void setStripFormulas(final boolean value) {
        stripFormulas = value;
    }

    public int getStartRow() {
        return startRow;
    }
    public void setStartRow(final int startRow) {
        this.startRow = startRow;
    }

    public int getRowLimit() {
        return rowLimit;
    }
    public void setRowLimit(final int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public boolean isFreezeHeader() {
        return freezeHeader;
    }
    public void setFreezeHeader(final boolean freezeHeader) {
        this.freezeHeader = freezeHeader;
    }
}
