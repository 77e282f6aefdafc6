/*
 * Provides an SWT panel for editing an ordered list of log level patterns, with a toolbar to add,
 * remove and reorder entries, a single editable table column, and two check boxes bound to flags
 * on the owning configuration. setInputObject takes a configuration, category or type, finds the
 * pattern list and the configuration that owns it, and feeds that list to the table viewer.
 * Toolbar and table events change the model, refresh the viewer, restore a selection and recompute
 * which buttons are enabled. Adding a pattern is only possible when the input is a type.
 * Registered value handlers get the changed pattern, or null when only a check box flag changed.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.model.loglevel.LogLevelPattern;
import com.lannevan.core.api.model.loglevel.LogLevelType;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.popup.InfoTooltipLabel;
import com.lannevan.ui.popup.TooltipLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Composite for editing the log level patterns.
 */
public class LogLevelPatternsComposite extends Composite {

	/**
	 * Eleven UI texts filled once by the static block below, each index used for one widget: 8
	 * group title, 10 description, 2/4/5/3 toolbar tooltips, 0/1 and 6/7 check box texts and their
	 * info labels, 9 column header.
	 */
	private static final String[] labels;

	// Decodes the label texts
	static {
		// Eleven slots, one for each state from -1 to 9 that the loop below passes through.
		String[] labels2 = new String[ 11];
		int i2 = 0;
		String string = "";
		int state = -1;
		loop: while (true) {
			char[] charArray = string.toCharArray();
			int len = charArray.length;
			// Each character is XORed with one of five fixed characters chosen by its position
			// modulo 5, so positions 0, 5, 10 use the same key character; the key repeats
			// regardless of string length.
			for( int i = 0; i < len; i++) {
				switch( i%5) {
				case 0: charArray[ i] ^= '!'; break;
				case 1: charArray[ i] ^= 'c'; break;
				case 2: charArray[ i] ^= 'e'; break;
				case 3: charArray[ i] ^= '/'; break;
				case 4: charArray[ i] ^= '.'; break;
				}
			}
			String s2 = new String( charArray).intern();
			// Each state stores the decoded text in the next slot, resets the source and moves to
			// the next state; state 9 stores the eleventh text at index 10, publishes the array to
			// the final field and leaves the loop.
			switch( state) {
			case -1: labels2[ i2++] = s2; string = ""; state = 0; continue loop;
			case 0: labels2[ i2++] = s2; string = ""; state = 1; continue loop;
			case 1: labels2[ i2++] = s2; string = ""; state = 2; continue loop;
			case 2: labels2[ i2++] = s2; string = ""; state = 3; continue loop;
			case 3: labels2[ i2++] = s2; string = ""; state = 4; continue loop;
			case 4: labels2[ i2++] = s2; string = ""; state = 5; continue loop;
			case 5: labels2[ i2++] = s2; string = ""; state = 6; continue loop;
			case 6: labels2[ i2++] = s2; string = ""; state = 7; continue loop;
			case 7: labels2[ i2++] = s2; string = ""; state = 8; continue loop;
			case 8: labels2[ i2++] = s2; string = ""; state = 9; continue loop;
			case 9: labels2[ i2++] = s2; labels = labels2; break loop;
			}
		}
	}

	public static int debugFlag;

    /** Index of the column to edit. */
    private final int editColumn = UIUtils.getWindowsFlag();

	/**
	 * Handlers told about pattern changes made through this panel; the same handlers are also
	 * registered with the editing support so cell edits reach them too.
	 */
	private final List<ValueHandler<LogLevelPattern>> changeListeners = new ArrayList<>();

	private ToolItem addItem;
	private ToolItem removeItem;
	private ToolItem moveUpItem;
	private ToolItem moveDownItem;
	/**
	 * Viewer whose input is the current pattern list; its selection drives the remove and move
	 * actions.
	 */
	private TableViewer patternViewer;

	Button nonAlphanumericButton;
	Button allCharsButton;

	/**
	 * Last object passed to setInputObject, or null after clearInput; only a LogLevelType input
	 * enables adding and moving.
	 */
	private Object input;

	/**
	 * Configuration that owns the current input, found by walking up from a category or type; read
	 * and written by the two check boxes.
	 */
	LogLevelConfiguration configuration;
	/**
	 * The pattern list currently shown, used to look up indexes for selection after a removal.
	 */
	private List<LogLevelPattern> patterns;

