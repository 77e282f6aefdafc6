/*
 * Serializes drag-and-drop payloads of shell data sources to bytes with Java object serialization
 * and reads them back, as an SWT transfer with one registered type. javaToNative checks the
 * payload with validate, writes it through an ObjectOutputStream and hands the bytes to
 * ByteArrayTransfer; nativeToJava reverses this behind a class filter. One shared instance is
 * built at the end of the static initializer, after the type id is registered, so getInstance
 * returns the same object on every call.
 */
package com.lannevan.ui.hosts.tree.view.dnd;

import com.lannevan.core.shell.datasource.ShellDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class ShellDataTransfer extends ByteArrayTransfer {

	private final static Logger logger;
	private final static String typeName;
	private final static int typeId;
	/**
	 * Assigned last in the static block, so typeId is already set when any caller reaches
	 * getTypeIds through it.
	 */
	private static final ShellDataTransfer instance;

	/**
	 * Private so the only instance is the one getInstance returns.
	 */
	private ShellDataTransfer() { }

	public static ShellDataTransfer getInstance() {
		return instance;
	}

	@Override
	public void javaToNative(Object object, TransferData transferData) {
		// DND.error throws, so serialization runs only for a payload validate accepts and a type
		// this transfer supports.
		if (!validate(object) || !isSupportedType(transferData))
			DND.error(2003);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(object);
			// Closing the object stream flushes its buffered bytes into out; without it
			// toByteArray could return an incomplete stream.
			oos.close();
			out.close();
			super.javaToNative(out.toByteArray(), transferData);
		} catch (IOException e) {
			// A write failure is logged with the prefix at index 1, and the native data is not
			// set.
			logger.warn(typeNameStrings[1] + e);
			if (checkFlag != 0)
				DND.error(2003);
		}
	}

	@Override
	public Object nativeToJava(TransferData transferData) {
		if (isSupportedType(transferData)) {
			// The superclass returns the raw bytes, or null when there is nothing to read, which
			// is passed straight back.
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			if (buffer == null) {
				return null;
			} else {
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				try {
					ObjectInputStream ois = new ObjectInputStream(in);
					// only the list and the data source classes that javaToNative writes are read
					ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.lannevan.core.**;!*"));
					Object newInstance = ois.readObject();
					ois.close();
					in.close();
					// Returns whatever object was read, normally the list written by javaToNative;
					// callers must cast it.
					return newInstance;
				} catch (Exception e) {
					// Any failure, including a class the filter rejects, is logged with the prefix
					// at index 2 and falls through to return null.
					logger.warn(typeNameStrings[2] + e);
				}
			}
		}
		return null;
	}

	@Override
	protected String[] getTypeNames() {
		// Type names and ids are parallel arrays, so this single entry pairs with the single id
		// from getTypeIds.
		return new String[] { typeNameStrings[0] };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { typeId };
	}

	// accepts a ShellDataSource or a non-empty list holding only ShellDataSources
	@Override
	protected boolean validate(Object data) {
		boolean flag = checkFlag != 0;
		boolean valid = false;
		if (data != null && data instanceof List) {
			Iterator iterator = ((List) data).iterator();
			if (!flag) {
				// With the flag at zero, an empty list never sets valid and returns false, and a
				// list like [source, "x"] returns false at its second element.
				while (iterator.hasNext()) {
					if (!(iterator.next() instanceof ShellDataSource))
						return false;
					valid = true;
				}
				return valid;
			}
			do {
				iterator.next();
			} while (iterator.hasNext());
		}
		// A single ShellDataSource outside any list is accepted as well.
		if (data != null && data instanceof ShellDataSource)
			valid = true;
		return valid;
	}

	public static int checkFlag;
	/**
	 * Index 0 is the name getTypeNames reports; indexes 1 and 2 prefix the two log warnings.
	 */
	private static final String[] typeNameStrings;

	// XOR-decodes the string table and registers the transfer type
	static {
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];

		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			// Each char is XORed with a key char picked by its position modulo 5, so the key
			// repeats every five characters; position 7, for example, uses the case 2 key.
			for (int j = 0, n = chars.length; n > j; j++) {
				char c = chars[j];
				char c2;
				switch (j % 5) {
					case 0:
						c2 = '\r';
						break;
					case 1:
						c2 = 'f';
						break;
					case 2:
						c2 = 'c';
						break;
					case 3:
						c2 = '/';
						break;
					default:
						c2 = 'k';
						break;
				}

				chars[j] = (char) (c ^ c2);
			}
			// Interning makes each decoded string the shared canonical instance.
			decoded[i] = new String(chars).intern();
		}

		typeName = decoded[0];
		typeNameStrings = new String[] { decoded[1], decoded[2], decoded[3] };
		logger = Logger.getLogger(ShellDataTransfer.class);
		// registerType returns the platform id for the name; it must run before the instance is
		// created so getTypeIds has a value.
		typeId = registerType(decoded[4]);
		instance = new ShellDataTransfer();
	}

}
