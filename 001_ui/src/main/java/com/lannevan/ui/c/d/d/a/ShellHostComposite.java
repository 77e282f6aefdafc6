/*
 * Builds the editing panel for one shell host. It has a connection form, a row with the test
 * button, the save button, a use-selection checkbox and a loader, and a message table that stays
 * hidden until messages arrive. Testing and saving both go through testConnection. It disables the
 * UI, resets the host connection model, marks the status BUSY and starts DetectionRunner with a
 * ConnectionCheckCallback. That callback reports back through ConnectionCheckerCallbackUpdater to
 * set the status, refresh messages, re-enable the UI and release uiLock. Both actions stop with a
 * tab warning when ProfilesUsedBySearchOrTailController reports the sources in use. The
 * initialized flag keeps form callbacks from touching widgets before the constructor has built
 * them.
 */
package com.lannevan.ui.c.d.d.a;

import com.google.common.base.Preconditions;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.dialogs.optional.loading.LoaderAnimation;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.c.d.c.HostFormConnectionModel;
import com.lannevan.ui.c.d.c.HostFormConnectionModel.ConnectionStatus;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.callback.Listener2;
import com.lannevan.ui.callback.NullListener;
import com.lannevan.ui.controller.DetectionRunner;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.messagetable.MessageContentProvider;
import com.lannevan.ui.messagetable.MessageLabelProvider;
import com.lannevan.ui.messagetable.MessageViewerComparator;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.shell.connection.HostFormBuilder;
import com.lannevan.ui.shell.connection.ShellConnectionFormComponent;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.core.api.status.Severity;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;

public class ShellHostComposite extends Composite
{
    public static int flag;

    /**
     * Saves the form, testing the connection first when the use-selection checkbox is selected
     */
    private class SaveSelectionAdapter extends SelectionAdapter
    {
        /**
         * Warning shown on the tab when saving is refused because the selected items are in use.
         */
        private static final String warningText;

        static
        {
            // Same per-char XOR scheme as decode, but with this class's own five-key cycle chosen
            // by index % 5.
            final char[] chars = "".toCharArray();
            for ( int index = 0; index < chars.length; index++ )
            {
                final int key;
                switch ( index % 5 )
                {
                    case 0:
                        key = 106;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 15;
                        break;
                    default:
                        key = 126;
                        break;
                }
                chars[index] = ( char ) ( chars[index] ^ key );
            }
            warningText = new String( chars ).intern();
        }

        @Override
        public void widgetSelected( final SelectionEvent e )
        {
            // Saving checks selector.getDataItems(), whereas the test button checks
            // getAvailableItems().
            if ( profilesUsed.isUsedBySources( selector.getDataItems() ) )
            {
                StatusController.getInstance().recordEventForTab( Severity.WARN, formModel, warningText );
                return;
            }

            // The finally block unlocks as soon as the branch returns. With the checkbox set, that
            // happens once detection has been started, and the save itself arrives later through
            // the callback.
            uiLock.lock();
            try
            {
                if ( useSelectionButton.getSelection() )
                {
                    // The cast gives the lambda its Runnable target type. saveChanges is passed as
                    // the check's callback instead of running here.
                    testConnection( ( Runnable ) () -> connectionForm.saveChanges() );
                }
                else
                {
                    connectionForm.saveChanges();
                }
            }
            finally
            {
                uiLock.unlock();
            }
        }
    }

    /** Adapter between the controller that performs the operation and the UI */
    class ConnectionCheckerCallbackUpdater
    {
        /** Show the connection status on the test button */
        void setStatus( final ConnectionStatus status )
        {
            connectivityButton.setStatus( status );
        }

        /** Re-enable the form controls */
        void onCheckFinished()
        {
            // Goes through syncExec, so a caller on the detection thread waits until the UI thread
            // has re-enabled the controls.
            setBusyOnUi( true );
        }

        /** Notify UI of messages generated during the verification */
        void onMessagesChanged()
        {
            refreshMessages();
        }

        /** Unlock the form */
        void onCheckStopped()
        {
            // The only place in this adapter that releases the lock the save handler took.
            uiLock.unlock();
        }
    }

