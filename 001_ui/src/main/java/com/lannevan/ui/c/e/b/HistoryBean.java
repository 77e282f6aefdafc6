/*
 * A JAXB-mapped history entry, written as an entry element. It holds the remembered text as a
 * child element and the type name as an attribute.
 */
package com.lannevan.ui.c.e.b;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entry")
@XmlAccessorType(XmlAccessType.FIELD)
public class HistoryBean {

    @XmlElement
    private String text;

    /** Name of the {@code HistoryType} the text belongs to. */
    @XmlAttribute
    private String type;

    /**
     * The no-argument constructor lets JAXB create instances when it reads entries.
     */
    HistoryBean() {
    }

    public HistoryBean(String text, String type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }
}
