/*
 * Persisted XML form of a search tab, mapped by JAXB through its fields. Besides id, name, order,
 * search-type button and group filter, it stores either a reference to a saved profile, as name
 * and uuid, or the data paths of a temporary profile inline; setProfile decides which form is
 * kept. toModel rebuilds a TabItemSearchModel from these values, resolving the profile or
 * rebuilding a temporary one, and reports anything it cannot resolve as a warning on the new tab
 * through StatusController. The ConfigurationController used to resolve shell data sources sits in
 * a static field, injected by setConfigurationController or fetched lazily from
 * ApplicationRegistry.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.kernel.path.TablePath;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.debug.TabItemPojo;

import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "tabSearch")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemSearchPojo implements TabItemPojo {
  /**
   * Each new instance gets its own random UUID; when the XML carries the attribute, reading
   * replaces it.
   */
  @XmlAttribute(name = "id")
  private String                    id                        = UUID.randomUUID().toString();
  /**
   * This works because the static label table is filled at class load, before any instance
   * initializer runs.
   */
  @XmlAttribute(name = "name")
  private String                    name                      = labels[0];
  @XmlAttribute(name = "order")
  private Integer                   order                     = 0;
  @XmlElement(name = "searchType")
  private SearchTailButtonPojo      searchTailButtonPojo      = new SearchTailButtonPojo();
  @XmlElement(name = "groupFilter")
  private GroupingFilter            groupFilterModel;
  @XmlElement(name = "profileId")
  private String                    profileId;
  @XmlElement(name = "profile")
  private String                    profile;
  /**
   * Each list entry maps to one of the three listed path classes by its element name, inside a
   * dataPaths wrapper element.
   */
  @XmlElementRefs({
      @XmlElementRef(type = ShellPath.class),
      @XmlElementRef(type = LocalPath.class),
      @XmlElementRef(type = TablePath.class)
  })
  @XmlElementWrapper(name = "dataPaths")
  private List<DataPath>            dataPaths;
  @XmlElementWrapper(name = "customizedVisibleColumns")
  @XmlElement(name = "columnName")
  private List<String>              customizedVisibleColumns;

  /**
   * Shared by all instances and not persisted, since JAXB field access does not map static fields.
   */
  private static ConfigurationController confController;

  @Override
  public String getId() {
    return id;
  }

  @Override
  public void setId(final String id) {
    this.id = id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(final String name) {
    this.name = name;
  }

  @Override
  public Integer getOrder() {
    return order;
  }

  @Override
  public void setOrder(final Integer order) {
    this.order = order;
  }

  public SearchTailButtonPojo getSearchTailButtonPojo() {
    return searchTailButtonPojo;
  }

  public void setSearchTailButtonPojo(final SearchTailButtonPojo searchTailButtonPojo) {
    this.searchTailButtonPojo = searchTailButtonPojo;
  }

  public GroupingFilter getGroupFilter() {
    return groupFilterModel;
  }

  public void setGroupFilter(final GroupingFilter groupFilterModel) {
    this.groupFilterModel = groupFilterModel;
  }

  /**
   * Null when the tab uses a temporary profile or when no profile was set.
   */
  public String getProfileName() {
    return profile;
  }

  public void setProfile(final DataProfile profile) {
    // Both persisted forms are cleared first so that only one survives; profileId is overwritten
    // only in the saved-profile branch.
    this.profile = null;
    dataPaths = null;
    if (profile != null) {
      if (profile.isTemporary()) {
        // Keeps the list that getDataPaths returns. Each shell path in it is stamped with its
        // source's uuid and description, so toModel can find the source again when the path is
        // read back without one.
        dataPaths = profile.getDataPaths();
        for (final DataPath dataPath : dataPaths) {
          if (dataPath instanceof ShellPath) {
            final DataSource dsc2 = dataPath.getDataSource();
            if (dsc2 instanceof ShellDataSource) {
              final ShellDataSource sds = (ShellDataSource) dsc2;
              ((ShellPath) dataPath).setShellSourceId(sds.getUuid());
              ((ShellPath) dataPath).setShellSourceDescription(sds.getDescription());
            }
          }
        }
      } else {
        // A saved profile is kept by name and uuid only, and its paths are not written.
        this.profile = profile.getName();
        this.profileId = profile.getUuid();
      }
    }
  }

  @Override
  public TabItemSearchModel toModel() {
    final TabItemSearchModel searchTabModel = new TabItemSearchModel();
    searchTabModel.setId(getId());
    searchTabModel.setGroupFilter(GroupingFilterModel.fromPojo(getGroupFilter()));
    searchTabModel.setName(getName());
    searchTabModel.setOrder(getOrder());
    final ProfilesModel profilesModel = new ProfilesModel();
    DataProfile selectedProfile = null;
    // No profile name means a temporary profile or none at all. One is rebuilt from the stored
    // paths, which may be null, and made the default.
    if (profile == null) {
      selectedProfile = createTemporaryDataProfile(searchTabModel, dataPaths);
      profilesModel.addDefaultProfile(selectedProfile);
    } else {
      // Looks the profile up by uuid first, then by name when no profile matches the stored id.
      selectedProfile = profilesModel.findProfileByUuid(this.profileId);
      if (selectedProfile == null) {
        selectedProfile = profilesModel.findProfileByName(this.profile);
      }
    }

    if (selectedProfile != null) {
      // Temporary profiles, including one just rebuilt above, also go through addProfile; saved
      // profiles found by lookup do not.
      if (selectedProfile.isTemporary()) {
        profilesModel.addProfile(selectedProfile);
      }
    } else {
      // No match leaves the selection null, and the warning names the missing profile between two
      // label strings.
      StatusController.getInstance().recordEventForTab(Severity.WARN, searchTabModel, labels[4] + this.profile + labels[3]);
    }
    profilesModel.setSelectedProfile(selectedProfile);

    searchTabModel.setProfiles(profilesModel);
    final SearchTailButtonModel searchTailButtonModel = new SearchTailButtonModel();
    // The persisted search type becomes the button text.
    searchTailButtonModel.setText(getSearchTailButtonPojo().getType());
    searchTabModel.setSearchTailButton(searchTailButtonModel);
    searchTabModel.setCustomizedVisibleColumns(customizedVisibleColumns);
    return searchTabModel;
  }

  /**
   * The name comes from ProfileNames for the whole path list. Null paths give a profile with no
   * paths; shell paths go through resolution and may be dropped, and all other paths are added
   * unchanged.
   */
  protected static DataProfile createTemporaryDataProfile(final TabItemSearchModel searchTabModel, final List<DataPath> dataPaths) {
    final String name = ProfileNames.forDataPaths(dataPaths);
    final DataProfile temporaryDataProfile = DataProfile.createNew(name);
    temporaryDataProfile.setTemporary(true);
    if (dataPaths != null) {
      for (final DataPath dataPath : dataPaths) {
        if (dataPath instanceof ShellPath) {
          completeShellPathAndAddToProfile(searchTabModel, temporaryDataProfile, (ShellPath) dataPath);
        } else {
          temporaryDataProfile.addDataPath(dataPath);
        }
      }
    }
    return temporaryDataProfile;
  }

  private static void completeShellPathAndAddToProfile(final TabItemSearchModel searchTabModel, final DataProfile temporaryDataProfile, final ShellPath shellPath) {
    // There are three cases. A path that has a data source is added as it is. A path without one
    // gets it looked up by the stored source id and is added if the lookup finds it. Otherwise a
    // warning naming the stored description is recorded and the path is left out of the profile.
    if (shellPath.getDataSource() == null) {
      final ShellDataSource dataSource = findShellDataSourceByUUID(shellPath.getShellSourceId());
      if (dataSource == null) {
        final String message = labels[2] + shellPath.getShellSourceDescription() + labels[1];
        StatusController.getInstance().recordEventForTab(Severity.WARN, searchTabModel, message);
      } else {
        shellPath.setDataSource(dataSource);
        temporaryDataProfile.addDataPath(shellPath);
      }
    } else {
      temporaryDataProfile.addDataPath(shellPath);
    }
  }

  private static ShellDataSource findShellDataSourceByUUID(final String shellSourceId) {
    // Lazy fallback when no controller was injected; once set, later calls reuse it.
    if (confController == null) {
      confController = ApplicationRegistry.getBean(ConfigurationController.class);
    }
    // The stored uuid is passed as the lookup key, and the cast throws ClassCastException if a
    // non-null result of another type comes back.
    return (ShellDataSource) confController.findDataSourceByName(shellSourceId);
  }

  /**
   * Compares the group filter, id, name, profile name, order and button pojo; dataPaths, profileId
   * and the customized columns play no part.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass())) {
      return false;
    }
    final TabItemSearchPojo other = (TabItemSearchPojo) obj;
    if (groupFilterModel == null) {
      if (other.groupFilterModel != null) {
        return false;
      }
    } else if (!groupFilterModel.equals(other.groupFilterModel)) {
      return false;
    }
    if (!StringUtils.equals(id, other.id)) {
      return false;
    }
    if (!StringUtils.equals(name, other.name)) {
      return false;
    }
    if (!StringUtils.equals(profile, other.profile)) {
      return false;
    }
    if (order == null) {
      if (other.order != null) {
        return false;
      }
    } else if (!order.equals(other.order)) {
      return false;
    }
    if (searchTailButtonPojo == null) {
      if (other.searchTailButtonPojo != null) {
        return false;
      }
    } else if (!searchTailButtonPojo.equals(other.searchTailButtonPojo)) {
      return false;
    }
    return true;
  }

  /**
   * Hashes the same six fields as equals, so equal objects get equal hashes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (groupFilterModel == null ? 0 : groupFilterModel.hashCode());
    result = prime * result + (id == null ? 0 : id.hashCode());
    result = prime * result + (name == null ? 0 : name.hashCode());
    result = prime * result + (order == null ? 0 : order.hashCode());
    result = prime * result + (profile == null ? 0 : profile.hashCode());
    return prime * result + (searchTailButtonPojo == null ? 0 : searchTailButtonPojo.hashCode());
  }

  public List<DataPath> getDataPaths() {
    return dataPaths;
  }

  public static void setConfigurationController(final ConfigurationController confController) {
    TabItemSearchPojo.confController = confController;
  }

  /**
   * Five labels indexed 0 to 4, filled once in the static block below.
   */
  private static final String[] labels = new String[5];

  static {
    // masked string table, decoded once at class load
    labels[0] = decode("");
    labels[1] = decode("");
    labels[2] = decode("");
    labels[3] = decode("");
    labels[4] = decode("");
  }

  // XOR with a five-value rolling key
  private static String decode(final String masked) {
    // Each character is XORed with a key picked by index % 5, e.g. index 6 gives 1 and key 95. XOR
    // with the same key reverses itself, and the result is interned.
    final char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      final int key;
      switch (index % 5) {
        case 0:
          key = 58;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 104;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public List<String> getCustomizedVisibleColumns() {
    return customizedVisibleColumns;
  }

  /**
   * Stores the list reference as given, without copying it.
   */
  public void setCustomizedVisibleColumns(final List<String> customizedVisibleColumns) {
    this.customizedVisibleColumns = customizedVisibleColumns;
  }

}
