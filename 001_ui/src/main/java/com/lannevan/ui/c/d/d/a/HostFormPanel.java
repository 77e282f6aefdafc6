/*
 * Switches a titled group among four stacked pages: none, several shell sources, one source, and
 * import candidates. The choice follows events from the selection model, the cluster registry and
 * the view's hosts loader. The constructor builds the header and pages, registers the listeners,
 * and then evaluates the current selection once. onDataChanged picks a page from the selection,
 * onCandidatesUpdated switches to the import page, and the refresh handler shows the shell page
 * again, each setting the group title from the strings table. The data and refresh listeners are
 * removed when the group is disposed.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.importer.HostSettings;
import com.lannevan.ui.c.d.c.HostFormConnectionModel;
import com.lannevan.ui.c.d.c.HostFormConnectionModel.ConnectionStatus;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

public class HostFormPanel {
	protected static final int DELAY_MS = 500;	
	private static final String LABEL;
	private final SwtCustomGroup group;	
	private final TabItemHostModel hostFormHolder;
    private final SelectionModel sourceRegistry;
	private final StackLayout stack = new StackLayout();	
	private Composite pageContainer;  
	private Composite shellPage;
	private Composite emptyPage;
	private Composite multiSelectionPage;
	private MultiSelectionHostComposite multiSelectionHost;
	private Composite importPage;
	private ImportHostComposite importHost;
	private ShellHostComposite shellHost;
	private final DataSourceRegistry eventSource;
	private ValueHandler<List<Object>> refreshListener;
	private ValueHandler<List<Object>> dataListener;
	private final DataSourceActions provider;
	/**
	 * Title texts filled by the static initializer. Index 0 prefixes the import filter text, 1
	 * titles the multi-selection page, 2 prefixes a single source's description, 3 is used when
	 * there is no source, and 4 titles the empty page.
	 */
	private static final String[] strings;

	/**
	 * Pages must exist before the listeners are wired, because the handlers reach shellHost,
	 * importHost and multiSelectionHost directly.
	 */
	public HostFormPanel(SwtCustomGroup group,  DataSourceActions provider) {
		this.group = group;
		this.provider = provider;
		this.sourceRegistry = provider.getSettings();
		this.hostFormHolder = provider.getView();
		this.eventSource = provider.getClusters();
		buildLayout(group);
		registerListeners();
		
		// Evaluating a copy of the currently available items once makes the initial page match the
		// selection without waiting for a change event.
		onDataChanged(new ArrayList<Object>(sourceRegistry.getAvailableItems()));
	}

	/**
	 * The header and the page container sit in one grid column. All four pages are children of
	 * pageContainer, whose StackLayout shows only its topControl, so no page is visible until
	 * showPage sets one.
	 */
	private void buildLayout(Composite group) {
		Composite contentContainer = new Composite(group, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentContainer);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(contentContainer);
		contentContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		
		createHeader(contentContainer);
		
		pageContainer = new Composite(contentContainer, SWT.NONE);
		pageContainer.setLayout(stack);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pageContainer);

        // contentContainer is passed to the page builders only for its background colour; each
        // page is parented on pageContainer, so these calls must follow its creation.
        createEmptyPage(contentContainer);
        createMultiSelectionPage(contentContainer);
        createShellPage(contentContainer);
        createImportPage(contentContainer);
	}

	private void createMultiSelectionPage(Composite contentContainer) {
		multiSelectionPage = new Composite(pageContainer, SWT.NONE);
		multiSelectionPage.setBackground(contentContainer.getBackground());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(multiSelectionPage);
		GridLayoutFactory.fillDefaults().applyTo(multiSelectionPage);
		
		multiSelectionHost = new MultiSelectionHostComposite(provider, multiSelectionPage, SWT.NONE);
	}

	private void createImportPage(Composite contentContainer) {
		importPage = new Composite(pageContainer, SWT.NONE);
		// Unlike the other pages, the import page takes a fixed palette colour instead of the
		// container's background.
		importPage.setBackground(ColorPalette.CONTENT_BACKGROUND);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(importPage);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(importPage);
		
		importHost = new ImportHostComposite(importPage, provider);
	}

	private void createShellPage(Composite contentContainer) {
		shellPage = new Composite(pageContainer, SWT.NONE);
		shellPage.setBackground(contentContainer.getBackground());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(shellPage);
		GridLayoutFactory.fillDefaults().applyTo(shellPage);
		
		shellHost = new ShellHostComposite(shellPage, provider, SWT.NONE);
	}

	private void createEmptyPage(Composite contentContainer) {
		emptyPage = new Composite(pageContainer, SWT.NONE);
		emptyPage.setBackground(contentContainer.getBackground());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(emptyPage);
		GridLayoutFactory.fillDefaults().applyTo(emptyPage);
	}

	private void createHeader(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);		
		header.setBackground(ColorPalette.HEADER_BACKGROUND);
		// A 5-pixel height hint that grabs horizontal space only keeps the header a thin
		// full-width strip.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 5).grab(true, false).applyTo(header);
		GridLayoutFactory.fillDefaults().margins(10, 5).applyTo(header);		
	}

	/**
	 * The handler objects are kept in fields so that unregisterListeners can remove the same
	 * instances that were added here.
	 */
	private void registerListeners() {
		hostFormHolder.setHostsLoader((candidates)->onCandidatesUpdated(candidates));
						
		dataListener = new ValueHandler<List<Object>>() {
			@Override public void handleEvent(List<Object> source) {
				onDataChanged(source);
			}
		};
		sourceRegistry.addListener(dataListener);
		
		refreshListener = new ValueHandler<List<Object>>() {
			@Override public void handleEvent(List<Object> value) {
				showShellPage();
			}
		};
		eventSource.addListener(refreshListener);
				
		group.addDisposeListener(new DisposeListener() {
			@Override public void widgetDisposed(DisposeEvent e) {
				unregisterListeners();
			}
		});		
	}
	
	/**
	 * A null source shows strings[3]. Otherwise the title joins strings[2], the infix, a space and
	 * the description; with infix "" it becomes strings[2] + " " + description.
	 */
	private void showSourceStatus(DataSource dataSource, String infix) {
		group.setTitle(
				dataSource == null 
					? strings[3]
					: strings[2] + infix + " " + dataSource.getDescription()
		);
	}
	
	// Several shell sources show the multi-selection page, a single source the shell page, anything else the empty page.
	private void onDataChanged(List<Object> sources) {
		// Mixed selections fall through to the empty page. For example, three items of which two
		// are ShellDataSource give sizes 3 and 2, so the multi-selection page is not shown.
		if (sources.size() > 1) {
			List<DataSource> dataSources = filterDataSources(sources);
			if (sources.size() == dataSources.size()) {
				group.setTitle(strings[1]);
				multiSelectionHost.setSources(dataSources);
				showPage(multiSelectionPage);
				return;
			}
		}
		else {
			// With zero or one item, the page depends on getSingleSource rather than on the list.
			// The connection status is reset to IDLE and its messages cleared, so a previous
			// check's outcome is not shown for this source.
			if (sourceRegistry.getSingleSource().isPresent()) {
	            HostFormConnectionModel hostConnectionModel = hostFormHolder.getFormModel().getHostConnectionModel();
	            hostConnectionModel.setConnectionStatus(ConnectionStatus.IDLE);
	            hostConnectionModel.setConnectionMessages(null);
				showShellPage();
				return;
			}
		}
		
		showEmptyPage();
		
	}

	/**
	 * Keeps only ShellDataSource items in input order; onDataChanged compares the result's size
	 * with the input's to detect any other kind of item.
	 */
	private List<DataSource> filterDataSources(List<Object> sources) {
		List<DataSource> dataSources = sources.stream()
				.filter(s->s instanceof ShellDataSource)
				.map(s->(DataSource)s)
				.collect(Collectors.toList());
		return dataSources;
	}

	private void showEmptyPage() {
		group.setTitle(strings[4]);
		showPage(emptyPage);
	}

	/**
	 * StackLayout only brings the new topControl to the front after the container is laid out
	 * again.
	 */
	private void showPage(Composite page) {
		stack.topControl = page;
		pageContainer.layout();
	}

	/**
	 * When getSingleSource is empty, this leaves title and page unchanged, including when the
	 * refresh handler calls it. Otherwise it sets the title, raises the page and then hands the
	 * source to the shell composite.
	 */
	private void showShellPage() {
		this.sourceRegistry.getSingleSource()
			.ifPresent((source)->{
				this.showSourceStatus(source, "");
				this.showPage(shellPage);
				this.shellHost.setDataSource(source);
			});
	}
	
	private void onCandidatesUpdated(List<HostSettings> value) {
		// An empty candidate list leaves the current page in place. Otherwise any shell edit is
		// cancelled and the import composite refreshed before the title becomes strings[0]
		// followed by the view's filter text.
		if(!value.isEmpty()) {
			shellHost.cancelEditing();
			importHost.refresh();
			
			group.setTitle(strings[0] + hostFormHolder.getFilterText());
			showPage(importPage);			
		}
	}

	/**
	 * Called from the group's dispose listener.
	 */
	protected void unregisterListeners() {
		sourceRegistry.removeListener(dataListener);
		eventSource.removeListener(refreshListener);
	}	

	// Builds the XOR-masked label and string table.
	static {
		String[] decoded = new String[5];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		String label = null;
		// Decoding starts at step 4, which stores the label. Each later step stores into decoded
		// and selects the next step, so the order is label, then strings[0] through strings[4].
		int next = 4;
		decode: while (true) {
			int step = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] buffer = chars;
			int phase;
			// A single character goes straight to masking. Longer input first checks whether every
			// position is done, then masks one character per pass.
			if (length == 1) {
				phase = 0;
			} else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] work = buffer;
					int offset = position;
					while (true) {
						char ch = work[offset];
						int mask;
						// The mask repeats every five characters, chosen by the character's
						// position.
						switch (position % 5) {
						case 0:
							mask = 121;
							break;
						case 1:
							mask = 10;
							break;
						case 2:
							mask = 58;
							break;
						case 3:
							mask = 13;
							break;
						default:
							mask = 66;
							break;
						}
						work[offset] = (char) (ch ^ mask);
						position++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						offset = limit;
					}
					phase = 1;
					continue;
				}
				// Once every character is masked, the buffer becomes an interned string, and step
				// decides which slot receives it.
				if (limit <= position) {
					String value = new String(buffer).intern();
					switch (step) {
					case 0:
						target[index] = value;
						target = decoded;
						index = 2;
						encoded = "";
						next = 1;
						continue decode;
					case 1:
						target[index] = value;
						target = decoded;
						index = 3;
						encoded = "";
						next = 2;
						continue decode;
					case 2:
						target[index] = value;
						target = decoded;
						index = 4;
						encoded = "";
						next = 3;
						continue decode;
					case 3:
						target[index] = value;
						// Step 3 fills the last slot and ends the loop.
						break decode;
					case 4:
						label = value;
						encoded = "";
						next = -1;
						continue decode;
					default:
						target[index] = value;
						target = decoded;
						index = 1;
						encoded = "";
						next = 0;
						continue decode;
					}
				}
				phase = 0;
			}
		}
		LABEL = label;
		strings = decoded;
	}
}
