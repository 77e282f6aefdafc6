/*
 * Maps a few recognised names to one of two strings each, chosen by the customEpics flag. A static
 * initializer fills the thirteen-entry names table once, when the class loads. resolveName
 * compares its argument with entries 6, 7, 8 and 10 and delegates each match to a private chooser.
 * Each chooser returns one of two further entries. A null name resolves like entry 7. Any
 * unmatched name raises UnsupportedOperationException, whose message starts with entry 9.
 */
package com.lannevan.ui.table.db;

class ValueNames {
	/**
	 * Entries 6, 7, 8 and 10 are accepted inputs, entry 9 is an error-message prefix, and the
	 * remaining eight are outputs paired by the flag.
	 */
	private final static String[] names;

	static {
		String[] result = new String[13];
		String[] target = result;
		int slot = 0;
		String encoded = "";
		// The default case writes slot 0. Cases 0 through 10 each write the slot set by the
		// previous pass and point to the next one. Case 11 writes slot 12 and publishes names.
		int step = -1;
		decode:
		while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] source = chars;
			int phase;
			if (length == 1) {
				phase = 0;
			}
			else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] buffer = source;
					int index = pos;
					while (true) {
						char c = buffer[index];
						int key;
						// The key repeats every five positions, with five values of its own.
						switch (pos % 5) {
							case 0:
								key = 6;
								break;
							case 1:
								key = 79;
								break;
							case 2:
								key = 29;
								break;
							case 3:
								key = 97;
								break;
							default:
								key = 70;
								break;
						}
						buffer[index] = (char) (c ^ key);
						pos++;
						if (end != 0) {
							break;
						}
						buffer = source;
						index = end;
					}
					phase = 1;
					continue;
				}
				if (end <= pos) {
					String value = new String(source).intern();
					switch (current) {
						case 0:
							target[slot] = value;
							target = result;
							slot = 2;
							encoded = "";
							step = 1;
							continue decode;
						case 1:
							target[slot] = value;
							target = result;
							slot = 3;
							encoded = "";
							step = 2;
							continue decode;
						case 2:
							target[slot] = value;
							target = result;
							slot = 4;
							encoded = "";
							step = 3;
							continue decode;
						case 3:
							target[slot] = value;
							target = result;
							slot = 5;
							encoded = "";
							step = 4;
							continue decode;
						case 4:
							target[slot] = value;
							target = result;
							slot = 6;
							encoded = "";
							step = 5;
							continue decode;
						case 5:
							target[slot] = value;
							target = result;
							slot = 7;
							encoded = "";
							step = 6;
							continue decode;
						case 6:
							target[slot] = value;
							target = result;
							slot = 8;
							encoded = "";
							step = 7;
							continue decode;
						case 7:
							target[slot] = value;
							target = result;
							slot = 9;
							encoded = "";
							step = 8;
							continue decode;
						case 8:
							target[slot] = value;
							target = result;
							slot = 10;
							encoded = "";
							step = 9;
							continue decode;
						case 9:
							target[slot] = value;
							target = result;
							slot = 11;
							encoded = "";
							step = 10;
							continue decode;
						case 10:
							target[slot] = value;
							target = result;
							slot = 12;
							encoded = "";
							step = 11;
							continue decode;
						case 11:
							target[slot] = value;
							names = result;
							break decode;
						default:
							target[slot] = value;
							target = result;
							slot = 1;
							encoded = "";
							step = 0;
							continue decode;
					}
				}
				phase = 0;
			}
		}
	}

	static String resolveName(String name, boolean customEpics) {
		// null is handled before any comparison and resolves exactly as a match on entry 7 does.
		if (name == null) return getFirstParent(customEpics);
		// equals is called on the table entry, not on the argument; if two entries were equal, the
		// earlier test would win.
		if (names[8].equals(name)) return getMoSCoW(customEpics);
		if (names[7].equals(name)) return getFirstParent(customEpics);
		if (names[10].equals(name)) return getInitiative(customEpics);
		if (names[6].equals(name)) return getEpic(customEpics);
		// E.g. an unmatched name X gives the message entry 9 followed directly by X, with no
		// separator added.
		throw new UnsupportedOperationException(new StringBuilder(names[9]).append(name).toString());
	}

	/**
	 * true selects entry 12 and false entry 11; the choosers do not pair entries in index order.
	 */
	private static String getMoSCoW(boolean customEpics) {
		return customEpics ? names[12] : names[11];
	}

	private static String getInitiative(boolean customEpics) {
		if (customEpics) {
			return names[0];
		}
		else {
			return names[1];
		}
	}

	/**
	 * true selects entry 5 and false entry 4, the reverse of the index order used by
	 * getInitiative.
	 */
	private static String getEpic(boolean customEpics) {
		if (customEpics) {
			return names[5];
		}
		else {
			return names[4];
		}
	}

	/**
	 * Shared by null input and entry 7: true selects entry 2, false entry 3.
	 */
	private static String getFirstParent(boolean customEpics) {
		if (customEpics) {
			return names[2];
		}
		else {
			return names[3];
		}
	}

	private ValueNames() { }
}
