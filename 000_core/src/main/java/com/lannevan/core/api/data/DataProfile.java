package com.lannevan.core.api.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Named set of data paths that is searched or tailed together. Besides the user's profiles there
 * are system profiles (built from all sources), auxiliary profiles (a working set of paths) and
 * temporary profiles (not saved).
 */
public class DataProfile {

    public static final DataProfile NULL_PROFILE = new DataProfile("", "", false, false);

    private String uuid;

    private String name;

    private boolean system;

    private boolean auxiliary;

    private boolean temporary;

    private volatile boolean inProgress;

    private final List<DataPath> dataPaths = new ArrayList<>();

    private DataProfile(String uuid, String name, boolean system, boolean auxiliary) {
        this.uuid = uuid;
        this.name = name;
        this.system = system;
        this.auxiliary = auxiliary;
    }

    public static DataProfile createNew(String name) {
        return new DataProfile(UUID.randomUUID().toString(), name, false, false);
    }

    public static DataProfile createSystem(String name) {
        return new DataProfile(UUID.randomUUID().toString(), name, true, false);
    }

    /** A stored user profile read back with its identity. */
    public static DataProfile restore(String uuid, String name) {
        return new DataProfile(uuid, name, false, false);
    }

    public static DataProfile createAuxiliary() {
        return new DataProfile(UUID.randomUUID().toString(), "", false, true);
    }

    /** Copy with the same identity and copies of the data paths. */
    public DataProfile deepCopy() {
        DataProfile copy = new DataProfile(uuid, name, system, auxiliary);
        copy.temporary = temporary;
        for (DataPath path : getDataPaths()) {
            copy.dataPaths.add(path.clone());
        }
        return copy;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return name;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isAusxiliary() {
        return auxiliary;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public synchronized List<DataPath> getDataPaths() {
        return new ArrayList<>(dataPaths);
    }

    public synchronized List<DataPath> getEnabledDataPaths() {
        return dataPaths.stream().filter(DataPath::isEnabled).collect(Collectors.toList());
    }

    public synchronized int getDataPathCount() {
        return dataPaths.size();
    }

    public synchronized int getEnabledDataPathCount() {
        return (int) dataPaths.stream().filter(DataPath::isEnabled).count();
    }

    /** "enabled/all" when some paths are disabled, else the number of paths. */
    public String getDataPathCountAsString() {
        int all = getDataPathCount();
        int enabled = getEnabledDataPathCount();
        return enabled == all ? Integer.toString(all) : enabled + "/" + all;
    }

    public synchronized void addDataPath(DataPath path) {
        dataPaths.add(path);
    }

    public synchronized void removeDataPath(DataPath path) {
        dataPaths.removeIf(p -> p.getUuid().equals(path.getUuid()));
    }

    public synchronized void removeAllDataPaths() {
        dataPaths.clear();
    }

    /** Replaces the path of the same identity (e.g. after autofind configured it). */
    public synchronized void replaceDataPath(AbstractDataPath path) {
        for (int i = 0; i < dataPaths.size(); i++) {
            if (dataPaths.get(i).getUuid().equals(path.getUuid())) {
                dataPaths.set(i, path);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof DataProfile && uuid.equals(((DataProfile) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
