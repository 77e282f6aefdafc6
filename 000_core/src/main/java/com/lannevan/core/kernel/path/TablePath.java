package com.lannevan.core.kernel.path;

import com.lannevan.core.api.data.AbstractDataPath;

import javax.xml.bind.annotation.XmlRootElement;

/** A table of a database data source; its path is the table name. */
@XmlRootElement(name = "tablePath")
public class TablePath extends AbstractDataPath {
}
