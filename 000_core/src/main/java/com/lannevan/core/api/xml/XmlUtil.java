package com.lannevan.core.api.xml;

import com.lannevan.core.api.DesktopStorageException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.stream.StreamSource;

/** JAXB (un)marshalling of annotated beans to and from XML text. */
public final class XmlUtil {

    private XmlUtil() {
    }

    /** The object read from the XML text, or null when the text is no valid XML of that type. */
    public static <T> T fromXML(Class<T> type, String xml) {
        if (xml == null) {
            return null;
        }
        try {
            return JAXBContext.newInstance(type).createUnmarshaller()
                    .unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
        } catch (JAXBException | RuntimeException e) {
            return null;
        }
    }

    /** XML text of an object whose class is an XML root element. */
    public static String toXML(Object object) {
        StringWriter writer = new StringWriter();
        try {
            Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(object, writer);
        } catch (JAXBException e) {
            throw new DesktopStorageException("Cannot write " + object.getClass().getSimpleName() + " as XML", e);
        }
        return writer.toString();
    }
}
