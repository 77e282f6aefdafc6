/*
 * Converts objects to and from XML strings with JAXB, through one lazily created instance.
 * Creating that instance sets process-wide XMLUnit options to ignore attribute order and
 * whitespace. toXml throws its failures as DesktopStorageException, while fromXml logs them and
 * returns null. Property names and message texts come from STRINGS, which the static block fills
 * when the class is initialised.
 */
package com.lannevan.ui.labels;

import com.lannevan.core.api.DesktopStorageException;
import com.lannevan.ui.history.impl.HistoryControllerImpl;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.custommonkey.xmlunit.XMLUnit;

public class XmlMarshaller {
	private static final Logger LOG = Logger.getLogger(XmlMarshaller.class);
	/**
	 * volatile makes the instance built inside the lock visible to threads that read it in the
	 * unsynchronized first check.
	 */
	private static volatile XmlMarshaller instance;

	private XmlMarshaller() {
		XMLUnit.setIgnoreAttributeOrder(true);
		XMLUnit.setIgnoreWhitespace(true);
	}

	public static XmlMarshaller getInstance() {
		if (XmlMarshaller.instance == null) {
			synchronized (HistoryControllerImpl.class) {
				if (XmlMarshaller.instance == null) {
					XmlMarshaller.instance = new XmlMarshaller();
				}
			}
		}
		return XmlMarshaller.instance;
	}

	public <T> String toXml(Class<T> clazz, T object) {
		StringWriter contentWriter = new StringWriter();
		try {
			// A new JAXBContext is built for the given class on every call; none is cached.
			JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(XmlMarshaller.STRINGS[1], Boolean.TRUE);
			jaxbMarshaller.marshal(object, contentWriter);
		} catch (JAXBException exc) {
			// DesktopStorageException must be unchecked, since toXml declares no throws clause.
			// The message joins two STRINGS entries, the simple class name and the cause's
			// message.
			throw new DesktopStorageException(XmlMarshaller.STRINGS[3] + clazz.getSimpleName()
					+ XmlMarshaller.STRINGS[2] + exc.getMessage(), exc);
		}

		return contentWriter.toString();
	}

	@SuppressWarnings("unchecked")
	public <T> T fromXml(Class<T> clazz, String xml) {
		T result = null;

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			// DTDs and external entities are not resolved
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(new StringReader(xml));

			// The cast to T is unchecked and erased, so a root of another type does not fail here;
			// it fails where the caller uses the result as T.
			result = (T) jaxbUnmarshaller.unmarshal(xmlReader);
		} catch (JAXBException | XMLStreamException ex) {
			// Failures are only logged, so callers receive null both for unreadable XML and for an
			// unmarshal that produced nothing.
			XmlMarshaller.LOG.warn(XmlMarshaller.STRINGS[0] + clazz.getSimpleName() + ex.getMessage(), ex);
		}

		return result;
	}

	/**
	 * The static block below fills this array when the class is initialised, before any method can
	 * read it.
	 */
	private static final String[] STRINGS = new String[4];
	static {
		STRINGS[0] = decode("");
		STRINGS[1] = decode("");
		STRINGS[2] = decode("");
		STRINGS[3] = decode("");
	}

	// XORs each character with a key chosen by its position modulo 5
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 2;
				break;
			case 2:
				key = 52;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 19;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// For example, the character at index 7 uses the key for 7 % 5 = 2, which is 52. The
		// result is interned, so equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
