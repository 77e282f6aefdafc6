/*
 * Stores a file-scroller tab as JAXB data: id, name, order, a data source id and description, and
 * a local or a shell path. setDataUnit fills these fields from a live DataUnit. toModel later
 * looks up the data source by that id through the ConfigurationController bean in
 * ApplicationRegistry. It then wraps the stored path in a local or shell data unit and builds a
 * FileScrollerTabItem. Equality and hashing use only id, name and order, so two pojos that point
 * at different paths can still compare equal.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.local.data.LocalDataUnit;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.listing.path.LocalLsPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.data.ShellDataUnit;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.debug.TabItemPojo;

import java.nio.file.Paths;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("restriction")
@XmlRootElement(name = "tabFileScroller")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemFileScrollerPojo implements TabItemPojo {

	@XmlAttribute
	private String id = UUID.randomUUID().toString();

	@XmlAttribute
	private String name;

	@XmlAttribute
	private Integer order = 0;

	@XmlElement
	private String dataSourceId;

	@XmlElement
	private String dataSourceDescription;

	@XmlElement
	private LocalPath localPath;

	@XmlElement
	private ShellPath shellPath;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Integer getOrder() {
		return order;
	}

	@Override
	public void setOrder(Integer order) {
		this.order = order;
	}

	public void setDataUnit(DataUnit dataUnit) {
		// dataUnit and its data source must be non-null. The location is cast to LocalPath for the
		// local source and to ShellPath otherwise, so a mismatched location type throws
		// ClassCastException.
		dataSourceId = dataUnit.getDataSource().getUuid();
		dataSourceDescription = dataUnit.getDescription();
		if (dataUnit.getDataSource().equals(LocalDataSource.getInstance())) {
			localPath = (LocalPath) dataUnit.getLocation();
			// a local unit also sets the shell path while the shared flag is non-zero
			if (TabItemFunctor.sharedFlag == 0) {
				return;
			}
		}
		shellPath = (ShellPath) dataUnit.getLocation();
	}

	@Override
	public FileScrollerTabItem toModel() {
		// toModel returns null only if a caller does; a source that cannot be found becomes an
		// exception below.
		DataSource dataSource = locateDataSource();
		if (dataSource != null) {
			DataUnit dataUnit = createDataUnit(dataSource);
			// The same text is used as the tab caption and the model name: the description, then
			// the second template, then the unit's path.
			String tabText = dataSourceDescription + templates[1]
					+ dataUnit.getLocation().getPath();
			FileScrollerTabItem model = new FileScrollerTabItem(tabText,
					dataUnit);
			model.setName(tabText);
			return model;
		} else {
			// No matching data source means the tab cannot be rebuilt, so this throws
			// IllegalStateException with the description formatted into the first template.
			throw new IllegalStateException(String.format(templates[0],
					dataSourceDescription));
		}
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(id).append(name).append(order)
				.toHashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TabItemFileScrollerPojo rhs = (TabItemFileScrollerPojo) o;
		return new EqualsBuilder().append(id, rhs.id).append(name, rhs.name)
				.append(order, rhs.order).isEquals();
	}

	private DataUnit createDataUnit(DataSource dataSource) {
		// A stored local path takes precedence over a shell path. If neither was stored, the shell
		// branch throws NullPointerException.
		if (localPath != null) {
			LocalLsPath dataLocation = LocalLsPath.factory(
					Paths.get(localPath.getPath()).toFile()).create();
			return new LocalDataUnit(dataLocation, localPath);
		} else {
			// This attaches the located source to this pojo's own shellPath object before it is
			// wrapped, so the pojo's path is changed as a side effect.
			shellPath.setDataSource((ShellDataSource) dataSource);
			return new ShellDataUnit(100L, shellPath.getPath(),
					(ShellDataSource) dataSource, shellPath);
		}
	}

	private DataSource locateDataSource() {
		// The lookup key is dataSourceId, the UUID captured in setDataUnit, even though the called
		// method is named for a name.
		return ApplicationRegistry
				.getBean(ConfigurationController.class)
				.findDataSourceByName(dataSourceId);
	}

	/**
	 * Index 0 is the format for the missing-source error, and index 1 separates the description
	 * from the path in the tab text.
	 */
	private final static String[] templates = new String[] { decode(""),
			decode("") };

	// Reverses the XOR masking applied to string constants.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 11;
				break;
			case 2:
				mask = 67;
				break;
			case 3:
				mask = 51;
				break;
			default:
				mask = 121;
				break;
			}
			chars[i] ^= mask;
			i++;
		}
		return new String(chars).intern();
	}
}
