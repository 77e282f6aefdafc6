/*
 * Search preferences bound to XML by field access: JAXB reads and writes both fields directly, and
 * the defaults set here stay in place for elements missing from the stored XML.
 */
package com.lannevan.core.api.fetch.search;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** User preferences of the search engine. */
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchParameters {

    @XmlElement(name = "dateTimeFilterFormat")
    private String dateTimeFilterFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * False when the element is absent.
     */
    @XmlElement(name = "dateTimeFilterShownByDefault")
    private boolean dateTimeFilterShownByDefault;

    public String getDateTimeFilterFormat() {
        return dateTimeFilterFormat;
    }

    public boolean isDateTimeFilterShownByDefault() {
        return dateTimeFilterShownByDefault;
    }
}