    /**
     * Seven texts decoded once in the static initializer and indexed by the widget builders and
     * warnings.
     */
    private static final String[] messages;

    private final DataSourceActions context;
    private final TabItemHostModel formModel;
    private ShellConnectionFormComponent connectionForm;
    private final ProfilesUsedBySearchOrTailController profilesUsed;
    private final SelectionModel selector;
    private Listener2 formListener;
    /**
     * Set true only as the constructor's last step. Before that, applyEditState ignores form
     * callbacks, for example those fired during connectionForm.initialize(), when
     * connectivityButton does not exist yet.
     */
    private final boolean initialized;
    private TableViewer messagesViewer;
    private TestConnectivityButton connectivityButton;
    private Button saveButton;
    private Button useSelectionButton;
    private HostFormUILock uiLock;
    private LoaderAnimation loader;

    /**
     * Create the host connection composite and its table
     */
    public ShellHostComposite( final Composite parent, final DataSourceActions context,
                    final int style )
    {
        super( parent, style );
        this.context = context;
        formModel = context.getView();
        selector = context.getSettings();
        profilesUsed = ProfilesUsedBySearchOrTailController.getInstance();
        configureLayout();
        createWidgets();
        // The listener is attached to the parent, so cleanup runs when the parent is disposed.
        parent.addDisposeListener( event -> onDispose() );
        initialized = true;
    }

    private void configureLayout()
    {
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( this );
        GridLayoutFactory.fillDefaults().spacing( 5, 5 ).margins( 5, 5 ).applyTo( this );
        // Child controls inherit this composite's background.
        setBackgroundMode( SWT.INHERIT_DEFAULT );
    }

    private void createWidgets()
    {
        // Creation order is the single-column top-to-bottom order. The row also builds uiLock,
        // which the other code uses.
        createFormSection();

        createConnectivityRow();

        createMessagesTable();
    }

    /**
     * Create the host and credentials form
     */
    private void createFormSection()
    {
        final Composite formComposite = new Composite( this, SWT.NONE );
        connectionForm = ShellConnectionFormComponent.createForForm(
                        formComposite, context,
                        HostFormBuilder.create() );

        // Mapping: reset enables the controls, setEnabled(enabled) applies the opposite (a busy
        // flag of true disables), and any message disables them.
        formListener = new NullListener()
        {
            @Override
            public void reset()
            {
                applyEditState( true );
            }

            @Override
            public void setEnabled( final boolean enabled )
            {
                applyEditState( !enabled );
            }

            @Override
            public void onMessage( final String message )
            {
                applyEditState( false );
            }
        };
        // The callback is registered before initialize so events raised during initialization
        // reach the listener.
        connectionForm.setBusyCallback( formListener );
        connectionForm.initialize();
    }

    private void createMessagesTable()
    {
        final Composite tableComposite = new Composite( this, SWT.NONE );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( tableComposite );
        GridLayoutFactory.fillDefaults().margins( 5, 5 ).applyTo( tableComposite );
        messagesViewer = new TableViewer( tableComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI );
        messagesViewer.getTable().setHeaderVisible( true );
        // Kept hidden until refreshMessages first runs.
        messagesViewer.getTable().setVisible( false );

        final TableViewerColumn imageColumn = new TableViewerColumn( messagesViewer, SWT.CENTER );
        final TableColumn column = imageColumn.getColumn();
        // A fixed 26-pixel column holds only the message icon, so it cannot be resized or moved.
        column.setWidth( 26 );
        column.setResizable( false );
        column.setMoveable( false );

        final TableViewerColumn namesColumn = new TableViewerColumn( messagesViewer, SWT.LEFT );
        final TableColumn namesTable = namesColumn.getColumn();
        namesTable.setText( messages[6] );
        namesTable.setWidth( 300 );
        namesTable.setResizable( true );
        namesTable.setMoveable( false );
        messagesViewer.setComparator( new MessageViewerComparator( false ) );
        final MessageContentProvider contentProvider = new MessageContentProvider();
        messagesViewer.setContentProvider( contentProvider );

        final HostFormConnectionModel hostFormModel = formModel.getFormModel().getHostConnectionModel();
        final MessageLabelProvider messageLabelProvider = new MessageLabelProvider();
        messagesViewer.setLabelProvider( messageLabelProvider );
        // Starts with whatever messages the connection model already holds.
        messagesViewer.setInput( hostFormModel.getConnectionMessages() );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( messagesViewer.getTable() );
    }

