/*
 * Serializes a host manager tab's identity as a JAXB root element whose id, name and order are
 * bound straight from the fields as XML attributes. toModel and TabItemHostModel.toPojo3 convert
 * between this form and the live model, carrying only those three values.
 */
package com.lannevan.ui.c.d.c;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import com.lannevan.ui.debug.TabItemPojo;

import org.apache.commons.lang3.StringUtils;

/**
 * POJO for the host manager tab item
 */
@XmlRootElement(name = "tabHosts")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemHostManagerPojo implements TabItemPojo {
    private static final String defaultName;

    @XmlAttribute(name = "id")
    private String id;
    @XmlAttribute(name = "name")
    private String name;
    @XmlAttribute(name = "order")
    private Integer order;

    /**
     * JAXB needs this no-arg constructor; each new instance gets a random UUID id, the default
     * name and order 0, which unmarshalling then overwrites with any attributes present.
     */
    public TabItemHostManagerPojo() {
        id = UUID.randomUUID().toString();
        name = defaultName;
        order = 0;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Integer getOrder() {
        return order;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final TabItemHostManagerPojo that = (TabItemHostManagerPojo) o;

        if (!StringUtils.equals(id, that.id)) {
            return false;
        }
        if (!StringUtils.equals(name, that.name)) {
            return false;
        }
        // Null-safe order check: true when both orders are null or equal by Integer.equals.
        return !(order == null ? that.order != null : !order.equals(that.order));
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the 31-multiplier scheme, so equal pojos
        // hash alike; a null field contributes 0.
        int result = 1;
        result = 31 * result + ((id == null) ? 0 : id.hashCode());
        result = 31 * result + ((name == null) ? 0 : name.hashCode());
        result = 31 * result + ((order == null) ? 0 : order.hashCode());
        return result;
    }

    @Override
    public TabItemHostModel toModel() {
        // The model's hosts, groups, filter text and form model keep the state a new instance
        // starts with.
        final TabItemHostModel Model = new TabItemHostModel();
        Model.setId(this.getId());
        Model.setName(this.getName());
        Model.setOrder(this.getOrder());
        return Model;
    }

    static {
        defaultName = "";
    }
}
