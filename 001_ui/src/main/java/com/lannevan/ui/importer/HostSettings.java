/*
 * Holds the connection fields read for one imported host and turns them into a ShellDataSource.
 * Fields start as empty strings with port 22, so an entry that never sets a value still yields
 * non-null strings. toDataSource picks key or password authentication from the key path, and
 * toString builds a labelled summary from the texts array, which the static block fills once when
 * the class loads.
 */
package com.lannevan.ui.importer;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

import org.apache.commons.lang3.StringUtils;

public class HostSettings {

	private String description = "";
	private String host = "";
	private String username = "";
	private String keyPath = "";
	private int port = 22;
	
	/**
	 * A key path of only spaces counts here as present, while toDataSource tests it with
	 * isNotBlank. For a keyPath of two spaces, hasKeyPath is true and usesPassword is false, yet
	 * toDataSource builds a PasswordAuthenticator.
	 */
	public boolean hasKeyPath() {
		return keyPath != null && keyPath.length() > 0;
	}
	
	public boolean usesPassword() {
		return !hasKeyPath();
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getKeyPath() {
		return keyPath;
	}

	public void setKeyPath(String keyPath) {
		this.keyPath = keyPath;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public ShellDataSource toDataSource() {
		String host = getHost();
		int port = getPort();
		String username = getUsername();
		String keyPath = getKeyPath();
		String description = getDescription();
		// Both authenticators get the username plus an empty string as their last argument, and
		// the description is copied onto the result after the factory builds it.
		Authenticator authenticator = StringUtils.isNotBlank(keyPath) ?
			new KeyAuthenticator(username, keyPath, "")
			: new PasswordAuthenticator(username, "");
		ShellDataSource result = ShellDataSourceFactory.create(host, port, authenticator);
		result.setDescription(description);
		return result;
	}
	
	@Override
	public String toString() {
		// Label texts are interleaved with the field values in the order description, host,
		// username, key path, port, so texts[4] comes before texts[2] and texts[3].
		return new StringBuilder(texts[0])
			.append(description)
			.append(texts[1])
			.append(host)
			.append(texts[4])
			.append(username)
			.append(texts[2])
			.append(keyPath)
			.append(texts[3])
			.append(port)
			.append("").toString();
		
	}
	
	private static final String[] texts;

	// Decodes the XOR-masked label texts.
	static {
		// Each outer pass turns `encoded` into a char array, alternates between checking whether
		// the position has reached the length and XOR-ing one character with a key chosen by
		// position modulo 5, then interns the result. The step sequence -1, 0, 1, 2, 3 stores
		// values at indices 0 through 4, and the last step publishes the array as texts.
		String[] decoded = new String[5];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int step = -1;
		outer: while (true) {
			int currentStep = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int slot = position;
					while (true) {
						char ch = work[slot];
						int key;
						switch (position % 5) {
							case 0:
								key = 36;
								break;
							case 1:
								key = 73;
								break;
							case 2:
								key = 42;
								break;
							case 3:
								key = 57;
								break;
							default:
								key = 88;
								break;
						}
						work[slot] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						slot = limit;
					}
					state = 1;
					continue;
				}
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (currentStep) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "";
							step = 1;
							continue outer;
						case 1:
							target[index] = value;
							target = decoded;
							index = 3;
							encoded = "";
							step = 2;
							continue outer;
						case 2:
							target[index] = value;
							target = decoded;
							index = 4;
							encoded = "";
							step = 3;
							continue outer;
						case 3:
							target[index] = value;
							texts = decoded;
							break outer;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}

}
