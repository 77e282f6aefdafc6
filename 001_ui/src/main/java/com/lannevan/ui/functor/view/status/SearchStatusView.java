/*
 * Shows search status as one row of six cells: icon labels for key, size, range and elapsed time,
 * then a progress bar and a percent label. createControl builds the row and hides it, and later
 * calls to setShown and updateStatus work only while the container and all of its children are
 * undisposed. updateStatus fills the labels from an AutofindOutcome. The progress bar and percent
 * label are shown only for an unfinished search. After each change it lays out the row and its
 * parent so that new text widths and visibility take effect.
 */
package com.lannevan.ui.functor.view.status;

import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.ui.application.h.PanelComponent;
import com.lannevan.ui.functor.a.a.ProgressTimeFormatter;
import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.tooltip.ToolTipSupport;
import com.lannevan.ui.runtime.state.GlobalFlags;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IWorkbenchWindow;

public class SearchStatusView implements PanelComponent {

	/**
	 * Stored for callers through getWindow; the view itself never uses it.
	 */
	private final IWorkbenchWindow window;
	private Composite container;
	private ProgressBar progressBar;
	private Label percentLabel;
	private CLabel nameLabel;
	private CLabel typeLabel;
	private CLabel infoLabel;
	private CLabel sizeLabel;
	public static int creationCount = 0;
	private static final String[] labels;

	public SearchStatusView( IWorkbenchWindow window ) {
		this.window = window;
		if ( GlobalFlags.toggled ) {
			creationCount++;
		}
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	@Override
	public void createControl( Composite parent ) {
		int count = creationCount;
		// Created hidden through setShown(false), so the row takes no space until a caller shows
		// it.
		container = new Composite( parent, SWT.NONE );
		configureLayout();
		createInfoLabel();
		createSizeLabel();
		createTypeLabel();
		createNameLabel();
		createProgressBar();
		createPercentLabel();
		setShown( false );
		if ( count != 0 ) {
			GlobalFlags.toggled = !GlobalFlags.toggled;
		}
	}

	private void configureLayout() {
		// Six columns, one for each widget created below, so all six sit on one line.
		GridLayoutFactory.fillDefaults().numColumns( 6 ).applyTo( container );
		// Sets the GridData that setShown later casts and toggles.
		GridDataFactory.fillDefaults().minSize( -1, -1 ).grab( true, false ).applyTo( container );
	}

	private void createInfoLabel() {
		infoLabel = new CLabel( container, SWT.LEFT );
		infoLabel.setImage( ImageConstants.INFO_ICON );
		ToolTipSupport.setTooltip( infoLabel, labels[3] );
	}

	private void createSizeLabel() {
		sizeLabel = new CLabel( container, SWT.LEFT );
		sizeLabel.setImage( ImageConstants.SIZE_ICON );
		ToolTipSupport.setTooltip( sizeLabel, labels[2] );
	}

	private void createTypeLabel() {
		typeLabel = new CLabel( container, SWT.LEFT );
		typeLabel.setImage( ImageConstants.TYPE_ICON );
		ToolTipSupport.setTooltip( typeLabel, labels[4] );
	}

	private void createNameLabel() {
		nameLabel = new CLabel( container, SWT.LEFT );
		nameLabel.setImage( ImageConstants.NAME_ICON );
		ToolTipSupport.setTooltip( nameLabel, labels[0] );
	}

	private void createProgressBar() {
		progressBar = new ProgressBar( container, SWT.SMOOTH );
		// A range of 0 to 100 lets the outcome's progress be used as a percent directly.
		progressBar.setMinimum( 0 );
		progressBar.setMaximum( 100 );
		GridData gd = new GridData( SWT.LEFT, SWT.CENTER, false, false );
		gd.heightHint = 10;
		gd.widthHint = 65;
		progressBar.setLayoutData( gd );
		ToolTipSupport.setTooltip( progressBar, labels[1] );
	}

	private void createPercentLabel() {
		percentLabel = new Label( container, SWT.LEFT );
		ToolTipSupport.setTooltip( percentLabel, labels[5] );
	}

	public void updateStatus( AutofindOutcome outcome, String filterId ) {
		// Returns quietly when the view was never created or was disposed, so calls after the
		// panel closes do nothing.
		if ( !WorkbenchUtils.isLive( container ) ) {
			return;
		}
		Control[] controls = container.getChildren();
		// A null outcome or any disposed child skips the update, leaving the earlier texts in
		// place.
		if ( (outcome == null) || (!WorkbenchUtils.areAllLive( controls )) ) {
			return;
		}
		if ( AccumulationMode.isSearch( filterId ) && !outcome.isFinished() ) {
			progressBar.setSelection( outcome.getProgress() );
			// A progress of 42 shows as the text "42".
			String percentText = Integer.toString( outcome.getProgress() ) + "";
			percentLabel.setText( percentText );
			progressBar.setVisible( true );
			percentLabel.setVisible( true );
			if ( creationCount != 0 ) {
				progressBar.setVisible( false );
				percentLabel.setVisible( false );
			}
		} else {
			progressBar.setVisible( false );
			percentLabel.setVisible( false );
		}
		// Each label gets its text from the formatter that matches its tooltip: elapsed time,
		// range for the filter's type, key, and raw size.
		nameLabel.setText( ProgressTimeFormatter.formatElapsed( outcome ) );
		typeLabel.setText( ProgressTimeFormatter.formatRange( outcome, AccumulationMode.getType( filterId ) ) );
		infoLabel.setText( ProgressTimeFormatter.formatKey( outcome ) );
		sizeLabel.setText( Long.toString( outcome.getSize() ) );
		container.layout();
		// The parent is laid out as well, because a wider or narrower row can change the space
		// left for its siblings.
		container.getParent().layout();
	}

	/**
	 * Hiding alone would leave an empty gap, so exclude also takes the row out of the parent's
	 * grid.
	 */
	public void setShown( boolean show ) {
		if ( !WorkbenchUtils.isLive( container ) ) {
			return;
		}
		Control[] controls = container.getChildren();
		if ( !WorkbenchUtils.areAllLive( controls ) ) {
			return;
		}
		GridData gd = (GridData) container.getLayoutData();
		gd.exclude = !show;
		container.setVisible( show );
		// Only the parent needs a layout here, since the row's own cells do not change.
		container.getParent().layout();
	}

	// Label texts are stored encoded and decoded once when the class loads.
	private static String decode( String encoded ) {
		char[] chars = encoded.toCharArray();
		for ( int index = 0; index < chars.length; index++ ) {
			int mask;
			switch ( index % 5 ) {
			case 0:
				mask = 89;
				break;
			case 1:
				mask = 50;
				break;
			case 2:
				mask = 14;
				break;
			case 3:
				mask = 93;
				break;
			default:
				mask = 12;
				break;
			}
			chars[index] = (char) ( chars[index] ^ mask );
		}
		return new String( chars ).intern();
	}

	static {
		// Six entries, read by position: 0 name tooltip, 1 progress, 2 size, 3 info, 4 type, 5
		// percent.
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for ( int index = 0; index < encoded.length; index++ ) {
			decoded[index] = decode( encoded[index] );
		}
		labels = decoded;
	}
}
