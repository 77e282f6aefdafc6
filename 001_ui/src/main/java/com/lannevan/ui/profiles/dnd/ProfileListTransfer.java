/*
 * SWT transfer type that carries a list of DataPath objects, or a single one, as Java-serialized
 * bytes. The static block builds the names and log messages through decode, then registers the
 * type, then creates the singleton, so typeId exists before getTypeIds can be called. javaToNative
 * validates the object and serializes it. nativeToJava deserializes through a stream that accepts
 * only classes passing checkTransferClass.
 */
package com.lannevan.ui.profiles.dnd;

import com.lannevan.core.api.data.DataPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class ProfileListTransfer extends ByteArrayTransfer
{
	private static final Logger logger;

	private static final String transferName;
	
	private static final int typeId;

	private static final ProfileListTransfer instance;

	private static final String[] messages;

	static
	{
		transferName = decode("");
		messages = new String[] {
			decode(""), decode(""), decode("")
		};
		logger = Logger.getLogger(ProfileListTransfer.class);
		typeId = registerType(decode(""));
		instance = new ProfileListTransfer();
	}

  private ProfileListTransfer()
  {}

	public static ProfileListTransfer getInstance()
	{
		return instance;
	}

	// strings are kept XOR-masked with a five-value rolling key
	private static String decode(String masked)
	{
		// Each character is XORed with the key picked by its index mod 5, so index 7 uses the key
		// for position 2. Because XOR is its own inverse, decoding a result again returns the
		// input.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 7;
					break;
				case 1:
					key = 26;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void javaToNative(Object obj, TransferData transferData)
	{
		try
		{
			// DND.error throws an SWTException, so invalid data or an unsupported type stops here
			// before anything is serialized.
			if (!validate(obj) || !isSupportedType(transferData))
				DND.error(DND.ERROR_INVALID_DATA); 
			
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			ObjectOutputStream objInStream = new ObjectOutputStream(outStream);
			objInStream.writeObject(obj);
			// The object stream is closed before toByteArray so that its buffered bytes reach
			// outStream first.
			objInStream.close();
			outStream.close();
			super.javaToNative(outStream.toByteArray(), transferData);
		}
		catch (IOException ex)
		{
			logger.warn(messages[1] + ex);
			// A serialization failure is always logged. It becomes an invalid-data error only when
			// the base listener's disabled flag is set.
			if (AbstractFileDropListener.disabled)
				DND.error(DND.ERROR_INVALID_DATA);
		}
	}

	@Override
	public Object nativeToJava(TransferData transferData)
	{
		if (isSupportedType(transferData))
		{
			byte[] buffer=(byte[])super.nativeToJava(transferData); 
	 		if (buffer == null) 
	 			return null;
	 			
			try
			{
				ByteArrayInputStream inStream = new ByteArrayInputStream(buffer);
				ObjectInputStream objOutStream = new ObjectInputStream(inStream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						// Each class the stream resolves goes through checkTransferClass. A
						// rejected class throws, and the catch below logs it, so null is returned.
						return checkTransferClass(super.resolveClass(desc));
					}
				};
				Object obj = objOutStream.readObject();
				objOutStream.close();
				inStream.close();
				return obj;
			}
			catch (Exception ex)
			{
				logger.warn(messages[2] + ex);
			}
		}
    return null;
	}

	private static Class<?> checkTransferClass(Class<?> type) throws InvalidClassException
	{
		Class<?> component = type;
		// Array types are unwrapped to their element type, so String[][] is judged as String and
		// int[] as a primitive.
		while (component.isArray())
			component = component.getComponentType();
		String name = component.getName();
		if (component.isPrimitive() || name.startsWith("java.") || name.startsWith("com.lannevan."))
			return type;
		throw new InvalidClassException(name);
	}

	protected String[] getTypeNames()
	{
		return new String[] {
			messages[0]
		};
	}

	protected int[] getTypeIds()
	{
		return new int[] {
			typeId
		};
	}

	protected boolean validate(Object obj)
	{
		boolean valid = false;

		// A list is valid only when it is non-empty and every element is a DataPath. An empty list
		// leaves valid false, and the first element of any other type returns false at once.
		if (obj != null && obj instanceof List<?>)
		{
			for (Iterator<?> i = ((List<?>) obj).iterator(); i.hasNext();)
				if (i.next() instanceof DataPath)
					valid = true;
				else
					return false;
			return valid;
		}

		if (obj != null && obj instanceof DataPath)
			valid = true;

		return valid;
	}
}
