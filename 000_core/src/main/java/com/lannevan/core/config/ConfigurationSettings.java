/*
 * Keeps the configured data sources, data paths and profiles in three maps keyed by uuid and
 * stores them as one XML document. Saving flattens the object links: each path records its
 * source's uuid and each profile the uuids of its paths, and paths reachable only through a
 * profile are written too. Loading reads the document, and merge links the objects again in a set
 * order, sources first, then paths to their sources, then profiles to their paths. The local data
 * source appears in every listing but is never kept in the map or written. All public methods
 * except the constructor are synchronized on the instance.
 */
package com.lannevan.core.config;

import com.lannevan.core.api.data.AbstractDataPath;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.persistence.ConfigurationException;
import com.lannevan.core.api.persistence.ConfigurationPersistenceService;
import com.lannevan.core.api.preferences.SecurityPreferences;
import com.lannevan.core.kernel.database.DBDataSource;
import com.lannevan.core.kernel.path.TablePath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The configuration file: data sources, data paths and profiles, stamped with the application version. Paths are
 * stored with the uuid of their data source and profiles with the uuids of their paths; both are linked again on
 * reading. The local machine is always one of the data sources and is not stored.
 */
public class ConfigurationSettings implements ConfigurationPersistenceService {

    private final File file;

    private final String version;

    /**
     * LinkedHashMaps keep insertion order, which sets the order of listings and of the written
     * file; a put with an existing uuid replaces the entry in its old place.
     */
    private final Map<String, DataSource> sources = new LinkedHashMap<>();

    private final Map<String, DataPath> paths = new LinkedHashMap<>();

    private final Map<String, DataProfile> profiles = new LinkedHashMap<>();

    public ConfigurationSettings(String path, String version, SecurityPreferences security) {
        this.file = new File(path);
        this.version = version;
        // A missing file leaves the maps empty; an unreadable one makes the constructor throw
        // ConfigurationException.
        if (file.isFile()) {
            loadConfiguration(file, security);
        }
    }

    @Override
    public synchronized Set<DataProfile> getAllDataProfiles() {
        // Returns copies, so callers can change the sets without touching the maps.
        return new LinkedHashSet<>(profiles.values());
    }

    @Override
    public synchronized Set<DataSource> getAllDataSources() {
        Set<DataSource> all = new LinkedHashSet<>();
        // Put first on every call instead of being stored.
        all.add(LocalDataSource.getInstance());
        all.addAll(sources.values());
        return all;
    }

    @Override
    public synchronized Set<DataPath> getAllDataPathDescriptors() {
        return new LinkedHashSet<>(paths.values());
    }

    @Override
    public synchronized void addOrUpdateDataProfile(DataProfile profile) {
        profiles.put(profile.getUuid(), profile);
    }

    @Override
    public synchronized void deleteProfile(DataProfile profile) {
        profiles.remove(profile.getUuid());
    }

    @Override
    public synchronized void addOrUpdateDataSource(DataSource dataSource) {
        // The local source is ignored here, so it never reaches the file.
        if (!(dataSource instanceof LocalDataSource)) {
            sources.put(dataSource.getUuid(), dataSource);
        }
    }

    @Override
    public synchronized void deleteDataSource(DataSource dataSource) {
        sources.remove(dataSource.getUuid());
    }

    @Override
    public synchronized void addOrUpdateDataPathDescriptor(DataPath dataPath) {
        paths.put(dataPath.getUuid(), dataPath);
    }

    @Override
    public synchronized void deleteDataPathDescriptor(DataPath dataPath) {
        paths.remove(dataPath.getUuid());
    }

    @Override
    public synchronized void loadConfiguration(File from, SecurityPreferences security) {
        // Read before clearing, so a file that cannot be read throws and leaves the current
        // configuration unchanged.
        ConfigurationXml xml = read(from);
        sources.clear();
        paths.clear();
        profiles.clear();
        // Merging into empty maps with overwrite set replaces the whole configuration with the
        // file's content.
        merge(xml, true);
    }

    @Override
    public synchronized void importConfiguration(File to, SecurityPreferences security, boolean overwrite) {
        // Opens the target file as a configuration of its own, loading it if it exists, so that
        // its entries are kept unless overwrite is set.
        ConfigurationSettings exported = new ConfigurationSettings(to.getPath(), version, security);
        try {
            // a copy, so that the merge links no object of this configuration to those of the file
            exported.merge((ConfigurationXml) context().createUnmarshaller().unmarshal(new StringReader(marshal())),
                    overwrite);
        } catch (JAXBException e) {
            throw new ConfigurationException("Cannot export the configuration to " + to, e);
        }
        // Writes the merged result to the target file; this configuration and its own file stay
        // unchanged.
        exported.saveConfiguration(security);
    }

    @Override
    public synchronized void saveConfiguration(SecurityPreferences security) {
        try {
            // Runtime failures while marshalling or writing are wrapped too, so callers see only
            // ConfigurationException.
            XmlFiles.write(file, marshal());
        } catch (JAXBException | IOException | RuntimeException e) {
            throw new ConfigurationException("Cannot save the configuration to " + file, e);
        }
    }

