/*
 * Attaches a JFace ContentProposalAdapter to an SWT control so that typing or a trigger key offers
 * completion proposals. Each constructor stores its inputs, then calls initialize to build the
 * auto-activation characters, then setupAdapter. setupAdapter builds a default proposal provider
 * from items and values when none was passed, creates the adapter, and installs focus and traverse
 * listeners. filterChars must exist before setupAdapter runs, because it is passed to the
 * adapter's constructor. The active flag set through setActive and the static instanceCount
 * together decide whether Tab stays inside an open proposal popup.
 */
package com.lannevan.ui.autocomplete;

import com.google.common.base.Preconditions;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class AutocompleteComponent {
	// Messages are stored XOR-encoded and decoded when the class loads
	private static final String[] messages = { decode(""), decode(""),
			decode(""), decode("") };

	private IContentProposalProvider contentProvider;
	private ProposalLabelProvider labelProvider;

	private Collection<?> items;
	private ProposalItemDelegate<?> itemProvider;

	private final IControlContentAdapter contentAdapter;
	final Control control;

	private KeyStroke keyStroke;
	private char[] filterChars;

	private String[] values = new String[0];

	ContentProposalAdapter proposalAdapter;
	boolean active = false;
	private boolean includeAll = false;

	public static int instanceCount;

	public AutocompleteComponent(Collection<?> items,
			ProposalItemDelegate<?> itemProvider,
			ProposalLabelProvider labelProvider, Control control,
			String[] values, IControlContentAdapter contentAdapter,
			KeyStroke triggerChar, boolean includeAll) {
		// values is cloned below, so a null array is rejected here with messages[0] as the error
		// text; the other arguments are not checked.
		Preconditions.checkNotNull(values, messages[0]);

		this.items = items;
		this.itemProvider = itemProvider;
		this.labelProvider = labelProvider;
		this.control = control;
		this.contentAdapter = contentAdapter;
		// Cloning keeps later edits to the caller's array out of filterChars and out of the
		// default provider.
		this.values = values.clone();
		this.keyStroke = triggerChar;
		this.includeAll = includeAll;

		initialize();
		setupAdapter();

		// instanceCount is static and grows only for constructions made through this constructor
		// while AbstractItemModel.equalityToggle is true; the traverse listener reads it.
		if(AbstractItemModel.equalityToggle){ ++instanceCount;}
	}

	/**
	 * A supplied provider means setupAdapter skips the built-in one; values stays empty and
	 * keyStroke stays null, so only the messages and backspace characters end up in filterChars.
	 */
	public AutocompleteComponent(Control control,
			IContentProposalProvider provider,
			ProposalLabelProvider labelProvider,
			IControlContentAdapter contentAdapter) {
		this.control = control;
		this.contentAdapter = contentAdapter;
		this.contentProvider = provider;
		this.labelProvider = labelProvider;

		initialize();
		setupAdapter();
	}

	/**
	 * Passes a null label provider, so setupAdapter leaves the adapter's label provider unset.
	 */
	public AutocompleteComponent(Control control,
			IContentProposalProvider provider,
			IControlContentAdapter contentAdapter) {
		this(control, provider, null, contentAdapter);
	}

	/**
	 * contentProvider stays null, so setupAdapter builds the default provider from items and
	 * itemProvider with the empty values array and includeAll false.
	 */
	public AutocompleteComponent(List<Object> items,
			ProposalItemDelegate<?> itemProvider,
			ProposalLabelProvider labelProvider, Control control,
			IControlContentAdapter contentAdapter) {
		this.items = items;
		this.itemProvider = itemProvider;
		this.labelProvider = labelProvider;
		this.control = control;
		this.contentAdapter = contentAdapter;

		initialize();
		setupAdapter();
	}

	AutocompleteComponent(List<Object> items,
			ProposalItemDelegate<?> itemProvider, Control control,
			IControlContentAdapter contentAdapter) {
		this(items, itemProvider, null, control, contentAdapter);
	}

	/**
	 * This overridable hook runs in every constructor before setupAdapter, and any override must
	 * still leave filterChars filled.
	 */
	protected void initialize() {
		buildFilterChars();
	}

	protected void setupAdapter() {
		// The built-in provider receives the same values array that buildFilterChars appended, so
		// typed value characters and offered proposals come from one source.
		if (contentProvider == null) {
			contentProvider = new AutocompleteComponentContentProposalProvider(
					items, itemProvider, values, includeAll);
		}

		proposalAdapter = new ContentProposalAdapter(control, contentAdapter,
				contentProvider, keyStroke, filterChars);

		if (labelProvider != null) {
			proposalAdapter.setLabelProvider(labelProvider);
		}

		// Providers derived from AutocompleteProviderBase get the control and the adapter only
		// after the adapter exists, so this step must follow its construction.
		if (contentProvider instanceof AutocompleteProviderBase) {
			AutocompleteProviderBase provider = (AutocompleteProviderBase) contentProvider;

			provider.setControl(control);
			provider.setAdapter(proposalAdapter);
		}

		// Style and listeners need the adapter built, so these calls run last.
		configureAdapterStyle();
		installFocusListener();
		installTraverseListener();
	}

	/**
	 * Accepted proposals replace the control's whole content. The popup does no filtering of its
	 * own, and keystrokes keep reaching the control while the popup is open.
	 */
	protected void configureAdapterStyle() {
		proposalAdapter
				.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		proposalAdapter
				.setFilterStyle(ContentProposalAdapter.FILTER_NONE);
		proposalAdapter.setPropagateKeys(true);
	}

	private void installFocusListener() {
		control.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent event) {
				// The popup is resized on every focus gain from the control's current width minus
				// 3 and a fixed height of 100; a control 250 wide gets a 247 by 100 popup.
				int popupWidth = AutocompleteComponent.this.control.getBounds().width;
				Point proposalSize = new Point(popupWidth - 3, 100);
				proposalAdapter.setPopupSize(proposalSize);
			}

			@Override
			public void focusLost(FocusEvent event) {
				/* Do nothing */
			}
		});
	}

	private void installTraverseListener() {
		control.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent event) {
				// When active and the popup holds focus, Tab is swallowed only if instanceCount is
				// 0. With a nonzero count, execution falls through to the block below, which sets
				// doit back to true. When the popup lacks focus, the event is left untouched.
				if (active
						&& event.detail == SWT.TRAVERSE_TAB_NEXT) {
					if (!proposalAdapter.hasProposalPopupFocus())
						return;
					event.doit = false;
					if (instanceCount == 0)
						return;
				}

				// Reached for every Tab-next except the early returns above: the adapter is
				// switched off and on again and the traversal is allowed.
				if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
					proposalAdapter.setEnabled(false);
					proposalAdapter.setEnabled(true);
					event.doit = true;
				}
			}
		});
	}

	/**
	 * Concatenates messages[1], the upper-cased messages[2], messages[3], a backspace and every
	 * string in values, in that order, with duplicates kept; values {"a","bc"} append 'a', 'b',
	 * 'c' at the end.
	 */
	public void buildFilterChars() {

		String defaultFilterCharacters_ = messages[2];
		String defaultFilterCharacters = defaultFilterCharacters_
				.toUpperCase();
		// The variable is reused to hold a single backspace, so a backspace keystroke is among the
		// auto-activation characters.
		defaultFilterCharacters_ = new String(
				new char[] { '\b' });

		StringBuffer buffer = new StringBuffer();
		for (String k : values) {
			buffer.append(k);
		}

		filterChars = (messages[1] + defaultFilterCharacters + messages[3]
				+ defaultFilterCharacters_ + buffer.toString()).toCharArray();
	}

	public Collection<?> getItems() {
		return items;
	}

	public ProposalItemDelegate<?> getItemProvider() {
		return itemProvider;
	}

	public ContentProposalAdapter getProposalAdapter() {
		return proposalAdapter;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * XORs each character with a mask chosen by its index modulo 5, cycling through 116, 39, 118,
	 * 70 and 1; for index 7, 7 % 5 = 2 gives mask 118. Applying it twice returns the input, and
	 * interning makes equal results share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 116;
				break;
			case 1:
				mask = 39;
				break;
			case 2:
				mask = 118;
				break;
			case 3:
				mask = 70;
				break;
			default:
				mask = 1;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
