/*
 * Builds an SWT results view that shows either a centered message panel or a stacked area holding
 * a vertical sash, with the results table above a details pane. The constructor takes the filter,
 * grouping and tail-button models from the tab search model, and createPanels then builds the
 * message panel, search bar, tail buttons and stack, creates the table and details, and wires
 * listeners in a fixed order. bindListeners creates the listener objects and bindModel then
 * registers them with the notifier, flag bindings, settings and tail model; disposing the
 * container unregisters the same objects through unbindModel. The sash has three states (restored
 * split, collapsed details strip, one side maximized), tracked through sashWeights and the
 * restored flag.
 */
package com.lannevan.ui.functor.view.result.container;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.functor.canvas.HorizontalStatisticComposite;
import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.model.FlagListeners;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.SearchEventNotifier;
import com.lannevan.ui.functor.model.SearchFilterModel;
import com.lannevan.ui.functor.view.FindButtonId;
import com.lannevan.ui.functor.view.SearchTailComposite;
import com.lannevan.ui.functor.view.ViewLifecycle;
import com.lannevan.ui.functor.view.layout.SearchBarLayout;
import com.lannevan.ui.functor.view.result.table.ResultEntryFilter;
import com.lannevan.ui.images.ImageConstants;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class ResultsComposite
{
    /**
     * Built once in the static initializer. Entries 0 and 1 are the empty-state messages after
     * construction and after loading, 4 and 5 are the empty-result messages chosen by monitorMode,
     * and 2 and 3 are keys in the JFace color registry.
     */
    private static final String[] STRINGS;

    static
    {
        String[] encoded = { "", "", "", "", "", "" };
        // The table has exactly as many entries as the encoded array, and each entry is passed
        // through decode at class load.
        STRINGS = new String[encoded.length];
        for ( int index = 0; index < encoded.length; index++ )
        {
            STRINGS[index] = decode( encoded[index] );
        }
    }

    /**
     * Allocated as SWT colors in createMessagePanel and disposed together with the message panel.
     */
    private static final RGB TEXT_RGB = new RGB( 200, 200, 200 );
    private static final RGB BACKGROUND_RGB = new RGB( 245, 245, 245 );
    private static final Logger logger = Logger.getLogger( ResultsComposite.class );
    /**
     * Weight left for the details pane when it is collapsed, and the upper clamp margin in
     * resizeTo; with a sash 500 pixels high the weights become {480, 20}.
     */
    private static final int SASH_MARGIN = 20;
    private final Composite container;
    private StackLayout stackLayout;
    private Composite stackParent;
    private HorizontalStatisticComposite searchBar;
    private final PreferenceResultModel resultsModel;
    private final ResultEntryFilter resultFilter;

    /**
     * Package-visible; sashWeights starts at {3, 1} and is overwritten by minimizeSash,
     * maximizeDetails and resizeTo, so restoreSash returns to the last saved split.
     */
    SashForm sash;
    int[] sashWeights;
    private Composite resultHolder;
    private ResultContainer resultTable;
    private ResultDetailsTextComposite detailsText;
    // observables
    private ValueListener<Map<DataPath, Set<String>>> entriesObservable;
    private ValueListener<List<ResultEntry>> resultsObservable;
    private ValueListener<Boolean> highlightObservable;
    private ValueListener<Boolean> loadingObservable;
    private ValueListener<Boolean> filterModeObservable;
    private ValueListener<SearchFilterModel> statusObservable;
    private final GroupingFilterModel searchOptions;
    private final TabItemSearchModel searchModel;
    private final SearchTailButtonModel tailModel;
    /**
     * True when the tail button text equals the MONITOR name, ignoring case; set in the
     * constructor, updated by tailListener, and used to pick the empty-result message and to clear
     * the details.
     */
    private boolean monitorMode = false;
    private ViewLifecycle viewController;
    private IChangeListener tailListener;
    private MinMaxToolBar toolBar;
    private ValueListener<ResultEntry> entryListener;
    private Composite messagePanel;
    private Label messageLabel;
    private SearchTailComposite searchPanel;
    /**
     * Set only by restoreSash; while it is true the sash resize listener leaves the weights alone.
     */
    private boolean restored;
    private Color backgroundColor;
    private Color foregroundColor;
    private Font messageFont;
    private Composite detailsHolder;

    // decodes an entry of the string table
    private static String decode( final String value )
    {
        // Works on a char copy: each character is XORed with a key chosen by its position mod 5,
        // so the key cycle repeats every five characters (a character at position 7 uses the key
        // for 7 % 5 = 2, which is 120).
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char)( chars[index] ^ key );
            index++;
        }
        // Returns the canonical interned instance of the decoded text.
        return new String( chars ).intern();
    }

    public ResultsComposite( TabItemSearchModel searchModel, Composite composite )
    {
        // Every field read by createPanels (searchModel, resultsModel, tailModel, searchOptions,
        // resultFilter) is assigned before createPanels runs at the end of the constructor.
        this.searchModel = searchModel;

        // Puts two palette colors into the shared JFace color registry under table keys 2 and 3,
        // so other code can look them up by those keys.
        JFaceResources.getColorRegistry().put( STRINGS[2], ColorPalette.getColor( 15 ).getRGB() );
        JFaceResources.getColorRegistry().put( STRINGS[3], ColorPalette.getColor( 4 ).getRGB() );
        this.container = new Composite( composite, SWT.NONE );
        GridLayoutFactory.fillDefaults().spacing( 0, 0 ).applyTo( this.container );
        // The negative vertical indent of 8 pulls the container upward; it grabs space in both
        // directions.
        GridDataFactory.fillDefaults().indent( 0, -8 ).grab( true, true ).applyTo( this.container );

		// init central functors
        this.resultsModel = searchModel.getFilterModel();
        this.resultFilter = new ResultEntryFilter( resultsModel );
        this.searchOptions = searchModel.getGroupFilter();
        this.tailModel = searchModel.getSearchTailButton();
        // Sets the starting monitor mode from the current tail button text; later changes arrive
        // through tailListener.
        this.monitorMode = AccumulationMode.MONITOR.getName().equalsIgnoreCase( this.tailModel.getText());
        createPanels( this.container );

    }

    /**
     * The children are created in grid order, so the rows from top to bottom are message panel,
     * search bar, tail buttons, then the stack area.
     */
    private void createPanels( final Composite parent )
    {
        // top: messages
        createMessagePanel( parent );
        // top: search
        createSearchPanel( parent );
        // main
        createStackArea( parent );
        sashWeights = new int[] { 3, 1 };
        // The sash lives inside stackParent and only appears once restoreSash makes it the stack's
        // top control.
        sash = new SashForm( stackParent, SWT.VERTICAL );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( sash );
        // create detail parts
        createResultsArea();
        createDetailsArea();
        // sash behaviour
        installSashListener();
        // bindModel registers the listener fields that bindListeners and createDetailsArea create,
        // so the two calls cannot be swapped.
        bindListeners();
        bindModel();
        // restoreSash puts the sash on top of the stack; updateLayout may then maximize the table
        // if the details are empty.
        restoreSash();
        updateLayout();
        // show label or table
        final int pageIndex = this.resultsModel.getEntryCount();
        // Zero entries shows message 0 and hides the other panels; otherwise a null message shows
        // the table.
        showMessage( pageIndex == 0 ? STRINGS[0] : null );
    }

    private void showMessage( final String message )
    {
        // A null message shows the search bar, tail buttons and stack and hides the message panel;
        // any non-null text does the reverse.
        boolean hasMessage = message != null;
        this.messageLabel.setText( hasMessage ? message : "" );
        // show/hide panels
        setPanelVisible( !hasMessage, searchBar );
        setPanelVisible( !hasMessage, searchPanel );
        setPanelVisible( !hasMessage, stackParent );
        setPanelVisible( hasMessage, messagePanel );
        // Lays out with the changed and all flags, so children whose exclude flag flipped are
        // re-measured.
        this.messagePanel.getParent().layout( true, true );
    }

    private void setPanelVisible( final boolean visible, final Composite panel )
    {
        // Assumes the panel's layout data is a GridData; setting exclude together with visibility
        // removes a hidden panel's grid space instead of leaving a gap.
        panel.setVisible( visible );
        ((GridData)panel.getLayoutData()).exclude = !visible;
    }

    private void createMessagePanel( final Composite parent )
    {

        this.messagePanel = new Composite( parent, SWT.NONE );
        GridLayout layout = new GridLayout( 1, false );
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        this.messagePanel.setLayout( layout );
        GridData layoutData = new GridData( SWT.FILL, SWT.FILL, true, true );
        this.messagePanel.setLayoutData( layoutData );
        // background color
        this.backgroundColor = new Color( Display.getDefault(), ResultsComposite.BACKGROUND_RGB );
        this.messagePanel.setBackground( this.backgroundColor );
        // image in the lower right corner
        this.messagePanel.addPaintListener( new PaintListener()
        {
			
            @Override
            public void paintControl( PaintEvent e )
            {
                // Places the image at the paint event's width and height minus the image size, so
                // the image's right and bottom edges line up with that extent.
                e.gc.drawImage( ImageConstants.BACKGROUND_IMAGE, e.width - ImageConstants.BACKGROUND_IMAGE.getBounds().width, e.height
                    - ImageConstants.BACKGROUND_IMAGE.getBounds().height );
            }
        } );
        // label and text
        this.messageLabel = new Label( this.messagePanel, SWT.NONE);
        this.messageLabel.setBackground( this.messagePanel.getBackground() );
        // text color and font
        this.foregroundColor = new Color( Display.getDefault(), ResultsComposite.TEXT_RGB );
        this.messageLabel.setForeground( this.foregroundColor );
        // Sets height 24 on every font data entry of the label's current font and builds a new
        // Font from them, which replaces the label font.
        FontData[] datas = this.messageLabel.getFont().getFontData();
        for ( FontData data : datas )
        {
            data.setHeight( 24 );
        }
        this.messageFont = new Font( Display.getDefault(), datas );
        this.messageLabel.setFont( this.messageFont );
        layoutData = new GridData( GridData.CENTER, GridData.CENTER, true, true );
        this.messageLabel.setLayoutData( layoutData );
        // Disposing the message panel releases both colors and the message font it allocated.
        this.messagePanel.addDisposeListener( new DisposeListener()
        {

            public void widgetDisposed( DisposeEvent e )
            {
                backgroundColor.dispose();
                foregroundColor.dispose();
                messageFont.dispose();
            }
        } );
    }

    private void createSearchPanel( final Composite parent )
    {
        searchBar = new HorizontalStatisticComposite(parent, this.searchModel, this.resultsModel );

        Point hint = SearchBarLayout.getPreferredSize();
        // The preferred size from SearchBarLayout is used as the width and height hint; the bar
        // grabs horizontal space only.
        GridDataFactory.fillDefaults().grab( true, false ).hint( hint.x, hint.y ).applyTo( this.searchBar );
        this.searchPanel = new SearchTailComposite( parent, this.tailModel, this.resultsModel );

        // react to the search tail buttons
        this.searchPanel.addListener( button ->
        {
            switch ( (FindButtonId) button )
            {
                case BTN_ID_SCROLL_FILTER_MODE:
                    viewController.refresh();
                    break;
                case BTN_ID_SCROLL_SEARCH_STRING:
                    viewController.reset();
                    break;
                case BTN_ID_SCROLL_COLUMN_SORT:
                    viewController.activate();
                    break;
                case BTN_ID_FIND_PREV:
                    viewController.deactivate();
                    break;
                case BTN_ID_FIND_NEXT:
                    viewController.release();
                    break;

                default:
                    break;
            }
        } );
    }

    private void createStackArea( final Composite parent )
    {
        this.stackLayout = new StackLayout();
        this.stackParent = new Composite( parent, SWT.NONE );
        this.stackParent.setBackground( ColorPalette.getColor( 6 ) );
        GridLayoutFactory.fillDefaults().applyTo( this.stackParent );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( this.stackParent );
        // This replaces the grid layout applied two lines above, so only the stack's topControl is
        // visible.
        this.stackParent.setLayout( this.stackLayout );
    }

    private void createResultsArea()
    {
        // First child of the sash (the upper pane); maximizeResultTable and updateLayout refer to
        // it as resultHolder.getParent().
        Composite mainContainer = new Composite( sash, SWT.NONE) ;
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( mainContainer );
        GridLayoutFactory.fillDefaults().spacing( 0, 0 ).applyTo( mainContainer );


        // results table
        this.resultHolder = new Composite( mainContainer, SWT.NONE );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( resultHolder );
        GridLayoutFactory.fillDefaults().applyTo( this.resultHolder );
        createResultTable();
    }

    private void createDetailsArea()
    {
        // Second child of the sash (the lower pane); the toolbar is created before the details
        // text, so it sits above the text in this grid.
        this.detailsHolder = new Composite( sash, SWT.NONE );
        GridLayoutFactory.fillDefaults().spacing( 0, 0 ).applyTo( detailsHolder );
        this.detailsHolder.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        // min max toolbar
        createToolBar();
        // result details
        this.detailsText = new ResultDetailsTextComposite( this.detailsHolder, this.resultsModel, this.searchModel, this.searchOptions, this.resultTable );
        // Re-evaluates the sash state whenever the notifier reports an entry; registered in
        // bindModel.
        this.entryListener = new ValueListener<ResultEntry>()
        {

            public void handleValue( ResultEntry value )
            {
                updateLayout();
            }
        };
    }

    private void installSashListener()
    {
        this.sash.addListener( SWT.Resize, new Listener()
        {

            public void handleEvent( Event event )
            {
                // Skips the adjustment while one side is maximized or after a restore; otherwise
                // every resize keeps the details pane at SASH_MARGIN (for example, height 300
                // gives {280, 20}).
                if ( ResultsComposite.this.sash.getMaximizedControl() != null || restored )
                {
                    return;
                }
                int height = sash.getBounds().height;
                // A height of zero, as before the first layout, would produce negative weights, so
                // it is ignored.
                if ( height > 0 )
                {
                    sash.setWeights( new int[] { height - ResultsComposite.SASH_MARGIN, ResultsComposite.SASH_MARGIN } );
                }
            }
        } );
    }

    private void createToolBar()
    {
        this.toolBar = new MinMaxToolBar( this.detailsHolder, SWT.NONE )
        {

            @Override
            public void onCollapse()
            {
                minimizeSash();
            }

            @Override
            public void onExpand()
            {
                maximizeDetails();
            }

            @Override
            public void onRestore()
            {
                restoreSash();
            }

            @Override
            public void resizeTo( final int y )
            {
                int height = sash.getBounds().height;
                // y is a display coordinate. Ten pixels are taken off, and the sash's display top
                // is subtracted to get a position inside the sash. With height 400, sash top 100
                // and y 260, vertical is 150 and the weights become {150, 250}.
                int offset = y - 10;
                int vertical = offset - sash.toDisplay( 0, 0 ).y;
                // Clamps the position to the range 0 through height - SASH_MARGIN; in the example
                // above, y 600 gives 490, which is clamped to 380, so the weights become {380,
                // 20}.
                if ( vertical < 0 )
                {
                    vertical = 0;
                }
                else if ( vertical > height - SASH_MARGIN )
                {
                    vertical = height - SASH_MARGIN;
                }
                // Storing the weights in sashWeights lets a later restoreSash reapply this split.
                sashWeights = new int[] { vertical, height - vertical };
                sash.setWeights( sashWeights );
                return;
            }
        };
    }

    /**
     * Toggle the toolbar
     */
    public void toggleToolBar()
    {
    	// Collapses when the toolbar currently offers a collapse item, and otherwise restores.
    	if(toolBar.hasCollapseItem()){
    		toolBar.collapsePanel();
    		return;
    	}
    	toolBar.restorePanel();
    }
    
    final void restoreSash()
    {
        // Makes the sash the visible stack page, clears any maximized pane, shows a 4-pixel
        // divider and reapplies the saved weights; restored keeps the resize listener from
        // overwriting them.
        this.stackLayout.topControl = this.sash;
        this.sash.setMaximizedControl( null );
        this.sash.setSashWidth( 4 );
        this.restored = true;
        this.sash.setWeights( sashWeights );
        this.stackParent.layout( true, true );
    }

    final void minimizeSash()
    {
        // Saves the current split before collapsing, so restoreSash can return to it.
        this.sashWeights = sash.getWeights();
        this.stackLayout.topControl = this.sash;
        this.sash.setMaximizedControl( null );
        // A zero sash width hides the divider while the details are reduced to the SASH_MARGIN
        // strip; the weights are left alone while the sash has no height yet.
        this.sash.setSashWidth( 0 );
        this.restored = false;
        int height = sash.getBounds().height;
        if ( height != 0 )
        {
            sash.setWeights( new int[] { height - SASH_MARGIN, SASH_MARGIN } );
        }
        this.stackParent.layout( true, true );
    }

    final void maximizeDetails()
    {
        // Saves the split, then shows only the details holder.
        this.sashWeights = sash.getWeights();
        this.sash.setMaximizedControl( this.detailsHolder );
        this.restored = false;
        this.stackParent.layout( true, true );
    }


    private void updateLayout()
    {
        // Empty details maximize the table. Non-empty details restore the sash only when the table
        // is the maximized pane, so a collapsed or details-maximized state is kept.
        if ( this.detailsText.isEmpty() )
        {
            // disable result details
            maximizeResultTable();
        }
        else
        {
            // restore the sash when only the results are shown
            if ( this.sash.getMaximizedControl() == this.resultHolder.getParent() )
            {
                restoreSash();
            }
        }
    }

    private void maximizeResultTable()
    {
        // Maximizes the upper pane; clearing restored means a later restoreSash is needed to get
        // the split back.
        this.sash.setMaximizedControl( this.resultHolder.getParent() );
        this.restored = false;
        this.stackParent.layout( true, true );
    }

    private void createResultTable()
    {
        try
        {
            // Asks the registry's ResultService bean to build the table inside resultHolder, using
            // the tail panel's label, so createSearchPanel must already have run.
            this.resultTable = ApplicationRegistry.getBean( ResultService.class ).createResultView(
                this.resultHolder, this.searchModel, this.searchPanel.getLabel() );
            this.resultTable.setViewListener( this.searchPanel );
            // viewController comes from the new table, so every rebuild also replaces the
            // controller that the tail buttons drive.
            this.viewController = this.resultTable.getFilterModel();
        }
        catch ( RuntimeException e )
        {
            // Runtime failures from building the view are logged with their message and stack
            // trace.
            logger.error( e.getMessage(), e );
        }
        // The table control fills the holder, and the result filter is attached to each newly
        // built table.
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( this.resultTable.getControl() );
        addResultFilter();
        this.resultHolder.layout();

    }

    private void addResultFilter()
    {
        this.resultTable.addFilter( this.resultFilter );
    }

    private void bindModel()
    {

        // Registers each listener created in bindListeners and createDetailsArea with its source;
        // unbindModel removes the same objects one for one.
        SearchFilterModel settings = this.resultsModel.getSettings();

        FlagListeners flags = this.resultsModel.getBindings();
        SearchEventNotifier notifier = this.resultsModel.getNotifier();
        notifier.addBooleanListener( this.loadingObservable );
        flags.addReadOnlyListener( this.highlightObservable );
        settings.addPreferenceListener( this.statusObservable );
        flags.addValidityListener( this.filterModeObservable );
        notifier.addMapListener( this.entriesObservable );
        notifier.addListListener( this.resultsObservable );

        notifier.addEntryListener( this.entryListener );

        this.tailModel.addTextListener( this.tailListener );

    }

    private void unbindModel()
    {
        // Mirrors bindModel exactly, using the same listener fields, so listeners are removed from
        // the sources they were added to.
        SearchFilterModel settings = this.resultsModel.getSettings();

        FlagListeners flags = this.resultsModel.getBindings();
        SearchEventNotifier notifier = this.resultsModel.getNotifier();
        notifier.removeBooleanListener( this.loadingObservable );
        flags.removeReadOnlyListener( this.highlightObservable );
        settings.removePreferenceListener( this.statusObservable );
        flags.removeValidityListener( this.filterModeObservable );
        notifier.removeMapListener( this.entriesObservable );
        notifier.removeListListener( this.resultsObservable );
        notifier.removeEntryListener( this.entryListener );
        this.tailModel.removeTextListener( this.tailListener );

    }

    private void bindListeners()
    {
        // The order here only builds listener objects; none of them is registered until bindModel
        // runs.
        installTailListener( this.tailModel );
        createLoadingListener();
        // status
        createFilterListeners();
        // Any change to the map of entries goes through refreshResultTable.
        this.entriesObservable = new ValueListener<Map<DataPath, Set<String>>>()
        {

            public void handleValue( Map<DataPath, Set<String>> value )
            {
                refreshResultTable();
            }

        };
        // Disposing the container unregisters every model listener through onDispose.
        this.container.addDisposeListener( new DisposeListener()
        {

            public void widgetDisposed( DisposeEvent e )
            {
                onDispose();

            }
        } );
        createResultsListener();
    }

    private void installTailListener(SearchTailButtonModel model) {
		this.tailListener = new IChangeListener()
		{

		    public void handleChange( ChangeEvent event )
		    {
		        // Ignores changes until a table exists and while the tail text is null; otherwise
		        // it recomputes monitorMode from the new text.
		        if ( ResultsComposite.this.resultTable == null || model.getText() == null )
		        {
		            return;
		        }
		        ResultsComposite.this.monitorMode = AccumulationMode.MONITOR.getName().equalsIgnoreCase( model.getText());
		    }
		};
	}
    
    
    private void createLoadingListener() {
		// when loading has ended, notify the result table and update the message
		this.loadingObservable = new ValueListener<Boolean>()
		{

		    public void handleValue( Boolean value )
		    {
		        // Reacts only when loading ends (false): it sends LOADING_CHANGED to the table,
		        // then shows message 1 if there are no entries or the table if there are.
		        if (value == false )
		        {
		            ResultsComposite.this.resultTable.setContentProvider2( FilterEventType.LOADING_CHANGED );
		            // show table
		            final int pageIndex = ResultsComposite.this.resultsModel.getEntryCount();
		            showMessage( pageIndex == 0 ? STRINGS[1] : null );

		        }

		    }
		};
	}
    private void createFilterListeners() {
    	// status
    	this.statusObservable = new ValueListener<SearchFilterModel>()
		{

		    // Status changes refresh the details text and then re-evaluate whether the table
		    // should be maximized.
		    public void handleValue( SearchFilterModel value )
		    {
		        ResultsComposite.this.detailsText.refresh();
		        updateLayout();
		    }

		};
		this.filterModeObservable = new ValueListener<Boolean>()
		{

		    // Filter-mode changes send FILTER_MODE_CHANGED to the table, refresh the details and
		    // layout, and then refresh the view controller.
		    public void handleValue( Boolean value )
		    {
		        ResultsComposite.this.resultTable.setContentProvider2( FilterEventType.FILTER_MODE_CHANGED );
		        ResultsComposite.this.detailsText.refresh();
		        updateLayout();
		        viewController.refresh();
		    }
		};

		this.highlightObservable = new ValueListener<Boolean>()
		{

		    // Highlight changes send HIGHLIGHT_LOG_LEVEL_CHANGED to the table, then refresh the
		    // details and layout.
		    public void handleValue( Boolean value )
		    {
		        ResultsComposite.this.resultTable.setContentProvider2( FilterEventType.HIGHLIGHT_LOG_LEVEL_CHANGED );
		        ResultsComposite.this.detailsText.refresh();
		        updateLayout();
		    }
		};
	}
    private void refreshResultTable() {

			// Rebuilds the table only when its selection index differs from the number of model
			// entries; createResultTable assigns a new resultTable and viewController and
			// reattaches the filter.
			if ( resultTable.getSelectionIndex() != this.resultsModel.getEntries().size() )
			{
			    this.resultsModel.getNotifier().addMapListener( this.entriesObservable );
			    this.resultTable.getControl().dispose();
			    createResultTable();
			    this.resultsModel.getNotifier().removeMapListener( this.entriesObservable );
			}

	}

    private void createResultsListener() {
    	// results
		this.resultsObservable = new ValueListener<List<ResultEntry>>()
		{

		    public void handleValue( List<ResultEntry> value )
		    {
		        // Zero entries shows message 4 in monitor mode or message 5 otherwise; any entries
		        // show the table.
		        final int pageIndex = ResultsComposite.this.resultsModel.getEntryCount();
		        showMessage( pageIndex == 0 ?  (monitorMode ? STRINGS[4] :  STRINGS[5] ) : null );
		        // In monitor mode with no entries, the details text is also cleared.
		        if ( ResultsComposite.this.monitorMode && pageIndex < 1)
		        {
		            // clear the details on the first page in monitor mode
		            ResultsComposite.this.detailsText.clearText();
		        }
		    }

		};
	}

    private void onDispose()
    {
        // Unregisters every listener added in bindModel.
        unbindModel();
    }
}
