/*
 * XML display options, read and written by field. By default highlighting and pretty printing are
 * on with an indent of 2, and entity removal is off. The setters store values unchecked.
 */
package com.lannevan.core.api.preferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** Highlighting and pretty printing of XML content in results. */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlPreferences {

    private boolean highlightXmlSyntax = true;
    private boolean prettyPrintXml = true;
    /**
     * Not range-checked: any int, including zero or a negative number, is stored as given.
     */
    private int xmlIndentation = 2;
    private boolean removeXmlEntities;

    public boolean isHighlightXmlSyntax() {
        return highlightXmlSyntax;
    }

    public void setHighlightXmlSyntax(boolean highlightXmlSyntax) {
        this.highlightXmlSyntax = highlightXmlSyntax;
    }

    public boolean isPrettyPrintXml() {
        return prettyPrintXml;
    }

    public void setPrettyPrintXml(boolean prettyPrintXml) {
        this.prettyPrintXml = prettyPrintXml;
    }

    public int getXmlIndentation() {
        return xmlIndentation;
    }

    public void setXmlIndentation(int xmlIndentation) {
        this.xmlIndentation = xmlIndentation;
    }

    public boolean isRemoveXmlEntities() {
        return removeXmlEntities;
    }

    public void setRemoveXmlEntities(boolean removeXmlEntities) {
        this.removeXmlEntities = removeXmlEntities;
    }
}
