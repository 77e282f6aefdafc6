package com.lannevan.ui.c.f.b;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.c.f.c.TabItemSources;
import com.lannevan.ui.model.ModelTemplate;
import com.lannevan.ui.n.d.BaseTabItem;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.CTabFolder;

/**
 * A TabItemSourcesModel is the tab item model implementation for the Sources tab.
 */
public class TabItemSourcesModel extends AbstractItemModel {

	private static final String tabName;
	private static final String tabKey;

	static {
		tabName = decode("");
		tabKey = decode("");
	}

	private ProfilesModel profiles;

	/**
	 * Constructs an instance of TabItemSourcesModel with a new ProfilesModel.
	 */
	public TabItemSourcesModel() {
		this(new ProfilesModel());
	}

	/**
	 * Creates an instance of TabItemSourcesModel with the given profiles model.
	 *
	 * @param profiles The profiles model to use.
	 */
	public TabItemSourcesModel(final ProfilesModel profiles) {
		super(tabName, true);
		this.profiles = profiles;
	}

	/**
	 * Decodes a string constant (character-wise XOR).
	 *
	 * @param encoded The encoded string.
	 *
	 * @return The decoded, interned string.
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			final int key;
			switch (index % 5) {
			case 0:
				key = 127;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 75;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 11;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/** {@inheritDoc} */
	@Override
	public void setDisposable(final boolean disposable) {
		super.setDisposable(disposable);
		this.profiles.setDisposable(disposable);
	}

	/**
	 * Return the profiles model.
	 *
	 * @return The profiles model.
	 */
	public ProfilesModel getProfiles() {
		return this.profiles;
	}

	/**
	 * Sets the profiles model.
	 *
	 * @param profiles The profiles model to use.
	 */
	public void setProfiles(final ProfilesModel profiles) {
		this.profiles = profiles;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		} else {
			// Compare based on the name, ignoring case.
			final TabItemSourcesModel sourcesItem = (TabItemSourcesModel) obj;
			return StringUtils.equalsIgnoreCase(this.getName(), sourcesItem.getName());
		}
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (this.getName() == null ? 0 : this.getName().toLowerCase().hashCode());

		return result;
	}

	/**
	 * Clones this model, however, note that both models will be referencing the same profiles instance.
	 *
	 * @return The clone model.
	 */
	@Override
	public TabItemSourcesModel cloneModel() {
		final TabItemSourcesModel cloned = new TabItemSourcesModel();
		cloned.setId(this.getId());
		cloned.setName(this.getName());
		cloned.setOrder(this.getOrder());
		cloned.setProfiles(this.getProfiles());

		return cloned;
	}

	/**
	 * Dispose of the model.
	 */
	@Override
	public void disposeModel() {
		if (this.isDisposable() && !this.isDisposed()) {
			final TabItemSourcesModelDisposer modelDisposer = new TabItemSourcesModelDisposer();
			modelDisposer.update();
		}
	}

	private void disposeBase() {
		super.disposeModel();
	}

	/** {@inheritDoc} */
	@Override
	public TabItemSourcesPojo toPojo3() {
		final TabItemSourcesPojo pojo = new TabItemSourcesPojo();
		pojo.setId(this.getId());
		pojo.setName(this.getName());
		pojo.setOrder(this.getOrder());

		return pojo;
	}

	@Override
	public BaseTabItem createTabItem(final CTabFolder folder, final int order) {
		return new TabItemSources(folder, this, 64, order);
	}

	private class TabItemSourcesModelDisposer extends ModelTemplate {

		@Override
		protected void onCompute() {
			TabItemSourcesModel.this.disposeBase();
		}

		@Override
		protected void onPersist() {
			TabItemSourcesModel.this.profiles.disposeModel();
		}
	}
}