    /**
     * The row with the connectivity test button, the save button,
     * the use-selection checkbox and the loader
     */
    private void createConnectivityRow()
    {
        final Composite bottomContainer = new Composite( this, SWT.NONE );
        GridDataFactory.swtDefaults().align( SWT.BEGINNING, SWT.BEGINNING ).grab( true, false ).applyTo( bottomContainer );
        GridLayoutFactory.fillDefaults().numColumns( 3 ).applyTo( bottomContainer );

        connectivityButton = new TestConnectivityButton( bottomContainer,
                        () -> onTestClicked() );

        final Composite selectionControlsComposite = new Composite( bottomContainer, SWT.NONE );
        GridLayoutFactory.swtDefaults().margins( 0, 0 ).spacing( 5, 0 ).numColumns( 2 ).applyTo( selectionControlsComposite );

        createSaveButton( selectionControlsComposite );

        createUseSelectionCheckbox( selectionControlsComposite );

        createLoader( bottomContainer );

        // Needs the loader, so createLoader must run first.
        uiLock = new HostFormUILock( loader );
    }

    /**
     * Check the connection on the model, update the status icon,
     * pass messages to the messages table, and hand the runnable
     * to the connection check.
     */
    private void testConnection( final Runnable callback )
    {
        // A null callback fails here, before any control is disabled.
        Preconditions.checkNotNull( callback, messages[5] );

        setBusyOnUi( false );

        // Old results are cleared before the refresh, so the table shows the reset message list.
        formModel.getFormModel().getHostConnectionModel().resetModel();

        refreshMessages();

        uiLock.showLoader();

        connectivityButton.setStatus( ConnectionStatus.BUSY );

        final ConnectionCheckerCallbackUpdater updater = new ConnectionCheckerCallbackUpdater();
        // This local shadows the field and holds the ShellHostFormModel taken from it.
        final ShellHostFormModel formModel = this.formModel.getFormModel();
        final ConnectionCheckCallback reply = ConnectionCheckCallback.create(
                        callback, formModel.getHostConnectionModel(), updater );

        // Detection runs on the form's data source; progress and the final callback come back
        // through reply.
        DetectionRunner.startDetection( formModel.getDataSource(), reply );
    }

    private void createSaveButton( final Composite selectionControlsComposite )
    {
        saveButton = new Button( selectionControlsComposite, SWT.PUSH );
        saveButton.setImage( ImageConstants.SAVE_IMAGE );
        saveButton.setText( messages[2] );
        saveButton.setToolTipText( messages[1] );
        saveButton.addSelectionListener( new SaveSelectionAdapter() );
    }

    private void onTestClicked()
    {
        if ( profilesUsed.isUsedBySources( selector.getAvailableItems() ) )
        {
            StatusController.getInstance().recordEventForTab( Severity.WARN, formModel, messages[4] );
            return;
        }

        // A plain test has nothing to save, so its callback only releases uiLock.
        testConnection( ( Runnable ) () -> uiLock.unlock() );
    }

    private void createUseSelectionCheckbox( final Composite selectionControlsComposite )
    {
        useSelectionButton = new Button( selectionControlsComposite, SWT.CHECK );
        useSelectionButton.setText( messages[0] );
        // Checked by default, so a save tests the connection first unless the user unticks it.
        useSelectionButton.setSelection( true );
    }

    private void createLoader( final Composite bottomContainer )
    {
        loader = new LoaderAnimation( bottomContainer, true, 0 );
        loader.setToolTipText( messages[3] );
        // Hidden until uiLock.showLoader is called during a check.
        loader.setVisible( false );
    }

