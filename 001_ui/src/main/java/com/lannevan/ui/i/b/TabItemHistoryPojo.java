/*
 * JAXB form of the history tab inside a saved desktop, stored as three attributes on a tabHistory
 * element. toModel rebuilds a TabItemHistoryModel from those attributes and mirrors
 * TabItemHistoryModel.toPojo3, so id, name and order round-trip unchanged.
 */
package com.lannevan.ui.i.b;

import com.lannevan.ui.debug.TabItemPojo;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The history tab as saved in a desktop. The runs themselves stay in the history file.
 */
@XmlRootElement(name = "tabHistory")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemHistoryPojo implements TabItemPojo {
    /**
     * Every new instance gets a random UUID, which setId or the id attribute of a loaded file then
     * replaces.
     */
    @XmlAttribute(name = "id")
    private String id = UUID.randomUUID().toString();
    /**
     * Defaults to the model's DEFAULT_NAME, "History", when the attribute is absent.
     */
    @XmlAttribute(name = "name")
    private String name = TabItemHistoryModel.DEFAULT_NAME;
    /**
     * Defaults to 0 when the attribute is absent.
     */
    @XmlAttribute(name = "order")
    private Integer order = 0;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public TabItemHistoryModel toModel() {
        // The new model starts with an empty HistoryModel of its own.
        TabItemHistoryModel model = new TabItemHistoryModel();
        model.setId(id);
        model.setName(name);
        model.setOrder(order);
        return model;
    }
}
