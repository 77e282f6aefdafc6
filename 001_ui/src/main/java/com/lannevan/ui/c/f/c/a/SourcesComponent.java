/*
 * Builds and runs a panel that lists the data paths of the profile selected in a ProfilesModel,
 * with a toolbar, a delayed search filter and drag-and-drop. The constructor builds every widget
 * first and only then attaches the key, selection and usage listeners, because those listeners
 * reach into the table and the toolbar items. refresh() is the central step: table selection
 * changes, Ctrl+A and asynchronous notices from the search/tail usage controller all call it. It
 * swaps the toolbar for a placeholder, sets which buttons are enabled and retitles the group.
 * Button, key and drop actions are handed to the ImportListener, and dispose() detaches the
 * binding and the listeners that attachListeners registered.
 */
package com.lannevan.ui.c.f.c.a;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.ImportListener;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.c.f.b.ObservableText;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.c.SourcesFilter;
import com.lannevan.ui.profiles.dnd.DataPathTableDropListener;
import com.lannevan.ui.profiles.dnd.ProfileDragSource;
import com.lannevan.ui.profiles.dnd.ProfileListTransfer;
import com.lannevan.ui.profiles.table.SourcesTableViewer;
import com.lannevan.ui.c.d.d.a.ToolItemRegistry;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SourcesComponent
{

	// labels are stored XOR-masked with this repeating key
	private static final int[] LABEL_KEY = { 15, 11, 26, 28, 9 };

	/**
	 * Decoded once at class load and read by position: 0, 1 and 2 are the remove, edit and add
	 * texts, 3 is the search hint, 4 to 6 are title parts and 7 is the placeholder text.
	 */
	private static final String[] labels = decodeLabels("", "", "", "", "", "", "", "");

	/**
	 * Sentinel event that the remove button passes to handleKeyDelete, which matches it with
	 * equals so a toolbar click passes the same check as a real DEL key press.
	 */
	private static final Event deleteKeyEvent = new Event();

	private final ProfilesUsedBySearchOrTailController searchOrTailController = ProfilesUsedBySearchOrTailController
		.getInstance();

	/**
	 * Holds the search-field binding and is disposed in dispose().
	 */
	private final DataBindingContext bindingContext = new DataBindingContext(
		RealmUtil.getRealm());

	/**
	 * The search field writes into this text through the delayed binding, SourcesFilter reads it,
	 * and valueChangeListener refreshes the table whenever it changes.
	 */
	private final ObservableText pathFilterModel = new ObservableText();

	private final ItemModel context;
	private final ProfilesModel model;
	/**
	 * Package-visible handler for add, edit, remove, paste and drop actions; it is also passed to
	 * the table viewer.
	 */
	final ImportListener actionHandler;

	private Composite toolbarHolder;
	private Composite placeholderHolder;
	private Composite stackHolder;
	/**
	 * Shows either toolbarHolder or placeholderHolder; refresh() switches between them through
	 * topControl.
	 */
	private StackLayout stackLayout;
	private ToolItem addItem;
	private ToolItem removeItem;
	private ToolItem editItem;
	private ClearableText searchField;

	/**
	 * Created in createTable during construction, before init() attaches listeners to it.
	 */
	SourcesTableViewer table;
	private SwtCustomGroup group;
	private IValueChangeListener valueChangeListener;
	private ISelectionChangedListener selectionListener;
	private ProfilesUsedBySearchOrTailController.IProfilesUsedBySearchOrTailChangeListener usageListener;
	private final SourcesTableViewer.Style style;

	/**
	 * createContents must run before init(), since init() adds listeners to the table and its
	 * viewer.
	 */
	public SourcesComponent(final Composite parent, final ItemModel analyzerModel, final ProfilesModel profilesModel,
		final ImportListener importListener, final SourcesTableViewer.Style style)
	{
		this.context = analyzerModel;
		this.model = profilesModel;
		this.actionHandler = importListener;
		this.style = style;

		createContents(parent);
		init();
	}

	/**
	 * Each char is XORed with LABEL_KEY[j % LABEL_KEY.length], so the key repeats every five
	 * chars; for example, the char at index 6 uses LABEL_KEY[1]. Applying XOR twice with the same
	 * key gives back the input, and each result is interned.
	 */
	private static String[] decodeLabels(final String... encoded)
	{
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				chars[j] = (char) (chars[j] ^ LABEL_KEY[j % LABEL_KEY.length]);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	/**
	 * The toolbar area is created before the table, so in the group's grid layout it sits above
	 * the table; the title is set once here from the current selection.
	 */
	private void createContents(final Composite parent)
	{
		group = new SwtCustomGroup(parent, SWT.NONE);
		group.setBackground(parent.getBackground());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
		GridLayoutFactory.swtDefaults().applyTo(group);

		createToolbarArea(group);
		createTable(group);
		updateGroupTitle();
	}

	private void createTable(final Composite parent)
	{
		table = new SourcesTableViewer(parent, model, actionHandler, style);
		// The filter hides rows according to the current text in pathFilterModel.
		table.getViewer().addFilter(new SourcesFilter(pathFilterModel));
	}

	private void createToolbarArea(final Composite parent)
	{
		Composite toolbarArea = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbarArea);
		// The stack holder and the search field share this row.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(toolbarArea);

		stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;

		stackHolder = new Composite(toolbarArea, SWT.NONE);
		// This grid layout is replaced by stackLayout once both stacked children exist.
		GridLayoutFactory.fillDefaults().applyTo(stackHolder);

		// normal toolbar section
		toolbarHolder = new Composite(stackHolder, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(toolbarHolder);

		// placeholder section
		placeholderHolder = new Composite(stackHolder, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(placeholderHolder);
		Label placeholderLabel = new Label(placeholderHolder, SWT.NONE);
		placeholderLabel.setText(labels[7]);
		placeholderLabel.setForeground(ColorPalette.getColor(16));
		GridDataFactory.fillDefaults().indent(10, 5).applyTo(placeholderLabel);

		// The placeholder stays on top until refresh() finds an unlisted selection.
		stackHolder.setLayout(stackLayout);
		// by default, initialize with placeholder
		stackLayout.topControl = placeholderHolder;

		// add main toolbar items
		createToolbar(toolbarHolder);

		// add background progress indicator
		createProgressIndicator(toolbarHolder);

		// add search area
		createSearchField(toolbarArea);
	}

	private void createProgressIndicator(final Composite parent)
	{
		@SuppressWarnings("unused")
		ProgressIndicatorComposite progressIndicator = new ProgressIndicatorComposite(parent, model, 20);
	}

	private void createToolbar(final Composite parent)
	{
		ToolBar toolbar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(toolbar);

		// The edit item runs onAddPressed, which calls changePath only when the profile is not
		// used by search or tail; the remove item passes the sentinel event.
		addItem = addToolItem(toolbar, labels[2], ImageConstants.ICON_ADD,
			() -> actionHandler.addSources());
		editItem = addToolItem(toolbar, labels[1], ImageConstants.ICON_EDIT, () -> onAddPressed());
		removeItem = addToolItem(toolbar, labels[0], ImageConstants.ICON_REMOVE,
			() -> handleKeyDelete(deleteKeyEvent));
	}

	/**
	 * Creates a flat item that runs the given action on selection and registers it with
	 * ToolItemRegistry before returning it.
	 */
	private ToolItem addToolItem(final ToolBar toolbar, final String text, final Image image, final Runnable runnable)
	{
		ToolItem toolItem = new ToolItem(toolbar, SWT.NONE);
		toolItem.setText(text);
		toolItem.setImage(image);
		toolItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				runnable.run();
			}
		});
		ToolItemRegistry.INSTANCE.register(toolItem);
		return toolItem;
	}

	private void createSearchField(final Composite parent)
	{
		searchField = new ClearableText(parent, SWT.BORDER);
		searchField.getTextField().setMessage(labels[3]);
		GridDataFactory.fillDefaults()
			.align(SWT.END, SWT.CENTER)
			.grab(true, false)
			.hint(150, SWT.DEFAULT)
			.applyTo(searchField);

		// Text from Modify events passes on only after typing has paused for 1000 ms, so the table
		// is not filtered on every keystroke.
		ISWTObservableValue delayedObservable = SWTObservables.observeDelayedValue(1000,
			SWTObservables.observeText(searchField.getTextField(), SWT.Modify));

		// With null strategies the binding uses default update strategies in both directions.
		bindingContext.bindValue(delayedObservable, pathFilterModel.getTextObservable(), null, null);
	}

	/**
	 * Example: with an unlisted selection, two selected rows and a profile not in use, add and
	 * remove are enabled and edit is not, since it needs exactly one row. If search or tail uses
	 * the profile, all three are disabled unless allowDeleteWithoutWarning is set, in which case
	 * the same rules apply.
	 */
	public void refresh()
	{
		int selectionCount = table.getSelectionCount();
		boolean enabled = model.hasUnlistedSelection();

		stackLayout.topControl = enabled ? toolbarHolder : placeholderHolder;
		// Without layout() the new topControl would not show.
		stackHolder.layout();

		if (isSearchOrTailUsingProfile())
		{
			addItem.setEnabled(false);
			removeItem.setEnabled(false);
			editItem.setEnabled(false);

			if (ProfilesComponent.allowDeleteWithoutWarning)
			{
				addItem.setEnabled(enabled);
				removeItem.setEnabled(enabled && selectionCount > 0);
				editItem.setEnabled(enabled && selectionCount == 1);
			}

		}
		else
		{

			addItem.setEnabled(enabled);
			removeItem.setEnabled(enabled && selectionCount > 0);
			editItem.setEnabled(enabled && selectionCount == 1);

		}

		updateGroupTitle();
	}

	/**
	 * No profile or a temporary one gives labels[6]; otherwise the title is the profile name, or
	 * labels[4] plus the name when there is an unlisted selection, with labels[5] appended if
	 * search or tail uses the profile.
	 */
	private void updateGroupTitle()
	{
		boolean enabled = model.hasUnlistedSelection();
		DataProfile profile = model.getSelectedProfile();

		String title = labels[6];
		if (profile != null && !profile.isTemporary())
		{
			title = profile.getName();
			if (enabled)
			{
				title = labels[4] + profile.getName();
				if (isSearchOrTailUsingProfile())
				{
					title += labels[5];
				}
			}
		}

		group.setTitle(title);
	}

	public SourcesTableViewer getTable()
	{
		return table;
	}

	private void init()
	{
		attachKeyListeners();
		attachListeners();
		setupDragAndDrop();
	}

	/**
	 * Rows drag out as profile lists, and files dropped on the table are handled by
	 * DataPathTableDropListener.
	 */
	private void setupDragAndDrop()
	{
		// setup dragging from the sources table
		table.getViewer()
			.addDragSupport(DND.DROP_COPY, new Transfer[] { ProfileListTransfer.getInstance() },
				new ProfileDragSource());

		// setup dropping of files on sources table
		DataPathTableDropListener dataPathDropListener = new DataPathTableDropListener(context,
			ApplicationRegistry.getBean(ConfigurationController.class), actionHandler, model);
		table.getViewer().addDropSupport(DND.DROP_COPY, new Transfer[] { FileTransfer.getInstance() },
			dataPathDropListener);
	}

	private void attachListeners()
	{
		// Kept in fields so dispose() removes the same instances.
		selectionListener = event -> refresh();

		valueChangeListener = event -> table.refresh();

		// Disposal is checked twice: before the display is fetched, and again inside asyncExec,
		// because the table may be disposed by the time the queued task runs.
		usageListener = () -> {

			// skip this listener if control is disposed
			if (toolbarHolder == null || toolbarHolder.isDisposed())
			{
				return;
			}

			// always fire changes asynchronously
			Display display = toolbarHolder.getDisplay();
			display.asyncExec(() -> {
				if (!table.getTableControl().isDisposed())
				{
					refresh();
				}
			});
		};

		table.getViewer().addSelectionChangedListener(selectionListener);
		pathFilterModel.getTextObservable().addValueChangeListener(valueChangeListener);

		searchOrTailController.addListener(usageListener);
	}

	/**
	 * Handles MOD1 shortcuts: Ctrl+A selects all rows and refreshes, Ctrl+C calls clearClipboard
	 * and Ctrl+V calls pasteSources.
	 */
	private void attachKeyListeners()
	{
		KeyListener keyListener = new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e)
			{
				boolean allowDeleteWithoutWarning = ProfilesComponent.allowDeleteWithoutWarning;
				if ((e.stateMask & SWT.MOD1) != 0)
				{
					if (e.keyCode == 'a')
					{
						table.getTableControl().selectAll();
						refresh();
						if (!allowDeleteWithoutWarning)
						{
							return;
						}
					}

					if (e.keyCode == 'c')
					{
						actionHandler.clearClipboard();
						if (!allowDeleteWithoutWarning)
						{
							return;
						}
					}

					if (e.keyCode == 'v')
					{
						actionHandler.pasteSources();
					}
				}
			}
		};

		table.getTableControl().addKeyListener(keyListener);
		// A double-click does the same as the edit button.
		table.getTableControl().addListener(SWT.MouseDoubleClick, event -> onAddPressed());
		// Every KeyDown goes here; handleKeyDelete acts only on DEL.
		table.getTableControl().addListener(SWT.KeyDown, event -> handleKeyDelete(event));
	}

	private void onAddPressed()
	{
		if (!isSearchOrTailUsingProfile())
		{
			actionHandler.changePath();
		}
	}

	/**
	 * Acts only when the selected profile is not used by search or tail, and the event is either
	 * the sentinel or a KeyDown with keyCode DEL.
	 */
	private void handleKeyDelete(final Event event)
	{
		if (!isSearchOrTailUsingProfile() && (deleteKeyEvent.equals(event)
			|| (event.type == SWT.KeyDown && event.keyCode == SWT.DEL)))
		{
			actionHandler.reloadIndicator();
		}
	}

	/**
	 * Widgets are not disposed here; they belong to the parent composite.
	 */
	public void dispose()
	{
		bindingContext.dispose();

		pathFilterModel.getTextObservable().removeValueChangeListener(valueChangeListener);
		table.getViewer().removeSelectionChangedListener(selectionListener);
		searchOrTailController.removeListener(usageListener);
	}

	/**
	 * The selected profile is passed on as is, even when it is null.
	 */
	private boolean isSearchOrTailUsingProfile()
	{
		DataProfile profile = model.getSelectedProfile();
		return searchOrTailController.containsProfile(profile);
	}

}
