/*
 * Carries a single type attribute, read and written as an XML attribute through JAXB field access.
 * Equality and hashing both depend only on that string, and a null type is allowed.
 */
package com.lannevan.ui.functor.searchtail;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "type")
@XmlAccessorType(XmlAccessType.FIELD)
public class SearchTailButtonPojo {

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final SearchTailButtonPojo that = (SearchTailButtonPojo) o;
		return StringUtils.equals(type, that.type);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null type adds 0, so every instance with a null type hashes to 31 * 1 + 0 = 31.
		result = prime * result + (type == null ? 0 : type.hashCode());
		return result;
	}

	@XmlAttribute(name = "type")
	private String type = defaultType;
	private static final String defaultType = decode("");

	// Reverses the XOR masking applied to string constants.
	private static String decode(String encoded) {
		// Each character is XORed with a mask chosen by its position modulo 5, so the masks repeat
		// every five characters. The result is interned, so equal constants share one String
		// instance.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 23;
				break;
			case 1:
				mask = 3;
				break;
			case 2:
				mask = 108;
				break;
			case 3:
				mask = 16;
				break;
			default:
				mask = 5;
				break;
			}
			chars[i] ^= mask;
			i++;
		}
		return new String(chars).intern();
	}
}
