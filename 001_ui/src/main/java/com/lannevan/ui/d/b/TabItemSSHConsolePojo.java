/*
 * JAXB form of an SSH console tab, written as a tabSSHConsole element with id, name and order
 * attributes and a dataSourceId child element. toModel rebuilds the live model by resolving the
 * data source through the configuration controller. It first tries the stored id, then falls back
 * to a data source whose description equals the saved tab name. If neither finds one, it throws
 * IllegalStateException. equals and hashCode use id, name and order only, so dataSourceId does not
 * affect equality.
 */
package com.lannevan.ui.d.b;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.debug.TabItemPojo;

import java.util.Set;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

/**
 * Representation of an SSH-console tab.
 */
@XmlRootElement(name = "tabSSHConsole")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemSSHConsolePojo implements TabItemPojo {
  @XmlAttribute(name = "id")
  private String id = UUID.randomUUID().toString();

  @XmlAttribute(name = "name")
  private String name;

  @XmlAttribute(name = "order")
  private Integer order = 0;

  /**
   * Written as a child element, unlike the other fields, which are attributes.
   */
  @XmlElement
  private String dataSourceId;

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

  public String getDataSourceId() {
    return dataSourceId;
  }

  public void setDataSourceId(String dataSourceId) {
    this.dataSourceId = dataSourceId;
  }

  @Override
  public TabItemSSHConsoleModel toModel() {
    // The data source is resolved before the model is built, so a failed lookup throws before any
    // terminal control is created.
    ShellDataSource ds = locateDataSource();
    TabItemSSHConsoleModel result = new TabItemSSHConsoleModel(ds);
    // The model constructor names the tab after the description; these setters restore the saved
    // id, name and order over it.
    result.setId(getId());
    result.setName(getName());
    result.setOrder(getOrder());
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class, so instances of a subclass never equal this class.
    if (o == null || getClass() != o.getClass()) return false;

    TabItemSSHConsolePojo that = (TabItemSSHConsolePojo) o;

    if (!StringUtils.equals(id, that.id)) return false;
    if (!StringUtils.equals(name, that.name)) return false;
    // Null-safe order check: two null orders count as equal, null against 0 does not.
    if (order != null ? !order.equals(that.order) : that.order != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Same three fields as equals, combined with multiplier 31; a null field adds 0, so the hash
    // stays consistent with equals.
    int result = 1;
    result = 31 * result + (id != null ? id.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (order != null ? order.hashCode() : 0);
    return result;
  }

  private ShellDataSource locateDataSource() {
    ShellDataSource dataSource = null;
    // A null or blank id skips the id lookup and goes straight to the description fallback.
    if (StringUtils.isNotBlank(getDataSourceId())) {
      dataSource = getShellDataSourceByUUID(getDataSourceId());
    }

    // Fall back to matching by description when no data source was found by its id
    if (dataSource == null) {
      // The tab name is the data source description unless a saved name replaced it, so a saved
      // tab with no usable id can still find its data source by that name.
      dataSource = getShellDataSourceByDescription(getName());
    }

    if (dataSource == null) {
      final String error = "" + getName() + "" + "";
      throw new IllegalStateException(error);
    }
    return dataSource;
  }

  private ShellDataSource getShellDataSourceByUUID(String uuid) {
    // The stored id is passed to findDataSourceByName; a result that is null or not a
    // ShellDataSource becomes null.
    final DataSource ds = ApplicationRegistry.getBean(ConfigurationController.class).findDataSourceByName(uuid);

    return (ds instanceof ShellDataSource) ? (ShellDataSource) ds : null;
  }

  @Deprecated
  private ShellDataSource getShellDataSourceByDescription(String description) {
    Set<ShellDataSource> shellDataSources = ApplicationRegistry.getBean(ConfigurationController.class).getDataSourcesOfType(ShellDataSource.class);
    // Linear scan: the first description equal to the argument wins, so with duplicate
    // descriptions the match follows the set's iteration order.
    for (ShellDataSource shellDataSource : shellDataSources) {
      if (shellDataSource.getDescription().equals(description)) {
        return shellDataSource;
      }
    }
    return null;
  }
}
