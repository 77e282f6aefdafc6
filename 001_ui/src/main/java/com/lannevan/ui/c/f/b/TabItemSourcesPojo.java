/*
 * Holds the id, name and display order of a Sources tab as a JAXB-mapped object, with the three
 * fields written as attributes of a tabSources element through field access. toModel copies these
 * values into a new TabItemSourcesModel, the reverse of that model's toPojo3. Equality and hashing
 * use all three fields and allow nulls.
 */
package com.lannevan.ui.c.f.b;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

import com.lannevan.ui.debug.TabItemPojo;

@XmlRootElement(name = "tabSources")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemSourcesPojo implements TabItemPojo {

	private static final String defaultName;

	static {
		defaultName = decode("");
	}

	/**
	 * Each new instance gets a random UUID string until setId or unmarshalling replaces it.
	 */
	@XmlAttribute(name = "id")
	private String id = UUID.randomUUID().toString();

	@XmlAttribute(name = "name")
	private String name = defaultName;

	@XmlAttribute(name = "order")
	private Integer order = 0;

	/**
	 * Decodes a string constant (character-wise XOR).
	 *
	 * @param encoded The encoded string.
	 *
	 * @return The decoded, interned string.
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			final int key;
			// The key cycles every five characters by position; for example index 7 gives 7 % 5 =
			// 2, so key 3.
			switch (index % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 81;
				break;
			default:
				key = 54;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void setId(final String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public Integer getOrder() {
		return this.order;
	}

	@Override
	public void setOrder(final Integer order) {
		this.order = order;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || this.getClass() != obj.getClass()) {
			return false;
		} else {
			// Compare based on all properties.
			final TabItemSourcesPojo sourcesItem = (TabItemSourcesPojo) obj;
			// Order is compared by value with a null check because boxed Integers are not always
			// the same object; StringUtils.equals treats two nulls as equal.
			return StringUtils.equals(this.id, sourcesItem.id) && StringUtils.equals(this.name, sourcesItem.name)
					&& (this.order == null ? sourcesItem.order == null : this.order.equals(sourcesItem.order));
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.id == null ? 0 : this.id.hashCode());
		result = prime * result + (this.name == null ? 0 : this.name.hashCode());
		result = prime * result + (this.order == null ? 0 : this.order.hashCode());

		return result;
	}

	@Override
	public TabItemSourcesModel toModel() {
		// The no-argument constructor creates a fresh ProfilesModel tied to the application
		// ConfigurationController, so each converted item has its own profiles model.
		final TabItemSourcesModel item = new TabItemSourcesModel();
		item.setId(this.getId());
		item.setName(this.getName());
		item.setOrder(this.getOrder());

		return item;
	}
}