	private LogLevelPatternLabelProvider labelProvider;

	private LogLevelTableEditingSupport editingSupport;

	/**
	 * Set in buildTable before configureColumns, whose resize listener reads it.
	 */
	Table table;

	/**
	 * Starting width of the pattern column, replaced on the first resize by the fitted width.
	 */
	private static final int columnWidth = 130;

	/**
	 * Instantiates a new patterns composite.
	 *
	 * @param parent the parent
	 *
	 */
	public LogLevelPatternsComposite(Composite parent) {
		super( parent, SWT.NONE);

		// Build the ui
		buildUi();
	}

	/**
	 * Build the ui.
	 */
	private void buildUi() {

		// A 20 pixel top margin separates the group from content above; the other margins are
		// zero.
		GridLayoutFactory.swtDefaults().extendedMargins( 0, 0, 20, 0).applyTo( this);

		SwtCustomGroup localGroup = new SwtCustomGroup( this, SWT.NONE);
		localGroup.setTitle( labels[ 8]);

		GridLayoutFactory.swtDefaults().applyTo( localGroup);

		GridDataFactory.fillDefaults().grab( true, true).applyTo( localGroup);

		// The order matters: the table must exist before addListeners attaches to it, and
		// updateButtonStates needs every tool item created.
		buildContent( localGroup);

		buildTable( localGroup);

		buildNonAlphanumericOption( localGroup);

		buildAllCharsOption( localGroup);

		addListeners();

		// With no input yet, this disables add, remove and both move items.
		updateButtonStates();
	}

	/**
	 * Build the content.
	 *
	 * @param parent the parent
	 */
	private void buildContent( Composite parent) {

		Composite paneComposite = new Composite( parent, 16);
		GridLayoutFactory.fillDefaults().numColumns( 2).applyTo( paneComposite);

		GridDataFactory.fillDefaults().grab( true, false).applyTo( paneComposite);

		buildDescription( paneComposite);

		buildToolBar( paneComposite);

	}

	/**
	 * Build the description.
	 *
	 * @param parent the parent
	 */
	private void buildDescription(Composite parent) {

		TooltipLabel scrollGroupListenerHelper = new TooltipLabel( parent);
		scrollGroupListenerHelper.setText( labels[ 10]);
		GridDataFactory.fillDefaults().align( SWT.LEFT, SWT.CENTER).applyTo( scrollGroupListenerHelper.getLabel());

	}

	/**
	 * Build the tool bar.
	 *
	 * @param parent the parent
	 */
	private void buildToolBar(Composite parent) {

		ToolBar toolBar = new ToolBar( parent, SWT.FLAT | SWT.RIGHT);
		GridDataFactory.fillDefaults().grab( true, false).align( SWT.END, SWT.CENTER).applyTo( toolBar);

		// The separator splits add/remove from the move pair; each item is only a tooltip and
		// image until addListeners wires it.
		addItem = createToolItem( toolBar, labels[ 2], ImageConstants.ADD);
		removeItem = createToolItem( toolBar, labels[ 4], ImageConstants.REMOVE);
		new ToolItem(toolBar, SWT.SEPARATOR);
		moveUpItem = createToolItem( toolBar, labels[ 5], ImageConstants.MOVE_UP);
		moveDownItem = createToolItem( toolBar, labels[ 3], ImageConstants.MOVE_DOWN);

	}

	/**
	 * Creates the tool item.
	 *
	 * @param toolBar the tool bar
	 * @param tip the tip
	 * @param image the image
	 *
	 * @return the tool item
	 */
	private ToolItem createToolItem(ToolBar toolBar, String tip, Image image) {

		ToolItem item = new ToolItem( toolBar, SWT.PUSH);
		item.setToolTipText( tip);
		item.setImage( image);

		return item;
	}

