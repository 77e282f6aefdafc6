/*
 * Stores the status tab's id, name and order as XML attributes of a tabStatus element, bound
 * directly to the fields, and turns them back into a StatusTabModel. Equality and the hash both
 * use all three fields, so two saved tabs match only when id, name and order all agree.
 */
package com.lannevan.ui.status3;

import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.debug.TabItemPojo;

import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Saved form of the status tab in a desktop view.
 */
@XmlRootElement(name = "tabStatus")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemStatusPojo implements TabItemPojo {

	/**
	 * Each new object gets a random id; an id read from XML or set later replaces it.
	 */
	@XmlAttribute(name = "id")
	private String id = UUID.randomUUID().toString();

	@XmlAttribute(name = "name")
	private String name;

	/**
	 * Starts at zero; a null order read back becomes zero in toModel.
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
	public <T extends ItemModel> ItemModel toModel() {
		StatusTabModel model = new StatusTabModel();
		model.setId(id);
		// With a null name the new model keeps the name it set for itself.
		if (name != null) {
			model.setName(name);
		}
		model.setOrder(order == null ? 0 : order);
		return model;
	}

	/** Desktop views compare their tabs by value. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		TabItemStatusPojo other = (TabItemStatusPojo) obj;
		return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(order, other.order);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares.
		return Objects.hash(id, name, order);
	}
}
