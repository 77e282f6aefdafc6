/*
 * Reads PuTTY sessions from the text that reg query prints for the registry key and its subkeys,
 * turning each session key into a HostSettings. readEntries walks the output line by line: a key
 * line starts a new host, and the value lines that follow fill it in. A host is kept only if its
 * session is SSH and its host name is non-empty. Values before the first key line are ignored.
 */
package com.lannevan.ui.importer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The sessions saved by PuTTY on Windows, read from the output of {@code reg query} over its registry key.
 */
public class WindowsHostEntrySource implements HostEntrySource {

	/**
	 * The /s switch makes reg list every subkey with its values, so all sessions come back in one
	 * run.
	 */
	static final String COMMAND = "reg query HKCU\\Software\\SimonTatham\\PuTTY\\Sessions /s";

	/** A value line of reg: name, type and the value (which may be empty). */
	private static final Pattern VALUE = Pattern.compile("^\\s+(\\S+)\\s+REG_\\w+\\s*(.*)$");

	private final CommandRunner runner;

	public WindowsHostEntrySource() {
		this(new CommandRunner());
	}

	WindowsHostEntrySource(CommandRunner runner) {
		this.runner = runner;
	}

	@Override
	public String getSourceName() {
		return "PuTTY";
	}

	@Override
	public List<HostSettings> readEntries() {
		List<HostSettings> hosts = new ArrayList<>();
		HostSettings host = null;
		boolean ssh = true;
		// Splitting on an optional \r handles the Windows CRLF line endings that reg prints.
		for (String line : runner.runCommand(COMMAND).split("\\r?\\n")) {
			// The pending host is stored before it is replaced. The protocol flag resets to SSH,
			// which is also what a session with no Protocol value keeps.
			if (line.startsWith("HKEY_")) {
				addSshHost(hosts, host, ssh);
				host = new HostSettings();
				// The session name is the last key segment, unescaped, for example "my%20server"
				// becomes "my server".
				host.setDescription(unescape(StringUtils.substringAfterLast(line.trim(), "\\")));
				ssh = true;
				continue;
			}
			Matcher value = VALUE.matcher(line);
			if (host == null || !value.matches()) {
				continue;
			}
			String data = value.group(2).trim();
			switch (value.group(1)) {
			case "HostName":
				// The split is at the last "@", for example "root@db1" gives user root and host
				// db1. A UserName line that comes later and is non-empty overrides this user.
				if (data.contains("@")) {
					host.setUsername(StringUtils.substringBeforeLast(data, "@"));
					data = StringUtils.substringAfterLast(data, "@");
				}
				host.setHost(data);
				break;
			case "UserName":
				if (!data.isEmpty()) {
					host.setUsername(data);
				}
				break;
			case "PortNumber":
				// Integer.decode accepts the hexadecimal form reg prints for DWORD values, for
				// example "0x16" gives 22. Non-numeric text throws and ends the whole read.
				host.setPort(Integer.decode(data));
				break;
			case "PublicKeyFile":
				host.setKeyPath(data);
				break;
			case "Protocol":
				ssh = data.equalsIgnoreCase("ssh");
				break;
			default:
				break;
			}
		}
		// Stores the last session, which no following key line flushes.
		addSshHost(hosts, host, ssh);
		return hosts;
	}

	private static void addSshHost(List<HostSettings> hosts, HostSettings host, boolean ssh) {
		if (host != null && ssh && !host.getHost().isEmpty()) {
			hosts.add(host);
		}
	}

	/** PuTTY keeps a session name with %XX escapes in its key. */
	static String unescape(String name) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			// A "%" needs two characters after it to count as an escape. For example "a%2Fb" gives
			// "a/b", while "50%" and "%zz" are copied as they stand.
			String hex = name.charAt(i) == '%' && i + 2 < name.length() ? name.substring(i + 1, i + 3) : "";
			if (hex.matches("[0-9A-Fa-f]{2}")) {
				result.append((char) Integer.parseInt(hex, 16));
				i += 2;
			} else {
				result.append(name.charAt(i));
			}
		}
		return result.toString();
	}
}
