package com.lannevan.ui.hosts.naming;

import com.google.common.base.Preconditions;
import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class HostNameUtils {

	// [0]: pattern splitting a name from its numeric counter, [1]: suffix appended otherwise
	private static final String[] STRINGS = { decode(""), decode("") };

	private HostNameUtils() {
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 116;
				break;
			case 3:
				key = 20;
				break;
			default:
				key = 61;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static boolean isDescriptionUsed(DataSourceRegistry model, String candidate) {
		return model.getDataSources().stream()
			.anyMatch(h -> candidate.equals(h.getDescription()));
	}

	public static String nextUniqueName(DataSourceRegistry model, String base) {
		Preconditions.checkNotNull(base);

		Pattern pattern = Pattern.compile(STRINGS[0]);
		boolean checkCandidate = true;
		String candidate = base;
		while (true) {
			if (checkCandidate) {
				if (!isDescriptionUsed(model, candidate)) {
					return candidate;
				}

				checkCandidate = false;
				continue;
			}

			Matcher matcher = pattern.matcher(candidate);
			if (matcher.matches()) {
				String prefix = matcher.group(1);
				long next = Long.parseLong(matcher.group(2)) + 1;

				candidate = prefix + "" + next + "";
				checkCandidate = true;
			} else {
				candidate = base + STRINGS[1];
				checkCandidate = true;
			}
		}
	}

	/** The host name as typed, without surrounding blanks. */
	public static String normalize(String hostName) {
		return StringUtils.trimToEmpty(hostName);
	}

	/** Whether the text is an IP address or a valid host name (letters, digits and hyphens in dotted labels). */
	public static boolean isValid(String hostName) {
		return InetAddresses.isInetAddress(hostName) || InternetDomainName.isValid(hostName);
	}
}
