/*
 * Observable state for a search tab. The enabled and selected flags, search/tail button, grouping
 * filter, profiles, result view state, column entry and hit count each sit in a WritableValue
 * bound to one databinding Realm. The tab image is a ComputedValue derived from the button and the
 * selected flag. Change listeners keep a TabItemValidator pointed at whatever profiles and
 * grouping filter are currently set. cloneModel builds an independent copy, which saveSnapshot
 * also uses. toPojo3 reduces the state to a TabItemSearchPojo, and disposeModel unregisters from
 * controllers, disposes nested models and then releases the observables.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.results.TailController;
import com.lannevan.ui.functor.search.SearchController;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.status3.StatusEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings({ "restriction", "unused" })
public class TabItemSearchModel extends TabItemFunctor {

	public TabItemSearchModel() {
		// The realm comes from RealmUtil; use the other constructor to bind to a specific realm.
		this(RealmUtil.getRealm());
	}

	public TabItemSearchModel(Realm realm) {
		super("".intern(), true);
		int counter = sharedFlag;

		selected = new WritableValue(realm, false, Boolean.class);
		enabled = new WritableValue(realm, false, Boolean.class);
		searchTailButton = new WritableValue(realm, new SearchTailButtonModel(
				realm), SearchTailButtonModel.class);
		groupFilter = new WritableValue(realm, new GroupingFilterModel(),
				GroupingFilterModel.class);
		profiles = new WritableValue(realm, new ProfilesModel(),
				ProfilesModel.class);
		// The value is declared as PreferenceResultModel, but getFilterModel and its aliases cast
		// to ResultViewState. Anything passed to setFilterModel must therefore be a
		// ResultViewState, or those getters throw ClassCastException.
		filterModel = new WritableValue(realm, new ResultViewState(realm),
				PreferenceResultModel.class);
		columnModel = new WritableValue(realm, new StatusEntry(),
				StatusEntry.class);
		image = createImageValue(realm);
		// The count is stored as a Long; getCount and addCount unbox it, so it must never be set
		// to null.
		count = new WritableValue(realm, 0, Long.class);
		customizedVisibleColumns = new ArrayList<String>();
		// The synchronizer is created last because createSynchronizer reads the profiles and group
		// filter values and registers listeners on their observables. Creating it earlier would
		// hit unassigned fields.
		synchronizer = createSynchronizer(this);
		if (counter != 0) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
	}

	private ComputedValue createImageValue(Realm realm) {
		// ComputedValue recalculates after any observable read inside calculate changes. Here that
		// means the button value and, through getBooleanOr, the selected flag.
		return new ComputedValue(realm) {
			@Override
			protected Object calculate() {
				return chooseImage(getSearchTailButton());
			};
		};
	}

	private TabItemValidator createSynchronizer(TabItemSearchModel target) {
		ProfilesModel profiles = target.getProfiles();
		GroupingFilterModel groupFilter = target.getGroupFilter();
		TabItemValidator synchronizer = new TabItemValidator(profiles,
				groupFilter);
		// When the group filter or profiles value is replaced, for example by cloneModel or
		// disposeModel, the new object is passed on to the synchronizer. During disposal this
		// passes null.
		target.groupFilterValue().addValueChangeListener((change) -> {
			synchronizer
					.setFilterModel((GroupingFilterModel) change
							.getObservableValue().getValue());
		});
		target.profilesValue().addValueChangeListener((change) -> {
			synchronizer.setProfilesModel((ProfilesModel) change
					.getObservableValue().getValue());
		});
		return synchronizer;
	}

	public boolean isEnabled() {
		return (Boolean) enabled.getValue();
	}

	public IObservableValue enabledValue() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled.setValue(enabled);
	}

	public boolean addListener(StatusEntry listener) {
		return listeners2.add(listener);
	}

	public void clearListeners() {
		listeners2.clear();
	}

	public IObservableValue selectedValue() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected.setValue(selected);
	}

	public Image getImage() {
		return (Image) image.getValue();
	}

	public IObservableValue imageValue() {
		return image;
	}

	public long getCount() {
		return (Long) count.getValue();
	}

	public IObservableValue countValue() {
		return count;
	}

	// synchronized makes the read-add-write step atomic only among addCount callers; resetCount
	// and direct setValue calls are not locked. For example, a count of 5 after addCount(3)
	// becomes 8.
	synchronized public void addCount(long count) {
		this.count.setValue(getCount() + count);
	}

	public void resetCount() {
		this.count.setValue(0L);
	}

	public SearchTailButtonModel getSearchTailButton() {
		return (SearchTailButtonModel) searchTailButton.getValue();
	}

	public IObservableValue searchTailButtonValue() {
		return searchTailButton;
	}

	public void setSearchTailButton(SearchTailButtonModel searchTailButton) {
		this.searchTailButton.setValue(searchTailButton);
	}

	public GroupingFilterModel getGroupFilter() {
		return (GroupingFilterModel) groupFilter.getValue();
	}

	public IObservableValue groupFilterValue() {
		return groupFilter;
	}

	public void setGroupFilter(GroupingFilterModel groupFilter) {
		this.groupFilter.setValue(groupFilter);
	}

	public ProfilesModel getProfiles() {
		return (ProfilesModel) profiles.getValue();
	}

	public IObservableValue profilesValue() {
		return profiles;
	}

	public void setProfiles(ProfilesModel profiles) {
		this.profiles.setValue(profiles);
	}

	public ResultViewState getFilterModel() {
		return (ResultViewState) filterModel.getValue();
	}

	public ResultViewState getViewState() {
		return getFilterModel();
	}

	public ResultViewState getResultViewState() {
		return getFilterModel();
	}

	public ResultViewState getResultState() {
		return getFilterModel();
	}

	public ResultViewState getSearchState() {
		return getFilterModel();
	}

	public ResultViewState getOptions() {
		return getFilterModel();
	}

	public GroupingFilterModel getFilterListModel() {
		return getGroupFilter();
	}

	public GroupingFilterModel getFilterManager() {
		return getGroupFilter();
	}

	public GroupingFilterModel getDisplaySettings() {
		return getGroupFilter();
	}

	public ProfilesModel getProfilesModel() {
		return getProfiles();
	}

	/** Whether the entries carry dates: a data path of the selected profile is split with a date format. */
	public boolean isTimeBased() {
		// This returns false when no profile is selected. A data path counts only if it has a
		// strategy with a non-empty date format.
		DataProfile profile = getProfiles().getSelectedProfile();
		return profile != null && profile.getDataPaths().stream()
				.anyMatch(path -> path.getStrategy() != null && StringUtils.isNotEmpty(path.getStrategy().getDateFormat()));
	}

	public IObservableValue getObservableModel() {
		return filterModelValue();
	}

	public String getTabName() {
		return getName();
	}

	public void setTabName(String name) {
		setName(name);
	}

	public void setTitle(String title) {
		setName(title);
	}

	public IObservableValue filterModelValue() {
		return filterModel;
	}

	public void setFilterModel(PreferenceResultModel filterModel) {
		this.filterModel.setValue(filterModel);
	}

	public StatusEntry getColumnModel() {
		return (StatusEntry) columnModel.getValue();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final TabItemSearchModel other = (TabItemSearchModel) o;
		// Names are compared without regard to case, so "Errors" equals "errors". hashCode
		// lower-cases the name to match.
		return StringUtils.equalsIgnoreCase(getName(), other.getName());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (getName() == null ? 0 : getName().toLowerCase().hashCode());
		return result;
	}

	private Image chooseImage(SearchTailButtonModel searchTail) {
		// Text equal to the second type name selects the typed icon set; any other text, including
		// the first type name, uses the default set. getText must not return null.
		if (searchTail.getText().equals(typeNames[1])) {
			return chooseTypedImage(searchTail);
		} else {
			return chooseDefaultImage(searchTail);
		}
	}

	private Image chooseDefaultImage(SearchTailButtonModel searchTail) {
		// This picks one of four images. The button being undisposed and active selects the
		// enabled variant, and the selected flag selects the selected variant.
		if (!searchTail.isDisposed() && searchTail.isActive()) {
			if (getBooleanOr(selected, false)) {
				return ImageConstants.TAB_DEFAULT_ENABLED_SELECTED;
			} else {
				return ImageConstants.TAB_DEFAULT_ENABLED;
			}
		} else {
			if (getBooleanOr(selected, false)) {
				return ImageConstants.TAB_DEFAULT_DISABLED_SELECTED;
			} else {
				return ImageConstants.TAB_DEFAULT_DISABLED;
			}
		}
	}

	private Image chooseTypedImage(SearchTailButtonModel searchTail) {
		if (!searchTail.isDisposed() && searchTail.isActive()) {
			if (getBooleanOr(selected, false)) {
				return ImageConstants.TAB_TYPED_ENABLED_SELECTED;
			} else {
				return ImageConstants.TAB_TYPED_ENABLED;
			}
		} else {
			if (getBooleanOr(selected, false)) {
				return ImageConstants.TAB_TYPED_DISABLED_SELECTED;
			} else {
				return ImageConstants.TAB_TYPED_DISABLED;
			}
		}
	}

	private static boolean getBooleanOr(IObservableValue value, boolean defaultValue) {
		// The cast below unboxes, so a null value would throw NullPointerException. Whenever
		// hasLiveValue rejects the observable, defaultValue is returned instead.
		if (!WorkbenchUtils.hasLiveValue(value)) {
			return defaultValue;
		}
		return (boolean) value.getValue();
	}

	@Override
	public TabItemSearchModel cloneModel() {
		int counter = sharedFlag;
		// The clone gets a fresh realm from RealmUtil and its own synchronizer. Its id, name and
		// order are copied, so it compares equal to this model.
		TabItemSearchModel clone = new TabItemSearchModel(RealmUtil.getRealm());

		clone.setEnabled(isEnabled());
		// Setting values through the clone's observables fires its listeners, so its synchronizer
		// follows the cloned filter and profiles.
		clone.groupFilterValue().setValue(getGroupFilter().cloneModel());
		clone.setId(getId());
		clone.setName(getName());
		clone.setOrder(getOrder());
		final ProfilesModel originalProfilesModel = getProfiles();
		final DataProfile selectedProfile = originalProfilesModel
				.getSelectedProfile();
		final ProfilesModel cloneProfilesModel = originalProfilesModel
				.cloneModel();
		clone.profilesValue().setValue(cloneProfilesModel);
		// A deep copy of the selected profile is added to the cloned profiles model only when that
		// profile is temporary.
		if (selectedProfile != null && selectedProfile.isTemporary()) {
			cloneProfilesModel.addProfile(selectedProfile.deepCopy());
		}

		// the cloned button is bound to the clone's own synchronizer
		final SearchTailButtonModel searchTailButtonClone = getSearchTailButton().cloneModel();
		searchTailButtonClone.setVisible(clone.getSynchronizer());
		clone.searchTailButtonValue().setValue(searchTailButtonClone);
		
		clone.filterModelValue().setValue(getFilterModel().cloneModel());
		// The column list is shared by reference, so changing it in place affects both models.
		clone.setCustomizedVisibleColumns(getCustomizedVisibleColumns());
		if (AbstractItemModel.equalityToggle) {
			counter++;
			sharedFlag = counter;
		}
		return clone;
	}

	@Override
	public void disposeModel() {
		// The guard keeps the teardown from running twice, but super.disposeModel runs on every
		// call. unregisterControllers comes first because it reads the button value, which is
		// nulled further down. Nested models are disposed before their values are nulled, and
		// values are nulled before their observables are disposed.
		if (isDisposable() && !isDisposed()) {
			unregisterControllers();
			((SearchTailButtonModel) searchTailButtonValue().getValue())
					.disposeModel();
			((GroupingFilterModel) groupFilterValue().getValue()).disposeModel();
			getProfiles().disposeModel();
			((PreferenceResultModel) filterModelValue().getValue())
					.disposeModel();
			clearListeners();
			searchTailButtonValue().setValue(null);
			groupFilterValue().setValue(null);
			profilesValue().setValue(null);
			filterModelValue().setValue(null);
			selectedValue().setValue(null);
			selectedValue().dispose();
			imageValue().dispose();
			profilesValue().dispose();
			filterModelValue().dispose();
			groupFilterValue().dispose();
			searchTailButtonValue().dispose();
			enabledValue().dispose();
		}
		super.disposeModel();
	}

	private void unregisterControllers() {
		SearchTailButtonModel modelValue = ((SearchTailButtonModel) searchTailButtonValue()
				.getValue());
		// Only a live, undisposed, active button is unregistered. Text equal to the first type
		// name routes to SearchController, and any other text goes to TailController.
		if (WorkbenchUtils.isLiveModel(modelValue) && !modelValue.isDisposed()
				&& modelValue.isActive()) {
			if (modelValue.getText().equals(typeNames[0])) {
				ApplicationRegistry.getBean(SearchController.class).unregister(this);
				// the tail controller is also notified while the shared flag is non-zero
				if (sharedFlag == 0) {
					return;
				}
			}
			ApplicationRegistry.getBean(TailController.class).unregister(this);
		}
	}

	@Override
	public TabItemSearchPojo toPojo3() {
		// Only the selected profile is saved. The button is reduced to its text, and the column
		// list is passed by reference.
		TabItemSearchPojo pojo = new TabItemSearchPojo();
		pojo.setId(getId());
		pojo.setName(getName());
		pojo.setOrder(getOrder());
		pojo.setGroupFilter(getGroupFilter().toPojo());
		pojo.setProfile(getProfiles().getSelectedProfile());

		SearchTailButtonModel button = getSearchTailButton();
		SearchTailButtonPojo p = new SearchTailButtonPojo();
		p.setType(button.getText());
		pojo.setSearchTailButtonPojo(p);
		pojo.setCustomizedVisibleColumns(customizedVisibleColumns);
		return pojo;
	}

	public List<String> getCustomizedVisibleColumns() {
		return customizedVisibleColumns;
	}

	public void setCustomizedVisibleColumns(List<String> visibleColumns) {
		this.customizedVisibleColumns = visibleColumns;
	}

	public List<String> getColumns() {
		return getCustomizedVisibleColumns();
	}

	public void setColumns(List<String> columns) {
		setCustomizedVisibleColumns(columns);
	}

	public TabItemValidator getSynchronizer() {
		return synchronizer;
	}

	@Override
	public BaseTabItem createTabItem(CTabFolder tabFolder, int style) {
		return new TabItemSearch(tabFolder, this, 64, style);
	}

	public void saveSnapshot() {
		// The snapshot holds a full clone taken at call time. Later edits to this model do not
		// reach it, and each call replaces the previous snapshot.
		this.snapshot = this.cloneModel();
	}

	public TabItemSearchModel getSnapshot() {
		return this.snapshot;
	}

	@Override
	public ResultCollector getDetailModel() {
		// The detail model is the delegate of the current ResultViewState, so it changes whenever
		// the filter model value is replaced.
		return getFilterModel().getDelegate();
	}
	
	@Override
	public void accept(TabItemVisitor visitor) {
		visitor.visitSearch(this);
	}
	
	private List<String> customizedVisibleColumns;
	private final TabItemValidator synchronizer;
	private final IObservableValue searchTailButton;
	private final IObservableValue groupFilter;
	private final IObservableValue profiles;
	private final IObservableValue enabled;
	private final IObservableValue filterModel;
	private final IObservableValue columnModel;
	private final IObservableValue selected;
	private final IObservableValue image;
	private final IObservableValue count;
	private final Set<StatusEntry> listeners2 = new CopyOnWriteArraySet<StatusEntry>();
	private TabItemSearchModel snapshot;

	public static boolean tracing = false;

	// Index 0 is matched in unregisterControllers to choose SearchController. Index 1 is matched
	// in chooseImage to choose the typed icons.
	private final static String[] typeNames = new String[] { decode(""),
			decode("") };

	// Reverses the XOR masking applied to string constants.
	private static String decode(String encoded) {
		// Same XOR scheme as the other decode methods, with its own five repeating masks; the
		// result is interned.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 24;
				break;
			case 1:
				mask = 82;
				break;
			case 2:
				mask = 13;
				break;
			case 3:
				mask = 89;
				break;
			default:
				mask = 104;
				break;
			}
			chars[i] ^= mask;
			i++;
		}
		return new String(chars).intern();
	}
}
