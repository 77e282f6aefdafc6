/*
 * Builds the hover popup for one result entry, with a source line, a scrollable list of the
 * entry's fields, a description and a title, stacked top to bottom in one column. JFace calls
 * createToolTipContentArea each time the tooltip opens, and it adds the sections in display order.
 * Every heading and text label comes from the same two helpers, so headings share one bold font
 * and text labels wrap. Heading texts and font keys come from the static labels array, filled once
 * when the class loads.
 */
package com.lannevan.ui.functor.view.result;

import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.EntryFormatter;
import com.lannevan.ui.runtime.state.GlobalFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class ResultToolTip extends ToolTip {

	/**
	 * The entry shown; fields, description, source and title are all read from it on each opening.
	 */
	private final ResultEntry entry;
	/**
	 * Taken from the application registry at construction and passed to the source formatter.
	 */
	private final UserPreferencesController preferences;
	public static int creationCount = 0;
	/**
	 * Indexed by position: 0 split-content heading, 1 description heading, 2 bold heading font
	 * key, 3 source heading, 4 title font key.
	 */
	private static final String[] labels;

	/**
	 * NO_RECREATE keeps an open tooltip while the mouse moves inside the control, and false for
	 * manual activation makes it open automatically on hover.
	 */
	public ResultToolTip( Control control, ResultEntry resultEntry ) {
		super( control, ToolTip.NO_RECREATE, false );
		this.entry = resultEntry;
		this.preferences = ApplicationRegistry.getBean( UserPreferencesController.class );
		if ( GlobalFlags.toggled ) {
			creationCount++;
		}
	}

	@Override
	protected Composite createToolTipContentArea( Event event, Composite parent ) {
		int count = creationCount;
		DataUnit dataUnit = entry.getDataUnit();
		Composite content = createContentArea( parent );
		addSourceSection( dataUnit, content );
		Composite scrollableContent = createScrolledContent( content );
		if ( entry instanceof StructuredEntry ) {
			StructuredEntry structured = (StructuredEntry) entry;
			// Sorting a copy orders the fields alphabetically without changing the entry's own key
			// collection.
			List<String> keys = new ArrayList<>( structured.getKeys() );
			Collections.sort( keys );
			if ( count != 0 ) {
				GlobalFlags.toggled = !GlobalFlags.toggled;
			}
			for ( String key : keys ) {
				String value = structured.getValue( key );
				addEntryField( scrollableContent, key, value );
			}
		}
		// Not an else-if: an entry that is both kinds gets its structured fields followed by the
		// split content.
		if ( entry instanceof SplitEntry ) {
			SplitEntry splitted = (SplitEntry) entry;
			addEntryField( scrollableContent, labels[0], splitted.getContent() );
		}
		scrollableContent.layout();
		scrollableContent.pack();
		// A ScrolledComposite does not size its content, so the area is packed and then fixed at
		// width 250 with 25% extra height; a packed height of 160 becomes 200.
		scrollableContent.setSize( 250, (int) (scrollableContent.getSize().y * 1.25) );
		addDescription( content );
		// Added last, so in the one-column grid the title sits below the description.
		addTitleLabel( content, EntryFormatter.formatTitle( dataUnit ) );
		return content;
	}

	private Composite createScrolledContent( Composite content ) {
		ScrolledComposite scroll = new ScrolledComposite( content, SWT.V_SCROLL | SWT.BORDER );
		scroll.setLayout( new GridLayout( 1, false ) );
		GridDataFactory.fillDefaults().hint( 200, 200 ).applyTo( scroll );
		Composite scrolledArea = new Composite( scroll, SWT.NONE );
		scrolledArea.setLayout( new GridLayout( 1, false ) );
		scroll.setContent( scrolledArea );
		GridDataFactory.fillDefaults().hint( 250, 200 ).applyTo( scrolledArea );
		return scrolledArea;
	}

	private void addDescription( Composite content ) {
		addHeading( content, labels[1] );
		addTextLabel( content, entry.getDataUnit().getDescription() );
	}

	/**
	 * Fields whose value is blank after trimming are left out, so no heading appears without text;
	 * a null value throws.
	 */
	private void addEntryField( Composite content, String key, String value ) {
		String trimmedValue = value.trim();
		if ( !trimmedValue.isEmpty() ) {
			addHeading( content, key );
			addTextLabel( content, trimmedValue );
		}
	}

	private void addSourceSection( DataUnit sourceInfo, Composite content ) {
		addHeading( content, labels[3] );
		addTextLabel( content, EntryFormatter.formatSource( preferences, entry ) );
	}

	/**
	 * Gives the parent a one-column grid too; the width hint of 280 with -1 lets the height follow
	 * the content.
	 */
	private Composite createContentArea( Composite parent ) {
		parent.setLayout( new GridLayout( 1, false ) );
		Composite content = new Composite( parent, SWT.NONE );
		content.setLayout( new GridLayout( 1, false ) );
		GridDataFactory.fillDefaults().hint( 280, -1 ).applyTo( content );
		return content;
	}

	private void addTitleLabel( Composite content, String title ) {
		Label label = new Label( content, SWT.WRAP );
		label.setText( title );
		label.setFont( JFaceResources.getFontRegistry().get( labels[4] ) );
		label.setForeground( ColorPalette.getColor( 16 ) );
		GridDataFactory.fillDefaults().align( SWT.FILL, SWT.BEGINNING ).span( 2, 1 ).grab( true, false ).applyTo( label );
	}

	private void addTextLabel( Composite content, String text ) {
		Label label = new Label( content, SWT.WRAP );
		label.setText( text.trim() );
		GridDataFactory.fillDefaults().align( SWT.FILL, SWT.BEGINNING ).grab( true, false ).applyTo( label );
	}

	private void addHeading( Composite content, String text ) {
		Label label = new Label( content, SWT.NONE );
		label.setFont( JFaceResources.getFontRegistry().getBold( labels[2] ) );
		label.setText( text );
	}

	// Label texts are stored encoded and decoded once when the class loads.
	private static String decode( String encoded ) {
		char[] chars = encoded.toCharArray();
		for ( int index = 0; index < chars.length; index++ ) {
			int mask;
			switch ( index % 5 ) {
			case 0:
				mask = 50;
				break;
			case 1:
				mask = 62;
				break;
			case 2:
				mask = 57;
				break;
			case 3:
				mask = 87;
				break;
			default:
				mask = 46;
				break;
			}
			chars[index] = (char) ( chars[index] ^ mask );
		}
		return new String( chars ).intern();
	}

	static {
		// Entries are decoded in place order, so the indices used above keep their meaning.
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for ( int index = 0; index < encoded.length; index++ ) {
			decoded[index] = decode( encoded[index] );
		}
		labels = decoded;
	}
}
