/*
 * Shows notifications in the workbench through three widgets: a count label with an icon, a bubble
 * popup that slides in when notifications arrive, and a NotificationPopup list opened by clicking
 * the label. The constructor registers a listener with the shared NotificationControler. Its
 * onAdded calls showNotifications, which updates the label, opens the bubble and animates it. Its
 * onRemoved calls refreshCount, which re-reads the count and hides the label at zero.
 * createControl builds the bubble and the label. Disposing the label tears down both popups and
 * unregisters the listener, so the controller stops calling into disposed widgets.
 */
package com.lannevan.ui.j.b.c;

import com.lannevan.ui.application.h.PanelComponent;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.b.o.e.CustomPopup;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.j.b.a.NotificationControler;
import com.lannevan.ui.j.b.a.NotificationControler.NotificationListener;
import com.lannevan.ui.notification.model.Notification;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.cwt.animation.AnimationRunner;
import org.eclipse.nebula.cwt.animation.effects.MoveControl;
import org.eclipse.nebula.cwt.animation.movement.ElasticOut;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class InfoNotificationComponent
    implements PanelComponent
{

    /**
     * Shared by the bubble's own background and the composite built in its createContents, so both
     * areas match.
     */
    public final static Color backgroundColor = ColorPalette.getColor( 200, 220, 240 );

    private static final String EXTRA_MESSAGE = decode( "" );

    /**
     * Indices in use: 0 is appended to shortened titles, 1 is the bubble's initial text, 2 and 3
     * are the plural and singular words for the tooltip, 4 and 5 feed the bubble message, and 6 is
     * the tooltip format.
     */
    private static final String[] MESSAGES = new String[] { decode( "" ), decode( "" ), decode( "" ), decode( "" ),
                                                            decode( "" ), decode( "" ), decode( "" ) };

    // Flag kept in step with AbstractItemModel.equalityToggle.
    public static boolean toggle;

    /**
     * The argument is not read; the count always comes from the controller. With a count of zero
     * the label is hidden and an open list popup is closed. Otherwise the label shows the number,
     * so three stored notifications display "3".
     */
    protected void refreshCount( List<Notification> list )
    {
        if( !( WorkbenchUtils.isLive( label ) ) ) {
            return;
        }
        int size = NotificationControler.getInstance().getNotifications().size();
        if( size == 0 )
        {
            label.setVisible( false );
            if( !( popup != null && popup.isOpened() ) ) {
                return;
            }
            popup.close();
            if( !( toggle ) ) {
                return;
            }
        }
        label.setText( new StringBuilder().append( size ).toString() );
    }

    /**
     * CollectionUtils.isNotEmpty is false for both null and empty lists, so neither reaches
     * updateLabel, which needs a first element.
     */
    protected void showNotifications( List<Notification> list )
    {
        if( !( CollectionUtils.isNotEmpty( list ) ) ) {
            return;
        }
        if( !( WorkbenchUtils.isLive( label ) ) ) {
            return;
        }
        // The bubble path and the open-popup path are independent, so both can run for the same
        // batch.
        if( bubble != null )
        {
            updateLabel( list );
            Point computeLocation = computeLocation();
            bubble.openAt( computeLocation );
            animateTo( computeLocation );
        }
        if( !( popup != null && popup.isOpened() ) ) {
            return;
        }
        popup.loadNotifications();
        for( Notification notification : list )
        {
            popup.show( notification );
        }

    }

    /**
     * The bubble's shell moves horizontally from 600 pixels left of the target to the target,
     * keeping its y, over 3000 ms with elastic easing. A target at display x 1200 starts at x 600.
     */
    private void animateTo( Point point )
    {
        ElasticOut elasticOut = new ElasticOut();
        // computeLocation returns parent-relative coordinates, so they are converted back to
        // display coordinates here for the shell.
        Point toDisplay = label.getParent().toDisplay( point );
        MoveControl moveControl = new MoveControl( bubble.getShell(), toDisplay.x
                                                               - 600, toDisplay.x, toDisplay.y, toDisplay.y, 3000L, elasticOut, null, null );
        new AnimationRunner().runEffect( moveControl );
    }

    /**
     * Requires a non-empty list, because its first element's title goes into the bubble text.
     */
    private void updateLabel( List<Notification> list )
    {
        label.setVisible( true );
        label.setText( new StringBuilder().append( NotificationControler.getInstance().getNotifications().size() ).toString() );
        // Relayout is needed because the label may have just become visible or changed width.
        label.getParent().layout();
        int size = NotificationControler.getInstance().getNotifications().size();
        bubble.setText( String.format( MESSAGES[5], MESSAGES[4], Integer.valueOf( size ), formatTitle( list.get( 0 ) ) ) );
        // The word choice follows the count: 2 or more uses MESSAGES[2], and 0 or 1 uses
        // MESSAGES[3].
        label.setToolTipText( String.format( MESSAGES[6],
                                             Integer.valueOf( size ),
                                             size > 1 ? MESSAGES[2]
                                                      : MESSAGES[3] ) );
    }

    /**
     * Expects a non-null title. A 40-character title becomes its first 35 characters plus
     * MESSAGES[0]; a 35-character title is returned unchanged.
     */
    private String formatTitle( Notification notification )
    {
        int len = 35;
        String title = notification.getTitle();
        if( title.length() > len ) {
            title = new StringBuilder( title.substring( 0, len ) ).append( MESSAGES[0] ).toString();
        }
        return title;
    }

    /**
     * Created only by the label's mouse handler. It keeps the last instance after closing, so
     * every use checks isOpened.
     */
    NotificationPopup         popup;
    CLabel                    label;
    CustomPopup               bubble;
    /**
     * Held in a final field so the dispose handler can unregister exactly the instance the
     * constructor registered.
     */
    final NotificationListener listener;

    /**
     * Registration happens at construction, before createControl, so controller events can arrive
     * while the widget fields are still unset.
     */
    public InfoNotificationComponent()
    {
        NotificationControler instance = NotificationControler.getInstance();
        listener = new NotificationListener()
        {

            @Override
            public void onAdded( List<Notification> list )
            {
                showNotifications( list );
            }

            @Override
            public void onRemoved( List<Notification> list )
            {
                refreshCount( list );
            }
        };
        instance.addListener( listener );
    }

    @Override
    public void createControl( Composite parent )
    {
        boolean flag = InfoNotificationComponent.toggle;
        // The bubble is created before the label, because the dispose handler attached to the
        // label later disposes it.
        bubble = createPopup( parent );
        label = new CLabel( parent, SWT.LEFT );
        label.setImage( ImageConstants.NOTIFICATION_ICON );
        label.setForeground( ColorPalette.getSystemColor( 16 ) );
        label.setVisible( false );
        attachDisposeHandler( label );
        label.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseDown( MouseEvent arg0 )
            {
                // A new popup is opened only when none is showing and at least one notification
                // exists; the bubble is then hidden and reset so the two do not overlap.
                if( !( popup != null && popup.isOpened() ) && NotificationControler.getInstance().getNotifications().size() > 0 )
                {
                    popup = new NotificationPopup( label );
                    popup.open();
                    bubble.hide();
                    bubble.reset();
                }
            }
        } );
        // Notifications stored before this control existed are reflected at once instead of
        // waiting for the next onAdded.
        List<Notification> list = NotificationControler.getInstance().getNotifications();
        if( list.size() > 0 ) {
            updateLabel( list );
        }
        if( AbstractItemModel.equalityToggle ) {
            InfoNotificationComponent.toggle = !flag;
        }
    }

    /**
     * Aims 240 pixels left of the active shell's right edge and 100 above its bottom. Shell bounds
     * of x 100, y 50, width 1000 and height 800 give display point (860, 750), which is then made
     * relative to the label's parent.
     */
    private Point computeLocation()
    {
        Rectangle bounds = WorkbenchUtils.getActiveShell().getBounds();
        int x = bounds.width
                + bounds.x
                - 240;
        int y = bounds.height
                + bounds.y
                - 100;
        Point point = new Point( x, y );
        return label.getParent().toControl( point );
    }

    private CustomPopup createPopup( Composite composite )
    {
        CustomPopup customPopup = new CustomPopup( composite, 4097, true )
        {

            // The background and 10-pixel margins are set before super.createContents so its
            // content is built on the styled composite.
            @Override
            protected Composite createContents( Event event, Composite composite )
            {
                composite.setBackground( InfoNotificationComponent.backgroundColor );
                GridLayoutFactory.fillDefaults().margins( 10, 10 ).applyTo( composite );
                return super.createContents( event, composite );
            }
        };
        customPopup.setText( MESSAGES[1] );
        customPopup.setBackgroundColor( InfoNotificationComponent.backgroundColor );
        customPopup.setForegroundColor( ColorPalette.getSystemColor( 2 ) );
        // Both the appearance delay and the automatic hide delay come from NotificationTimings.
        customPopup.setPopupDelay( NotificationTimings.getDelay() );
        customPopup.setHideDelay( NotificationTimings.getDuration() );
        customPopup.setImage( ImageConstants.NOTIFICATION_ICON );
        return customPopup;
    }

    private void attachDisposeHandler( CLabel cLabel )
    {
        // Runs once when the label is disposed; removing the listener here stops later controller
        // events from reaching disposed widgets.
        cLabel.addDisposeListener( new DisposeListener()
        {
            @Override
            public void widgetDisposed( DisposeEvent arg0 )
            {
                if( popup != null && popup.isOpened() ) {
                    popup.close();
                }
                bubble.dispose();
                NotificationControler.getInstance().removeListener( listener );
            }
        } );
    }

    // Strips the XOR mask from a stored text.
    private static String decode( String text )
    {
        // Same position-modulo-5 XOR scheme as in NotificationControler, but with different key
        // values.
        char[] chars = text.toCharArray();
        for( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch( i % 5 )
            {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

}
