/*
 * Keeps the user preferences in memory and moves them to and from an XML file, with every method
 * that touches them synchronized on the instance. The constructor loads the file once; reading
 * accepts a root wrapped with the application version or a bare preferences element, and falls
 * back to fresh default preferences when the file is missing or cannot be read. Writing always
 * wraps the preferences with the version and hands the XML to XmlFiles.
 */
package com.lannevan.core.config;

import com.lannevan.core.api.DesktopStorageException;
import com.lannevan.core.api.preferences.UserPreferencesDelegate;
import com.lannevan.core.api.preferences.UserPreferencesModel;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

/**
 * The user preferences file: an XML document stamped with the application version. Reads plain exported
 * preferences too. A missing or unreadable file gives the default preferences.
 */
public class ConfigurationFile implements UserPreferencesDelegate {

    private static final Logger LOG = Logger.getLogger(ConfigurationFile.class);

    private final String filePath;

    private final String version;

    private UserPreferencesModel preferences;

    public ConfigurationFile(String filePath, String version) {
        this.filePath = filePath;
        this.version = version;
        // Never fails on a bad file: read logs the problem and returns defaults.
        this.preferences = read(new File(filePath));
    }

    @Override
    public synchronized UserPreferencesModel getPreferences() {
        return preferences;
    }

    @Override
    public synchronized void setPreferences(UserPreferencesModel model) {
        this.preferences = model;
    }

    @Override
    public synchronized void resetDefaults() {
        // Writes the in-memory preferences to the file; it does not replace them with new defaults
        // first.
        write(new File(filePath), preferences);
    }

    @Override
    public synchronized void persist() {
        // Reloads from the file, replacing the in-memory preferences and so dropping any set since
        // the last write.
        preferences = read(new File(filePath));
    }

    @Override
    public synchronized void importPreferences(File file) {
        if (!file.isFile()) {
            // Checked first, so a missing import file raises an error instead of yielding default
            // preferences.
            throw new DesktopStorageException("No preferences file " + file, null);
        }
        preferences = read(file);
        // The imported preferences are written to this instance's own file right away.
        write(new File(filePath), preferences);
    }

    @Override
    public synchronized void exportPreferences(File file) {
        write(file, preferences);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    private static UserPreferencesModel read(File file) {
        if (file.isFile()) {
            try {
                Object root = context().createUnmarshaller().unmarshal(file);
                // A wrapped root without a preferences element falls through to the defaults.
                if (root instanceof PreferencesXml && ((PreferencesXml) root).preferences != null) {
                    return ((PreferencesXml) root).preferences;
                }
                // A bare preferences element as the root is accepted too.
                if (root instanceof UserPreferencesModel) {
                    return (UserPreferencesModel) root;
                }
            } catch (JAXBException | RuntimeException e) {
                // Runtime failures during unmarshalling are logged here as well, and the defaults
                // are returned.
                LOG.warn("Cannot read the preferences file " + file + ", using the defaults", e);
            }
        }
        return new UserPreferencesModel();
    }

    private void write(File file, UserPreferencesModel model) {
        PreferencesXml root = new PreferencesXml();
        root.version = version;
        root.preferences = model;
        try {
            StringWriter writer = new StringWriter();
            Marshaller marshaller = context().createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(root, writer);
            // The whole document is marshalled to a string first, so a marshalling error throws
            // before XmlFiles is called.
            XmlFiles.write(file, writer.toString());
        } catch (JAXBException | IOException e) {
            throw new DesktopStorageException("Cannot write the preferences file " + file, e);
        }
    }

    private static JAXBContext context() throws JAXBException {
        // Both classes are bound so that either kind of root is recognized; the context is built
        // again on every call.
        return JAXBContext.newInstance(PreferencesXml.class, UserPreferencesModel.class);
    }

    /** The file's root: the preferences and the version that wrote them. */
    @XmlRootElement(name = "preferences")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class PreferencesXml {

        @XmlAttribute(name = "version")
        String version;

        /**
         * Element ref: the preferences keep their own root element name inside the wrapper.
         */
        @XmlElementRef
        UserPreferencesModel preferences;
    }
}