    /** The sources, paths and profiles as the XML of the file. */
    private String marshal() throws JAXBException {
        ConfigurationXml xml = new ConfigurationXml();
        xml.version = version;
        xml.sources.addAll(sources.values());
        // Starts from the stored paths; putIfAbsent below adds paths that only a profile refers
        // to, so every uuid a profile lists has its path in the file.
        Map<String, DataPath> allPaths = new LinkedHashMap<>(paths);
        for (DataProfile profile : profiles.values()) {
            ProfileXml profileXml = new ProfileXml();
            profileXml.uuid = profile.getUuid();
            profileXml.name = profile.getName();
            for (DataPath path : profile.getDataPaths()) {
                profileXml.paths.add(path.getUuid());
                allPaths.putIfAbsent(path.getUuid(), path);
            }
            xml.profiles.add(profileXml);
        }
        for (DataPath path : allPaths.values()) {
            PathXml pathXml = new PathXml();
            // A path without a data source is written without the source attribute.
            pathXml.source = path.getDataSource() == null ? null : path.getDataSource().getUuid();
            pathXml.path = path;
            xml.paths.add(pathXml);
        }
        StringWriter writer = new StringWriter();
        Marshaller marshaller = context().createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.marshal(xml, writer);
        return writer.toString();
    }

    /** Adds the sources, paths and profiles read; those already present are replaced only when overwrite is set. */
    private void merge(ConfigurationXml xml, boolean overwrite) {
        for (DataSource source : xml.sources) {
            // Sources come first so that the paths below can be linked to them, including sources
            // that were just replaced.
            if (overwrite || !sources.containsKey(source.getUuid())) {
                sources.put(source.getUuid(), source);
            }
        }
        Map<String, DataPath> read = new LinkedHashMap<>();
        for (PathXml pathXml : xml.paths) {
            // Looked up in the merged map, so a path can link to a source that was present before
            // this read; an unknown uuid leaves the path unlinked here.
            DataSource source = pathXml.source == null ? null : sources.get(pathXml.source);
            if (source != null && pathXml.path instanceof AbstractDataPath) {
                ((AbstractDataPath) pathXml.path).setDataSource(source);
            }
            // Every path read goes into read, even one that does not replace a stored path;
            // profiles below take these first.
            read.put(pathXml.path.getUuid(), pathXml.path);
            if (overwrite || !paths.containsKey(pathXml.path.getUuid())) {
                paths.put(pathXml.path.getUuid(), pathXml.path);
            }
        }
        for (ProfileXml profileXml : xml.profiles) {
            if (overwrite || !profiles.containsKey(profileXml.uuid)) {
                // Each profile is created anew from its uuid and name, and only its path uuids
                // come from the XML.
                DataProfile profile = DataProfile.restore(profileXml.uuid, profileXml.name);
                for (String uuid : profileXml.paths) {
                    // A uuid missing from the file falls back to the stored paths; one found in
                    // neither is left out of the profile.
                    DataPath path = read.containsKey(uuid) ? read.get(uuid) : paths.get(uuid);
                    if (path != null) {
                        profile.addDataPath(path);
                    }
                }
                profiles.put(profile.getUuid(), profile);
            }
        }
    }

    private static ConfigurationXml read(File from) {
        try {
            return (ConfigurationXml) context().createUnmarshaller().unmarshal(from);
        } catch (JAXBException | RuntimeException e) {
            // Runtime failures are wrapped too, so callers see only ConfigurationException.
            throw new ConfigurationException("Cannot read the configuration from " + from, e);
        }
    }

    private static JAXBContext context() throws JAXBException {
        // Only the root class is given; JAXB reaches the source and path classes through the
        // @XmlElements mappings.
        return JAXBContext.newInstance(ConfigurationXml.class);
    }

    @XmlRootElement(name = "configuration")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class ConfigurationXml {

        @XmlAttribute(name = "version")
        String version;

        /**
         * Each source is written under an element named for its concrete class, which tells the
         * unmarshaller which class to create.
         */
        @XmlElementWrapper(name = "dataSources")
        @XmlElements({ @XmlElement(name = "shellDataSource", type = ShellDataSource.class),
                @XmlElement(name = "dbDataSource", type = DBDataSource.class) })
        List<DataSource> sources = new ArrayList<>();

        @XmlElementWrapper(name = "dataPaths")
        @XmlElement(name = "dataPath")
        List<PathXml> paths = new ArrayList<>();

        @XmlElementWrapper(name = "profiles")
        @XmlElement(name = "profile")
        List<ProfileXml> profiles = new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class PathXml {

        /**
         * The uuid of the path's data source, which merge uses to link the path again.
         */
        @XmlAttribute(name = "source")
        String source;

        @XmlElements({ @XmlElement(name = "localPath", type = LocalPath.class),
                @XmlElement(name = "shellPath", type = ShellPath.class),
                @XmlElement(name = "tablePath", type = TablePath.class) })
        DataPath path;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class ProfileXml {

        @XmlAttribute(name = "uuid")
        String uuid;

        @XmlAttribute(name = "name")
        String name;

        /**
         * Uuids of the profile's paths, in the order the profile returns them.
         */
        @XmlElement(name = "path")
        List<String> paths = new ArrayList<>();
    }
}
