package com.lannevan.core.api.data;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.split.SplitStrategy;

/**
 * A configured log location (path, source, split strategy and encoding) inside a profile.
 */
public interface DataPath extends Cloneable {

    String getUuid();

    String getPath();

    DataSource getDataSource();

    String getDataSourceDescription();

    String getEncoding();

    SplitStrategy getStrategy();

    void setStrategy(SplitStrategy strategy);

    AutofindResult getAutofindResult();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean containsWildcard();

    boolean isFile();

    boolean isDirectory();

    boolean isReadable();

    boolean isSymlink();

    boolean isDevice();

    boolean isSocket();

    /** Copy of this path with its own identity. */
    DataPath duplicate();

    /** Copy of this path with the same identity. */
    DataPath clone();
}
