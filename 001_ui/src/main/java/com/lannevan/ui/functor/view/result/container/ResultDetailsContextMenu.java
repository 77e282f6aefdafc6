/*
 * Builds the right-click menu for a result text control, with four items: find in text, search,
 * search keeping the current filters, and copy into the search settings. The caller supplies text
 * and selection suppliers plus a selection setter, so the menu never reads the widget itself. Find
 * opens or refills a SearchDialog that highlights hits through the setter. Both search items clone
 * the active search tab's model, replace its filters with a text filter and open the clone as a
 * new tab in the combined view. A menu listener enables the items each time the menu is shown.
 */
package com.lannevan.ui.functor.view.result.container;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.dialogs.optional.MenuHolder;
import com.lannevan.ui.popup.SearchDialog;
import com.lannevan.ui.labels.EntryMatcher;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.Applicable;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.status2.StatusController;

import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;

public class ResultDetailsContextMenu {

	/**
	 * Static, so every menu instance shares it, and ResultDetailsTextComposite reads it too; the
	 * constructor inverts it whenever AbstractItemModel.equalityToggle is set.
	 */
	public static boolean keepOpen;

	// menu and status texts, stored XOR-encoded
	private static final String[] TEXTS;

	static {
		// Filled once at class load, before any menu is built.
		String[] texts = new String[6];
		texts[0] = decode("");
		texts[1] = decode("");
		texts[2] = decode("");
		texts[3] = decode("");
		texts[4] = decode("");
		texts[5] = decode("");
		TEXTS = texts;
	}
	
	private final Control control;
	final TabItemSearchModel searchModel;
	final PreferenceResultModel searchContext;
	final DualIntConsumer selectionSetter;
	final Supplier<String> selectionSupplier;
	final Supplier<String> textSupplier;
	private final Menu menu;

	final MenuItem searchItem, filteredSearchItem, copyItem;
	SearchDialog searchDialog;

	public ResultDetailsContextMenu(Control control, TabItemSearchModel searchModel, PreferenceResultModel searchContext,
		Supplier<String> selectionSupplier, Supplier<String> textSupplier,
		DualIntConsumer selectionSetter) {

		boolean wasKeepOpen = keepOpen;
		this.control = control;
		this.searchModel = searchModel;
		this.searchContext = searchContext;
		this.selectionSupplier = selectionSupplier;
		this.textSupplier = textSupplier;
		this.selectionSetter = selectionSetter;
		// Items are added in display order, and the menu listener is attached only after all item
		// fields are assigned, because menuShown reads them.
		this.menu = new MenuHolder(control).getMenu();

		this.createFindItem(menu);
		this.searchItem = createSearchItem(menu);
		this.filteredSearchItem = this.createFilteredSearchItem(menu);
		this.copyItem = this.createCopyItem(menu);

		attachMenuListener();

		// flips the shared flag when the toggle is set
		if (AbstractItemModel.equalityToggle) {
			// Uses the value captured before construction, so each constructed menu flips the flag
			// once while the toggle holds.
			keepOpen = !wasKeepOpen;
		}
	}

	/**
	 * Decodes a stored text by reversing its per-character XOR
	 */
	private static String decode(String encoded) {
		// Each character is XORed with a key picked by its position modulo 5; for example index 7
		// falls in case 2 and uses 68. XOR undoes itself, so applying the same routine again
		// restores the input.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 85;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 68;
				break;
			case 3:
				key = 56;
				break;
			default:
				key = 91;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interned, so equal decoded texts share one pooled instance.
		return new String(chars).intern();
	}

	public Menu getMenu() {
		return this.menu;
	}

