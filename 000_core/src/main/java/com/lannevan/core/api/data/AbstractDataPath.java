/*
 * Base for persisted data paths. JAXB reads and writes the fields directly, and the uuid, path,
 * encoding, enabled flag and strategy are stored. The data source and the autofind result are
 * transient and must be supplied again after loading. Identity rests only on the uuid: equals and
 * hashCode use it. duplicate gives a shallow copy with a new uuid, while clone keeps it.
 */
package com.lannevan.core.api.data;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.split.SplitStrategy;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Common base of the concrete data paths. The data source is not persisted with the path; the
 * concrete paths keep a reference to it (see ShellPath) or know it (LocalPath).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractDataPath implements DataPath {

    /**
     * Each new instance draws a random uuid; unmarshalling overwrites it with the stored value.
     */
    @XmlAttribute(name = "uuid")
    private String uuid = UUID.randomUUID().toString();

    @XmlElement(name = "path")
    private String path;

    @XmlElement(name = "encoding")
    private String encoding;

    @XmlAttribute(name = "enabled")
    private boolean enabled = true;

    @XmlElement(name = "strategy")
    private SplitStrategy strategy;

    /**
     * Not written to XML, so a loaded path has no source until setDataSource is called.
     */
    @XmlTransient
    private DataSource dataSource;

    /**
     * Also not persisted, and a new empty result is made per construction; clone, however, shares
     * this same object with the copy.
     */
    @XmlTransient
    private AutofindResult autofindResult = new AutofindResult();

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public String getDataSourceDescription() {
        DataSource source = getDataSource();
        return source == null ? null : source.getDescription();
    }

    @Override
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    @Override
    public SplitStrategy getStrategy() {
        return strategy;
    }

    @Override
    public void setStrategy(SplitStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public AutofindResult getAutofindResult() {
        return autofindResult;
    }

    public void setAutofindResult(AutofindResult autofindResult) {
        this.autofindResult = autofindResult;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean containsWildcard() {
        return false;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isSymlink() {
        return false;
    }

    @Override
    public boolean isDevice() {
        return false;
    }

    @Override
    public boolean isSocket() {
        return false;
    }

    @Override
    public AbstractDataPath duplicate() {
        // The copy from clone is shallow, so strategy, data source and autofind result stay shared
        // with the original; only the identity changes.
        AbstractDataPath copy = clone();
        copy.uuid = UUID.randomUUID().toString();
        return copy;
    }

    @Override
    public AbstractDataPath clone() {
        try {
            // Object.clone succeeds because DataPath extends Cloneable, so this catch is not
            // expected to run.
            return (AbstractDataPath) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class and equal non-null uuids; two distinct paths with null
        // uuids are never equal.
        return obj == this || obj != null && obj.getClass() == getClass()
                && uuid != null && uuid.equals(((AbstractDataPath) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }

    @Override
    public String toString() {
        String source = getDataSourceDescription();
        // For example, source description "web1" and path "/var/log" print as "web1:/var/log";
        // without a source, only the path is printed, or "null".
        return source == null ? String.valueOf(path) : source + ':' + path;
    }
}