    /**
     * @param enabled Boolean, where true enables the SWT controls, and false disables them.
     */
    private void applyEditState( final boolean enabled )
    {
        // Calls arriving before construction ends are dropped instead of reaching null widgets.
        if ( initialized )
        {
            connectivityButton.setButtonEnabled( enabled );
            if ( enabled )
            {
                // When enabling, the test button follows the flag directly. Save and the checkbox
                // come on only if the form is dirty.
                setButtonsEnabled( formModel.getFormModel().isDirty() );
            }
            else
            {
                setButtonsEnabled( false );
            }
        }
    }

    private void setBusyOnUi( final boolean enabled )
    {
        // syncExec runs the block on the UI thread and blocks the caller until it finishes, so the
        // updater can call this from the detection thread.
        Display.getDefault().syncExec( () ->
        {
            applyEditState( enabled );
            connectionForm.setFormEnabled( enabled );
        } );
    }

    public void cancelEditing()
    {
        connectionForm.reconnect();
    }

    /** Show the given data source in the form, resetting the connection state when it changes */
    public void setDataSource( final ShellDataSource dataSource )
    {
        // Resets when no source is shown yet or the UUID differs. StringUtils.equals treats two
        // null UUIDs as equal.
        if ( connectionForm.currentDataSource() == null ||
                        !StringUtils.equals( dataSource.getUuid(), connectionForm.currentDataSource().getUuid() ) )
        {
            resetConnectionState();
        }

        connectionForm.setDataSource( dataSource );

        // Buttons reflect whether the newly loaded form has unsaved edits.
        setButtonsEnabled( formModel.getFormModel().isDirty() );
    }

    /**
     * Set the connection status icon as idle, clear the messages table and set it hidden,
     * and unlock the form
     */
    private void resetConnectionState()
    {
        connectivityButton.setStatus( ConnectionStatus.IDLE );
        final HostFormConnectionModel model = formModel.getFormModel().getHostConnectionModel();
        // Clears both the model and the viewer input, so a later refresh starts from no messages.
        model.setConnectionMessages( null );
        model.setConnectionStatus( ConnectionStatus.IDLE );
        messagesViewer.setInput( null );
        messagesViewer.getTable().setVisible( false );
        // Releases any lock left from a check on the previous data source.
        uiLock.unlock();
    }

    protected void onDispose()
    {
        // Edits are cancelled through reconnect before the busy callback is removed.
        cancelEditing();
        connectionForm.clearBusyCallback();
    }

    /** Update the connection-issue messages and display them */
    private void refreshMessages()
    {
        final HostFormConnectionModel hostFormModel = formModel.getFormModel().getHostConnectionModel();
        // asyncExec returns at once; the viewer update runs later on the UI thread.
        messagesViewer.getTable().getDisplay().asyncExec( () ->
        {
            messagesViewer.setInput( hostFormModel.getConnectionMessages() );
            messagesViewer.refresh();
            // Lays out the table's grandparent, which is this composite, so the newly shown table
            // gets space.
            messagesViewer.getTable().getParent().getParent().layout();
            messagesViewer.getTable().setVisible( true );
        } );
    }

    /**
     * @param b Boolean, where true enables the button controls, and false disables them.
     */
    private void setButtonsEnabled( final boolean b )
    {
        saveButton.setEnabled( b );
        // Save and the use-selection checkbox are always enabled or disabled together.
        useSelectionButton.setEnabled( b );
    }

    /** Reverses the XOR obfuscation of the UI texts */
    private static String decode( final String encoded )
    {
        // Same scheme as the other decode, with keys chosen by index % 5; for example, index 6
        // gives 6 % 5 = 1 and key 89.
        final char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            final int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[index] = ( char ) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }

    static
    {
        // Seven entries, giving messages indices 0–6 as used in this class.
        final String[] encoded = { "", "", "", "", "", "", "" };
        messages = new String[encoded.length];
        for ( int index = 0; index < encoded.length; index++ )
        {
            messages[index] = decode( encoded[index] );
        }
    }
}
