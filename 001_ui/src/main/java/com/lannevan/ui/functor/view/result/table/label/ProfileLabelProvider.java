/*
 * Labels DataProfile elements in a JFace viewer as the profile's name, then a fixed text part,
 * then its data path count as text. Any other element gets a fixed fallback label. Both fixed
 * parts are computed once when the class loads.
 */
package com.lannevan.ui.functor.view.result.table.label;

import com.lannevan.core.api.data.DataProfile;

import org.eclipse.jface.viewers.LabelProvider;

public class ProfileLabelProvider extends LabelProvider {

    private static final String[] labelParts = { decode(""), decode("") };
    
	@Override
	public String getText(final Object element) {
		if (element instanceof DataProfile) {
			final DataProfile profile = (DataProfile) element;
			final StringBuffer text = new StringBuffer();
			text.append(profile.getName());
			text.append(labelParts[0]);
			text.append(profile.getDataPathCountAsString());
			text.append("");
			return (text.toString());
		} else {
			return labelParts[1];
		}
	} // getText(Object)

	// Reverses the XOR encoding of a string constant.
	private static String decode(final String value) {
		final char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 118;
				break;
			case 2:
				key = 126;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 45;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
		
}