	private MenuItem createFindItem(Menu menu) {
		MenuItem findItem = new MenuItem(menu, SWT.NONE);
		findItem.setText(TEXTS[0]);
		findItem.setImage(ImageConstants.FIND_IMAGE);
		findItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				showSearchDialog();
			}
		});
		return findItem;
	}
	
	/**
	 * Opens a new dialog when none exists or its shell has closed. An already open dialog is
	 * refilled with the current text and focused. A freshly opened one is refilled only while
	 * keepOpen is set.
	 */
	public void showSearchDialog() {
		if (searchDialog==null || searchDialog.isShellClosed()) {
			openSearchDialog();
			if (!keepOpen) {
				return;
			}
		}

		searchDialog.setTextAndFocus(textSupplier.get());
	}

	private void openSearchDialog() {
		// The dialog gets the two supplier values at open time. Hits are passed back through
		// selectionSetter, and after each search the searchable text is reset from
		// selectionSupplier.
		this.searchDialog = new SearchDialog(control.getShell(), TEXTS[2], textSupplier.get(),
			selectionSupplier.get()) {

			@Override
			public void highlightRange(int start, int length) {
				selectionSetter.accept(start, length);
			}

			@Override
			public void onSearchComplete() {
				searchDialog.setSearchableText(selectionSupplier.get());
			}

		};
		searchDialog.open();
	}

	private MenuItem createSearchItem(Menu menu) {
		MenuItem searchItem = new MenuItem(menu, SWT.NONE);
		searchItem.setText(TEXTS[5]);
		searchItem.setImage(ImageConstants.SEARCH_IMAGE);
		searchItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				runSearch(textSupplier.get(), false);
			}
		});
		return searchItem;
	}

	private MenuItem createFilteredSearchItem(Menu menu) {
		MenuItem filterItem = new MenuItem(menu, SWT.NONE);
		filterItem.setText(TEXTS[1]);
		filterItem.setImage(ImageConstants.SEARCH_IMAGE);
		filterItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				runSearch(textSupplier.get(), true);
			}
		});
		return filterItem;
	}

	/**
	 * Stops silently when there is no active search tab. When no further tab may be opened, it
	 * records an info status for this menu's search model instead.
	 */
	final void runSearch(String text, boolean addFilters) {
		TabItemSearch tab = WorkbenchUtils.getActiveSearchTab();
		if(tab == null) {
			return;
		}

		if (!WorkbenchUtils.canOpenSearchTab()) {
			StatusController.getInstance().recordEventForTab(Severity.INFO_FEEDBACK, searchModel, TEXTS[4]);
			return;
		}

		TabItemSearchModel model = buildSearchModel(text, addFilters, tab);

		sendToView(model);
	}

	/**
	 * Sends a search model to the combined view in order to start a new search
	 */
	private void sendToView(TabItemSearchModel model) {
		// Nothing happens unless the active part is a CombinedView.
		IWorkbenchPart part = WorkbenchUtils.getActivePart2();
		if (part instanceof CombinedView) {
			CombinedView view = (CombinedView) part;
			// The cloned model's name is cleared before the tab is added.
			model.setName(null);
			view.getTabFolder().addTab(model);
		}
	}

	/**
	 * Works on a clone, so the active tab's model keeps its own filters.
	 */
	private TabItemSearchModel buildSearchModel(String text, boolean addFilters, TabItemSearch tab) {
		TabItemSearchModel origModel = tab.getModel();
		TabItemSearchModel model = origModel.cloneModel();

		SearchTailButtonModel origButton = origModel.getSearchTailButton();
		// A fresh tail button carrying only the original's text, so the clone does not hold the
		// original button object.
		SearchTailButtonModel newButton = new SearchTailButtonModel();
		newButton.setText(origButton.getText());
		model.setSearchTailButton(newButton);

		// create a text filter
		GroupingFilterModel groupModel = model.getGroupFilter();
		List<FilterModel> filters = groupModel.getFilterModels();
		groupModel.clearFilters();
		TextFilterModel textFilter = new TextFilterModel();
		textFilter.setPattern(EntryMatcher.toPattern(text));
		// The text filter is always first in the group; kept filters follow it.
		groupModel.addFilter(textFilter);
		
		// re-add the applicable filters of the original model
		if(addFilters) {
			// Only filters implementing Applicable are carried over, in their original order.
			filters.stream().filter(t -> t instanceof Applicable).forEach(t -> groupModel.addFilter(t));
		}
		return model;
	}

	private MenuItem createCopyItem(Menu menu) {
		MenuItem copyItem = new MenuItem(menu, SWT.NONE);
		copyItem.setText(TEXTS[3]);
		copyItem.setImage(ImageConstants.FILTER_IMAGE);
		copyItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the supplied text, converted by EntryMatcher.toPattern, as the search
				// settings text instead of starting a search.
				String text = EntryMatcher.toPattern(textSupplier.get());
				searchContext.getSettings().setText(text);
			}
		});
		return copyItem;
	}

	private void attachMenuListener() {
		menu.addMenuListener(new MenuAdapter() {

			public void menuShown(MenuEvent e) {
				// Recomputed on every show. Search and copy need non-blank text.
				boolean hasText = StringUtils.isNotBlank(textSupplier.get());
				searchItem.setEnabled(hasText);
				copyItem.setEnabled(hasText);
				// Filtered search also needs at least one value filter, counted on the search
				// model given to the constructor, not on the active tab.
				boolean hasFilters = searchModel.getGroupFilter().countValueFilters()>0L;
				filteredSearchItem.setEnabled(hasText && hasFilters);
			}
		});
	}
}
