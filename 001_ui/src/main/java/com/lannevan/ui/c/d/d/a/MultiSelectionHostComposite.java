/*
 * Shows a summary of a multi-selection of data sources and offers bulk credential changes for it.
 * setSources keeps only ShellDataSource entries and sorts them by authenticator type into a
 * password list and a key list. updateCounts then writes the counts into the labels and enables
 * each button only when its list is non-empty. The password and key buttons open change dialogs
 * that get the matching list and the owner, and the third button calls owner.save(). The
 * constructor must finish building the widgets before setSources is called, because updateCounts
 * touches every label and button.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.auth.KeyAuthenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.c.d.d.a.b.PasswordChangeDialog;
import com.lannevan.ui.c.d.d.a.b.SshKeyChangeDialog;
import com.lannevan.ui.images.ImageConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class MultiSelectionHostComposite extends Composite
{
    /**
     * Texts for the labels and buttons, filled once per class load by the static initializer
     * through decode.
     */
    private static final String[] messages;

    private CLabel totalLabel;
    /**
     * Filled only by setSources; these same list objects are handed to the change dialogs.
     */
    private final List<ShellDataSource> keySources;
    private final List<ShellDataSource> passwordSources;
    private CLabel passwordLabel;
    private Button passwordButton;
    private CLabel keyLabel;
    private Button keyButton;
    private Button connectButton;
    /**
     * Receives save() from the connect button and is passed on to both dialogs.
     */
    final DataSourceActions owner;

    public MultiSelectionHostComposite( final DataSourceActions owner, final Composite parent, final int style )
    {
        super( parent, style );
        this.owner = owner;
        passwordSources = new ArrayList<ShellDataSource>();
        keySources = new ArrayList<ShellDataSource>();
        // Layout comes first because it copies the parent background onto this composite, and
        // createContents then copies that background onto the inner composite.
        applyLayout( parent );
        createContents();
    }

    private void applyLayout( final Composite parent )
    {
        // A width hint of 500 with -1 (SWT.DEFAULT) lets the height be computed from the contents.
        GridDataFactory.fillDefaults().hint( 500, -1 ).grab( true, false ).applyTo( this );
        GridLayoutFactory.fillDefaults().margins( 10, 5 ).applyTo( this );

        setBackground( parent.getBackground() );
    }

    private void createContents()
    {
        final Composite composite = new Composite( this, SWT.NONE );
        GridDataFactory.fillDefaults().grab( true, true ).applyTo( composite );
        // Two columns, so each label and the button created after it share one grid row.
        GridLayoutFactory.fillDefaults().spacing( 15, 25 ).margins( 5, 5 ).numColumns( 2 ).applyTo( composite );
        composite.setBackground( getBackground() );

        createControls( composite );
    }

    private void createControls( final Composite composite )
    {
        // Creation order fixes the rows: total with connect, then password label with its button,
        // then key label with its button.
        totalLabel = new CLabel( composite, SWT.NONE );
        totalLabel.setImage( ImageConstants.HOSTS_IMAGE );
        totalLabel.setBackground( composite.getBackground() );

        connectButton = new Button( composite, SWT.PUSH );
        connectButton.setText( messages[2] );
        GridDataFactory.swtDefaults().hint( 100, -1 ).applyTo( connectButton );
        connectButton.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( final SelectionEvent e )
            {
                owner.save();
            }
        } );

        passwordLabel = new CLabel( composite, SWT.NONE );
        passwordLabel.setImage( ImageConstants.PASSWORD_IMAGE );
        passwordLabel.setBackground( composite.getBackground() );

        passwordButton = new Button( composite, SWT.PUSH );
        passwordButton.setText( messages[1] );
        GridDataFactory.swtDefaults().hint( 100, -1 ).applyTo( passwordButton );
        passwordButton.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( final SelectionEvent e )
            {
                openPasswordDialog();
            }
        } );

        keyLabel = new CLabel( composite, SWT.NONE );
        keyLabel.setImage( ImageConstants.KEY_IMAGE );
        keyLabel.setBackground( composite.getBackground() );

        keyButton = new Button( composite, SWT.PUSH );
        keyButton.setText( messages[0] );
        GridDataFactory.swtDefaults().hint( 100, -1 ).applyTo( keyButton );
        keyButton.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( final SelectionEvent e )
            {
                openKeyChangeDialog();
            }
        } );

        // Runs while both lists are still empty, so all three buttons start disabled until
        // setSources supplies sources.
        updateCounts();
    }

    private void updateCounts()
    {
        final int passwords = passwordSources.size();
        final int keys = keySources.size();
        // Example: 2 password sources and 3 key sources give a total of 5.
        final int total = keys + passwords;
        passwordLabel.setText( messages[3] + passwords + messages[4] + pluralize( passwords ) );
        keyLabel.setText( messages[7] + keys + messages[6] + pluralize( keys ) );
        totalLabel.setText( messages[5] + total );
        // Packing resizes the widgets to their new texts, and the parent layout below recomputes
        // the grid.
        passwordButton.pack();
        keyButton.pack();
        totalLabel.pack();
        // The connect button needs at least one source of either kind, while each change button
        // needs one of its own kind.
        passwordButton.setEnabled( passwords > 0 );
        keyButton.setEnabled( keys > 0 );
        connectButton.setEnabled( total > 0 );
        totalLabel.getParent().layout();
    }

    private String pluralize( final int keys )
    {
        // Counts above 1 pick messages[9]; 0 and 1 pick messages[8].
        return keys > 1 ? messages[9] : messages[8];
    }

    /**
     * Lists the sources and sorts them into password/key datasources
     * @param selected the selected data sources
     */
    public void setSources( final List<DataSource> selected )
    {
        // Both lists are cleared first, so each call replaces the previous selection rather than
        // adding to it.
        passwordSources.clear();
        keySources.clear();
        // A null list throws here. Null entries, non-shell sources and shell sources with any
        // other authenticator are skipped.
        for ( final DataSource dataSource : selected )
        {
            if ( ( dataSource instanceof ShellDataSource ) )
            {
                // The password check comes first, so an authenticator matching both types lands
                // only in the password list.
                if ( ( ( ShellDataSource ) dataSource ).getAuthenticator() instanceof PasswordAuthenticator )
                {
                    passwordSources.add( ( ShellDataSource ) dataSource );
                }
                else if ( ( ( ShellDataSource ) dataSource ).getAuthenticator() instanceof KeyAuthenticator )
                {
                    keySources.add( ( ShellDataSource ) dataSource );
                }
            }
        }
        updateCounts();
    }

    protected void openKeyChangeDialog()
    {
        // The return value of open() is ignored, and counts are not refreshed here after the
        // dialog closes.
        new SshKeyChangeDialog( getShell(), keySources, owner ).open();
    }

    protected void openPasswordDialog()
    {
        new PasswordChangeDialog( getShell(), passwordSources, owner ).open();
    }

    /** Reverses the XOR obfuscation of the UI texts */
    private static String decode( final String encoded )
    {
        // toCharArray gives a fresh array. Each char is XORed with a key chosen by index % 5, then
        // the result is interned.
        final char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            final int key;
            // Example: index 7 gives 7 % 5 = 2, so that char is XORed with 70; the key cycle
            // repeats every five chars.
            switch ( index % 5 )
            {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = ( char ) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }

    static
    {
        // Ten entries, so messages has indices 0–9, matching the highest index used by pluralize.
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        messages = new String[encoded.length];
        for ( int index = 0; index < encoded.length; index++ )
        {
            messages[index] = decode( encoded[index] );
        }
    }
}
