package com.lannevan.core.shell.path;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.shell.datasource.ShellDataSource;

/**
 * A file, directory or file name pattern on a shell host. The host itself is not stored with the path, only its
 * uuid and description, by which it is found again.
 */
@XmlRootElement(name = "shellPath")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShellPath extends FileSystemPath {

    @XmlAttribute(name = "shellSourceId")
    private String shellSourceId;

    @XmlAttribute(name = "shellSourceDescription")
    private String shellSourceDescription;

    public static ShellPathFactory factory() {
        return new ShellPathFactory(new ShellPath());
    }

    /** A factory that starts from a copy of the given path. */
    public static ShellPathFactory factory(ShellPath path) {
        return new ShellPathFactory((ShellPath) path.clone());
    }

    /** Also records the uuid and description of the host. */
    @Override
    public void setDataSource(DataSource dataSource) {
        super.setDataSource(dataSource);
        if (dataSource != null) {
            shellSourceId = dataSource.getUuid();
            shellSourceDescription = dataSource.getDescription();
        }
    }

    public String getShellSourceId() {
        return shellSourceId;
    }

    public void setShellSourceId(String shellSourceId) {
        this.shellSourceId = shellSourceId;
    }

    public String getShellSourceDescription() {
        return shellSourceDescription;
    }

    public void setShellSourceDescription(String shellSourceDescription) {
        this.shellSourceDescription = shellSourceDescription;
    }

    /** Builds shell paths. */
    public static class ShellPathFactory {

        private final ShellPath path;

        ShellPathFactory(ShellPath path) {
            this.path = path;
        }

        /** The root directory of the host. */
        public static ShellPath create(ShellDataSource dataSource) {
            return factory().withPath("/").withDataSource(dataSource).build();
        }

        public ShellPathFactory newBuilder() {
            return new ShellPathFactory(new ShellPath());
        }

        public ShellPathFactory setDataSource(ShellDataSource dataSource) {
            path.setDataSource(dataSource);
            return this;
        }

        public ShellPathFactory withDataSource(ShellDataSource dataSource) {
            return setDataSource(dataSource);
        }

        public ShellPathFactory setPath(String value) {
            path.setPath(value);
            return this;
        }

        public ShellPathFactory withPath(String value) {
            return setPath(value);
        }

        public ShellPathFactory setId(String id) {
            path.setUuid(id);
            return this;
        }

        public ShellPath build() {
            return (ShellPath) path.clone();
        }
    }
}
