/*
 * Defines an SWT byte-array transfer type for dragging ItemModel objects between tab folders. The
 * static block resolves the type name and registers it with SWT once, when the class loads, then
 * creates the shared instance that getInstance returns. getTypeNames and getTypeIds report that
 * one name and id, so SWT can match a drag's data types against it. javaToNative only validates:
 * it raises an invalid-data DND error unless the object is an ItemModel and the transfer data is
 * of this type, and it writes no bytes.
 */
package com.lannevan.ui.tabdnd;

import com.lannevan.ui.debug.ItemModel;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class ConsoleTransfer extends ByteArrayTransfer {

	private static final String typeLabel;
	private static final int typeId;
	private static final ConsoleTransfer instance;
	private static final String typeName;

	static {
		typeName = decode("");
		typeLabel = decode("");
		// SWT returns an id for the registered name, and getTypeIds hands that id back.
		typeId = registerType(decode(""));
		instance = new ConsoleTransfer();
	}

	// XOR-decodes an obfuscated string literal; an empty string stays empty
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();

		int i = 0;
		while (i < chars.length) {
			int putChar;

			// The key repeats every five characters, and each character is XORed with the key for
			// its position modulo five; index 7 gives 7 % 5 = 2, so that character is XORed with
			// 32.
			switch (i % 5) {
				case 0:
					putChar = 77;
					break;
				case 1:
					putChar = 107;
					break;
				case 2:
					putChar = 32;
					break;
				case 3:
					putChar = 99;
					break;
				default:
					putChar = 107;
					break;
			}

			chars[i] = (char) (chars[i] ^ putChar);
			i++;
		}

		return new String(chars).intern();
	}

	public static ConsoleTransfer getInstance() {
		return instance;
	}

	@Override
	public void javaToNative(Object object, TransferData transferData) {
		if (!isValidConsole(object) || !isSupportedType(transferData)) {
			DND.error(DND.ERROR_INVALID_DATA);
		}
	}

	@Override
	public Object nativeToJava(TransferData transferData) {

		// Always yields null, and no bytes are read from the transfer data.
		return null;

	}

	@Override
	protected String[] getTypeNames() {
		return new String[]{typeName};
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{typeId};
	}

	boolean isValidConsole(Object object) {
		// instanceof already gives false for null, so the result depends only on the ItemModel
		// check.
		return object != null && object instanceof ItemModel;
	}

	@Override
	protected boolean validate(Object object) {
		return isValidConsole(object);
	}

}
