/*
 * SWT transfer type that carries one SplitStrategy as Java-serialized bytes. Its static block
 * prepares the names and messages through decode, registers the type and creates the singleton.
 * javaToNative serializes only SplitStrategy objects and logs I/O failures. nativeToJava
 * deserializes through a stream limited by checkTransferClass, and returns null for an unsupported
 * type, a null buffer or any failure.
 */
package com.lannevan.ui.profiles.dnd;

import com.lannevan.core.api.split.SplitStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import org.apache.log4j.Logger;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class SplitStrategyTransfer extends ByteArrayTransfer
{
  private static final Logger logger;

  private static final String transferName;

  private static final int typeId;

  private static final SplitStrategyTransfer instance;

  private static final String[] messages;

  static
  {
    transferName = decode("");
    messages = new String[] {
      decode(""), decode(""), decode("")
    };
    logger = Logger.getLogger(SplitStrategyTransfer.class);
    typeId = registerType(decode(""));
    instance = new SplitStrategyTransfer();
  }

  public static SplitStrategyTransfer getInstance()
  {
    return instance;
  }

  // strings are kept XOR-masked with a five-value rolling key
  private static String decode(String masked)
  {
    // The scheme matches the other transfer but uses its own five keys; index 5 wraps back to the
    // first key. XOR is its own inverse, so decoding a result again gives back the input.
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 126;
          break;
        case 1:
          key = 12;
          break;
        case 2:
          key = 2;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 35;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static Class<?> checkTransferClass(Class<?> type) throws InvalidClassException
  {
    Class<?> component = type;
    while (component.isArray())
      component = component.getComponentType();
    String name = component.getName();
    // Primitives, core Java classes and classes under the application's own package prefix are
    // accepted. Any other name throws, which aborts readObject.
    if (component.isPrimitive() || name.startsWith("java.") || name.startsWith("com.lannevan."))
      return type;
    throw new InvalidClassException(name);
  }

  protected int[] getTypeIds()
  {
    return new int[] {
      typeId
    };
  }

  protected String[] getTypeNames()
  {
    return new String[] {
      messages[0]
    };
  }

  @Override
  protected boolean validate(Object object)
  {
    // Only a SplitStrategy instance passes; null or an object of any other type is refused.
    if (object != null && object instanceof SplitStrategy)
      return true;

    return false;
  }

  @Override
  public void javaToNative(Object object, TransferData transferData)
  {
    // Any other object, null included, is ignored silently: no error is raised and no data is set.
    if (object instanceof SplitStrategy)
      try
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(object);
        super.javaToNative(out.toByteArray(), transferData);
        oos.close();
        out.close();
      }
      catch (IOException e)
      {
        logger.warn(messages[2] + e);
      }
  }

  @Override
  public Object nativeToJava(TransferData transferData)
  {
    if (isSupportedType(transferData))
    {
      byte[] buffer = (byte[]) super.nativeToJava(transferData);
      if (buffer == null)
        return null;

      try
      {
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new ObjectInputStream(in) {
          @Override
          protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
          {
            return checkTransferClass(super.resolveClass(desc));
          }
        };
        Object object = ois.readObject();
        ois.close();
        in.close();
        return object;
      }
      catch (Exception ex)
      {
        // Deserialization failures, including rejected classes, are logged with the second message
        // and give null.
        logger.warn(messages[1] + ex);
        return null;
      }
    }
    return null;
  }

}