	/**
	 * Build the table.
	 *
	 * @param parent the parent
	 */
	private void buildTable( Composite parent) {

		patternViewer = new TableViewer( parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table = patternViewer.getTable();
		GridDataFactory.fillDefaults().grab( true, true).applyTo( table);

		table.setLinesVisible( false);
		table.setHeaderVisible( false);

		patternViewer.setContentProvider( ArrayContentProvider.getInstance());

		ColumnViewerEditorActivationStrategy activationStrategy = new LogLevelEditorActivationStrategy( patternViewer);

		// Horizontal tabbing lets Tab move between editable cells when an editor is open.
		TableViewerEditor.create( patternViewer, activationStrategy, ColumnViewerEditor.TABBING_HORIZONTAL);

		// The hidden column, when created, must come first so the pattern column lands at the
		// index held in editColumn.
		configureHiddenColumn();

		configureColumns();

		// Needs labelProvider, which configureColumns sets, so this call must come after it.
		installBackgroundPainter( patternViewer.getTable());
	}

	/**
	 * Builds the non-alphanmeric composite.
	 *
	 * @param parent the parent
	 */
	private void buildNonAlphanumericOption( Composite parent) {

		Composite paneComposite = new Composite( parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns( 2).applyTo( paneComposite);

		nonAlphanumericButton = new Button( paneComposite, SWT.CHECK);
		nonAlphanumericButton.setText( labels[ 0]);

		TooltipLabel scrollGroupListenerHelper = new InfoTooltipLabel( paneComposite);
		scrollGroupListenerHelper.setText( labels[ 1]);

		GridDataFactory.fillDefaults().align( SWT.LEFT, SWT.CENTER).applyTo( scrollGroupListenerHelper.getLabel());

	}

	/**
	 * Builds the "all characters allowed" composite.
	 *
	 * @param parent the parent
	 */
	private void buildAllCharsOption( Composite parent) {

		Composite paneComposite = new Composite( parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns( 2).applyTo( paneComposite);

		allCharsButton = new Button( paneComposite, SWT.CHECK);
		allCharsButton.setText( labels[ 6]);

		TooltipLabel scrollGroupListenerHelper = new InfoTooltipLabel( paneComposite);
		scrollGroupListenerHelper.setText( labels[ 7]);
		GridDataFactory.fillDefaults().align( SWT.LEFT, SWT.CENTER).applyTo( scrollGroupListenerHelper.getLabel());

	}

	/**
	 * Adds a hidden, zero-width column when the flag is set.
	 */
	private void configureHiddenColumn() {

		// With the flag at 1 a zero-width column takes index 0 and the pattern column becomes
		// index 1; with the flag at 0 the pattern column is index 0; either way it matches
		// editColumn, which reads the same flag.
		if( UIUtils.getWindowsFlag() == 1) {

			TableViewerColumn viewerColumn = new TableViewerColumn( patternViewer, SWT.LEAD);
			viewerColumn.setLabelProvider( new ColumnLabelProvider());

			TableColumn column = viewerColumn.getColumn();
			column.setWidth( 0);
			column.setResizable( false);
			column.setMoveable( false);

		}
	}

	/**
	 * Configure columns.
	 */
	private void configureColumns() {

		// Pattern column
		TableViewerColumn viewerColumn = new TableViewerColumn( patternViewer, SWT.NONE);

		// The default label provider uses the toString method

		viewerColumn.setLabelProvider( new ColumnLabelProvider() {

			@Override
			public String getText( Object object) {
				return object.toString();
			}

		});

		// This provider supplies the text and also the background colour used by
		// installBackgroundPainter.
		labelProvider = new LogLevelPatternLabelProvider();

		viewerColumn.setLabelProvider( labelProvider);

		editingSupport = new LogLevelTableEditingSupport( patternViewer);

		viewerColumn.setEditingSupport( editingSupport);

		TableColumn column = viewerColumn.getColumn();

		column.setText( labels[ 9]);
		column.setWidth( columnWidth);

		// Keeps the single column as wide as the table so no empty strip or horizontal scrolling
		// appears.
		table.addControlListener( new ControlAdapter() {

			@Override
			public void controlResized( ControlEvent event) {

				int scrollBarWidth = 0;

				ScrollBar vBar = table.getVerticalBar();

				// The vertical bar width is subtracted only while it is shown; e.g. a 300 pixel
				// table with a 17 pixel bar gives 300 - 17 - 5 = 278.
				if( vBar.isVisible()) {
					scrollBarWidth = vBar.getSize().x;
				}

				// Fit the column to the visible table width
				column.setWidth( table.getSize().x - scrollBarWidth - 5);
			}

		});
	}

	/**
	 * Adds the custom painting capability to the list cells.
	 *
	 * @param table the table
	 */
	public void installBackgroundPainter( Table table) {

		// Fills the cell before the item is drawn; when the provider returns null nothing is
		// painted and the default background stays.
		table.addListener( SWT.EraseItem, event -> {

			Color color = labelProvider.getBackground( event.item.getData());

			if( color != null) {
				event.gc.setBackground( color);
				event.gc.fillRectangle( event.getBounds());
			}
		});
	}

	/**
	 * Adds the listeners.
	 */
	private void addListeners() {

		addItem.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event) {
				addPattern();
			}

		});

		// Shared by the remove tool item (Selection) and the table (KeyDown); since && binds
		// tighter than ||, a key press only removes when it is the Delete key, while any selection
		// event removes.
		Listener removeListener = event -> {

			if(   event.type == SWT.KeyDown && event.keyCode == SWT.DEL || event.type == SWT.Selection) {
				removePattern();
			}
		};

		removeItem.addListener( SWT.Selection, removeListener);
		patternViewer.getTable().addListener( SWT.KeyDown, removeListener);

		moveUpItem.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event) {
				movePattern( -1);
			}

		});

		moveDownItem.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event) {
				movePattern( 1);
			}

		});

		// Selecting a row changes which of remove and move apply, so states are recomputed on
		// every selection.
		patternViewer.getTable().addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event) {
				updateButtonStates();
			}

		});

		nonAlphanumericButton.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event) {
				// Writes the check box state straight into the configuration; null is passed
				// because no single pattern changed.
				configuration.setPatternsNonAlphanumericallyDelimited( nonAlphanumericButton.getSelection());
				notifyListeners(( LogLevelPattern) null);
			}

		});

		allCharsButton.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event) {
				configuration.setAllCharsPatternAllowed( allCharsButton.getSelection());
				notifyListeners(( LogLevelPattern) null);
			}

		});

	}

	/**
	 * Update button states.
	 */
	final void updateButtonStates() {

		// Only a type can take new patterns; a configuration or category shows patterns but cannot
		// add to them.
		boolean canAdd = input != null && input instanceof LogLevelType;
		Object selectedElement = getSelectedElement();

		addItem.setEnabled( canAdd);
		removeItem.setEnabled( selectedElement != null);
		// The casts assume the viewer holds only LogLevelPattern elements; a null selection casts
		// fine and both checks return false.
		moveUpItem.setEnabled( canMoveUp(( LogLevelPattern) selectedElement));
		moveDownItem.setEnabled( canMoveDown(( LogLevelPattern) selectedElement));

	}

	/**
	 * Checks whether the pattern can be moved up.
	 *
	 * @param pattern the pattern
	 *
	 * @return true, if the pattern can be moved up
	 */
	private boolean canMoveUp( LogLevelPattern pattern) {

		if( input instanceof LogLevelType) {

			// The index is taken within the parent node, not the displayed list; index 0 means
			// already first.
			if( pattern != null && pattern.getParent().indexOf( pattern) > 0) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Checks whether the pattern can be moved down.
	 *
	 * @param pattern the pattern
	 *
	 * @return true, if the pattern can be moved down
	 */
	private boolean canMoveDown( LogLevelPattern pattern) {

		if( input instanceof LogLevelType) {

			// With three children, indexes 0 and 1 can move down but index 2, the last, cannot.
			if( pattern != null && pattern.getParent().indexOf( pattern) < pattern.getParent().getChildCount() - 1) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Adds the pattern.
	 */
	final void addPattern() {

		// Called only while add is enabled, so input is a LogLevelType here; the new pattern is
		// appended to that type.
		LogLevelPattern pattern = new LogLevelPattern();
		(( LogLevelType) input).add( pattern);

		// The refresh must come before selecting and editing so the viewer has a row for the new
		// element; editing then opens the cell editor in the pattern column.
		patternViewer.refresh();
		patternViewer.setSelection( new StructuredSelection( pattern), true );
		patternViewer.editElement( pattern, editColumn);

	}

	/**
	 * Removes the pattern.
	 */
	private void removePattern() {

		// Cancel the edit

		patternViewer.cancelEditing();

		// Editing is cancelled first so an open cell editor is not applied to a pattern that is
		// being removed.
		Object selectedElement = getSelectedElement();

		if( selectedElement != null) {

			LogLevelPattern pattern = ( LogLevelPattern) selectedElement;

			// The index is read before removal so the previous row can be selected afterwards.
			int index = patterns.indexOf( pattern);

			// Update local model
			patterns.remove( pattern);

			// Update the parent node
			pattern.getParent().remove( pattern);

			patternViewer.refresh();
			// Selects the row above the removed one; removing index 0 gives -1, which
			// selectPattern clamps to 0, the new first row, and an emptied list selects nothing.
			selectPattern( index - 1);

			// Handlers receive the removed pattern, after the model and viewer are already
			// updated.
			notifyListeners( pattern);

			updateButtonStates();
		}
	}

	/**
	 * Move pattern.
	 *
	 * @param direction the direction
	 */
	private void movePattern( int direction) {

		Object selectedElement = getSelectedElement();

		if( selectedElement != null) {

			LogLevelPattern pattern = ( LogLevelPattern) selectedElement;

			// Direction is -1 for up and +1 for down; the move buttons are only enabled when the
			// step stays within the parent's children.
			pattern.getParent().moveBy( pattern, direction);

			patternViewer.refresh();
			// Reselects the moved pattern after the refresh so repeated clicks keep moving the
			// same entry.
			patternViewer.setSelection( new StructuredSelection( pattern), true);

			updateButtonStates();
		}
	}

	/**
	 * Gets the selected element.
	 *
	 * @return the selected element
	 */
	private Object getSelectedElement() {

		Object result = null;
		StructuredSelection sel = ( StructuredSelection) patternViewer.getSelection();

		// Only the first element is used, even if more than one row is selected.
		if( sel != null && ! sel.isEmpty()) {
			result = sel.getFirstElement();
		}

		return result;
	}

	/**
	 * Sets the input object.
	 *
	 * @param inputObject the new input object
	 */
	public void setInputObject( Object inputObject) {
		
		input = inputObject;

		// Each branch sets both the pattern list and the owning configuration; a type's
		// configuration is two levels up, through its category.
		if( input instanceof LogLevelConfiguration) {

			configuration = ( LogLevelConfiguration) input;
			patterns = configuration.getPatterns();
		}
		else if( input instanceof LogLevelCategory) {

			LogLevelCategory category = ( LogLevelCategory) input;

			configuration = ( LogLevelConfiguration) category.getParent();
			patterns = category.getPatterns();
		}
		else if( input instanceof LogLevelType) {

			LogLevelType type = ( LogLevelType) input;

			configuration = ( LogLevelConfiguration) (( LogLevelCategory) type.getParent()).getParent();
			patterns = type.getPatterns();
		}

		// The check boxes below read configuration, so one of the branches above must have set it,
		// in this call or an earlier one.
		patternViewer.setInput( patterns);

		nonAlphanumericButton.setSelection( configuration.isPatternsNonAlphanumericallyDelimited());

		allCharsButton.setSelection( configuration.isAllCharsPatternAllowed());

		// Starts with the first pattern selected, or no selection when the list is empty.
		selectPattern( 0);

		updateButtonStates();
	}

	/**
	 * Clears the input.
	 */
	public void clearInput() {
		
		input = null;

		// The viewer is emptied, but configuration and patterns keep their last values; with input
		// null, add and move are disabled.
		patternViewer.setInput( Collections.emptySet());

		updateButtonStates();
	}

	/**
	 * Select pattern.
	 *
	 * @param index the index
	 */
	private void selectPattern( int index) {

		int size = patterns.size();

		// Out-of-range indexes are clamped rather than rejected; with three patterns, index 5
		// selects index 2 and index -1 selects index 0.
		if( size > 0) {

			if( index < 0) {
				index = 0;
			}
			else if( index >= size) {
				index = size - 1;
			}

			patternViewer.setSelection( new StructuredSelection( patterns.get( index)));
		}
	}

	/**
	 * Adds the listener.
	 *
	 * @param listener the listener
	 */
	void addListener( ValueHandler<LogLevelPattern> listener) {

		// Registering in both places means a handler hears about toolbar actions, check box
		// changes and cell edits.
		changeListeners.add( listener);

		// Add to editing support

		editingSupport.addListener( listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 */
	void removeListener( ValueHandler<LogLevelPattern> listener) {

		changeListeners.remove( listener);

		// Remove from editing support

		editingSupport.removeListener( listener);
	}

	/**
	 * Notify listeners.
	 *
	 * @param pattern the pattern
	 */
	private void notifyListeners(final LogLevelPattern pattern) {

		// Each handler is called in registration order with the same pattern, which is null for
		// check box changes.
		changeListeners.forEach( listener ->{


			listener.handleEvent( pattern);

		});
	}

}
