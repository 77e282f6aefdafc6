package com.lannevan.ui.j.b.c;

import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.j.b.a.NotificationControler;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

final class Notification
{

  private static final String[] linkTexts = { decodeLinkText(""), decodeLinkText("") };

  private final com.lannevan.ui.notification.model.Notification item;

  // The Composite into which the UI of this notification is built.
  final Composite parent;

  final NotificationPopup popUp;

  /**
   * Creates the UI for a single notification, which includes the title, a configurable icon, the message and links.
   * 
   * @param item
   *          The {@link com.lannevan.ui.notification.model.Notification} for which to create the UI
   */
  static void create(Composite parent, NotificationPopup popUp, com.lannevan.ui.notification.model.Notification item)
  {
    new Notification(parent, popUp, item);
  }

  private Notification(Composite parent, NotificationPopup popUp, com.lannevan.ui.notification.model.Notification item)
  {
    super();
    this.parent = parent;
    this.item = item;
    this.popUp = popUp;
    buildContents();
  }

  // XOR-decodes an obfuscated link text
  private static String decodeLinkText(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 86;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 84;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 42;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private void buildContents()
  {
    Composite me = new Composite(parent, SWT.NONE);
    styleContainer(me);
    addSeparator(me);
    addIcon(me);

    // Title
    NotificationTitleInitialization titleInitialization = new NotificationTitleInitialization();
    titleInitialization.addTitle(me);

    // Spacer
    new Label(me, SWT.NONE);

    // Notification message
    addMessage(me);

    // Link
    new NotificationLinksInitialization().buildLinks(me);
  }

  /**
   * Sets layout and background const.
   */
  private void styleContainer(Composite me)
  {
    GridLayoutFactory.fillDefaults().spacing(5, 5).margins(5, 5).numColumns(2).applyTo(me);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(me);
    NotificationLook.applyBackground(me);
  }

  /**
   * Adds a thin separator row spanning both columns
   */
  private void addSeparator(Composite parent)
  {
    Composite separator = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).applyTo(separator);
    GridDataFactory.fillDefaults().hint(-1, 2).span(2, 0).grab(true, false).applyTo(separator);
  }

  /**
   * Adds an icon for every NotificationUI
   */
  private void addIcon(Composite parent)
  {
    Label icon = new Label(parent, SWT.NONE);
    icon.setImage(ImageConstants.NOTIFICATION_ICON);
    NotificationLook.applyBackground(icon);
  }

  private void addMessage(Composite me)
  {
    String message = item.getMessage();
    if (StringUtils.isNotBlank(message))
    {
      Label messageLabel = new Label(me, SWT.WRAP);
      messageLabel.setText(message);
      if (message.length() > 55)
      {
        GridDataFactory.fillDefaults().hint(300, -1).grab(false, false).applyTo(messageLabel);
      }
      NotificationLook.applyBackground(messageLabel);

      // Fills the second column of the grid row
      new Label(me, SWT.NONE);
    }
  }

  /**
   * Creates an {@link MouseAdapter} that closes the popup and performs the given {@link ActionType} when clicked
   */
  private MouseAdapter createCommandListener(final ActionType command)
  {
    MouseAdapter commandListener = new MouseAdapter()
    {

      @Override
      public void mouseDown(MouseEvent e)
      {
        popUp.close();
        EventBus.post(new ActionEvent(command));
      }
    };

    return commandListener;
  }

  /**
   * Removes the given {@link MouseListener} from the given {@link Control} when the {@link Composite} is disposed, if the control is still live.
   */
  private void bindDisposeCleanup(Composite disposingContext, final Control control, final MouseListener listener)
  {
    disposingContext.addDisposeListener(new DisposeListener()
    {
      @Override
      public void widgetDisposed(DisposeEvent e)
      {
        if (WorkbenchUtils.isLive(control))
        {
          control.removeMouseListener(listener);
        }

      }
    });
  }

  class NotificationLinksInitialization
  {

    private NotificationLinksInitialization()
    {}

    private void buildLinks(Composite parent)
    {
      Composite linksContainer = new Composite(parent, SWT.NONE);
      styleLinkRow(linksContainer);

      addCommandLink(parent, linksContainer);
      addDismissLink(linksContainer);
    }

    /**
     * Applies style constants to the links row
     */
    private void styleLinkRow(Composite linksContainer)
    {
      NotificationLook.applyBackground(linksContainer);
      GridLayoutFactory.fillDefaults().spacing(15, 0).margins(0, 0).numColumns(2).applyTo(linksContainer);
      GridDataFactory //
          .fillDefaults() //
          .align(SWT.RIGHT, SWT.CENTER) //
          .grab(true, false) //
          .applyTo(linksContainer);
    }

    /**
     * Adds a link that removes this notification from the system and disposes its UI
     */
    private void addCommandLink(Composite parent, Composite linksContainer)
    {
      Link commandLink = new Link(linksContainer, SWT.NONE);
      commandLink.setText(linkTexts[0]);
      NotificationLook.applyBackground(commandLink);
      GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).applyTo(commandLink);
      MouseAdapter commandListener = createLinkListener(parent, item);
      commandLink.addMouseListener(commandListener);
      bindDisposeCleanup(linksContainer, commandLink, commandListener);
    }

    /**
     * Adds a link that performs the configured command; it is only visible if there is one
     */
    private void addDismissLink(Composite linksContainer)
    {
      Link dismissLink = new Link(linksContainer, SWT.NONE);
      dismissLink.setText(linkTexts[1]);
      styleLink(dismissLink);

      bindDismissListener(linksContainer, dismissLink);

      dismissLink.setFocus();
      dismissLink.setVisible(item.getSource() != null);
    }

    /**
     * Creates a {@link MouseAdapter} that removes the {@link com.lannevan.ui.notification.model.Notification} from the system and disposes its UI.
     */
    private MouseAdapter createLinkListener(final Composite parent, final com.lannevan.ui.notification.model.Notification item)
    {
      MouseAdapter dismissListener = new MouseAdapter()
      {
        @Override
        public void mouseDown(MouseEvent e)
        {
          NotificationControler.getInstance().removeNotification(item);
          popUp.loadNotifications();
          parent.dispose();
          if (WorkbenchUtils.isLive(Notification.this.parent))
          {
            popUp.refresh();
          }
        }
      };
      return dismissListener;
    }

    /**
     * Applies style constants to the given {@link Link}
     */
    private void styleLink(Link linkControl)
    {
      NotificationLook.applyBackground(linkControl);
      GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).applyTo(linkControl);
    }

    private void bindDismissListener(Composite parent, Link dismissLink)
    {
      MouseAdapter dismissListener = createCommandListener(item.getSource());
      dismissLink.addMouseListener(dismissListener);
      bindDisposeCleanup(parent, dismissLink, dismissListener);
    }
  }

  /**
   * Utility class to initialize the {@link Notification} title row.
   * 
   */
  class NotificationTitleInitialization
  {
    private NotificationTitleInitialization()
    {}

    /**
     * Adds the title label to the given {@link Composite}
     */
    private void addTitle(Composite me)
    {
      Label title = new Label(me, SWT.NONE);
      title.setText(item.getTitle());
      styleTitle(title);
      addHoverCursor(me, title);
      addClickHandler(me, title);
    }

    private void styleTitle(Label title)
    {
      NotificationLook.makeBold(title);
      GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).applyTo(title);
      NotificationLook.applyBackground(title);
    }

    private void addHoverCursor(Composite disposeableContext, Label title)
    {
      Display display = title.getShell().getDisplay();
      MouseTrackAdapter mouseListener = createHoverListener(title, display.getSystemCursor(SWT.CURSOR_HAND), display.getSystemCursor(SWT.CURSOR_ARROW));

      title.addMouseTrackListener(mouseListener);
      bindTrackCleanup(disposeableContext, title, mouseListener);
    }

    private void addClickHandler(Composite disposeableContext, Label title)
    {
      if (item.getSource() != null)
      {
        MouseAdapter clickListener = createCommandListener(item.getSource());
        title.addMouseListener(clickListener);
        bindDisposeCleanup(disposeableContext, title, clickListener);
      }
    }

    /**
     * Creates the {@link MouseTrackListener} that changes the cursor based on whether or not the mouse is over the give {@link Label}.
     */
    private MouseTrackAdapter createHoverListener(final Label title, final Cursor hoverCursor, final Cursor nonHoverCursor)
    {
      MouseTrackAdapter mouseListener = new MouseTrackAdapter()
      {
        @Override
        public void mouseEnter(MouseEvent e)
        {
          title.setCursor(hoverCursor);
        }

        @Override
        public void mouseExit(MouseEvent e)
        {
          title.setCursor(nonHoverCursor);
        }
      };
      return mouseListener;
    }

    /**
     * Removes the given {@link MouseTrackListener} from the given {@link Control} when the {@link Composite} is disposed, if the control is still live.
     */
    private void bindTrackCleanup(Composite disposingContext, final Control control, final MouseTrackListener listener)
    {
      disposingContext.addDisposeListener(new DisposeListener()
      {
        @Override
        public void widgetDisposed(DisposeEvent e)
        {
          if (WorkbenchUtils.isLive(control))
          {
            control.removeMouseTrackListener(listener);
          }

        }
      });
    }
  }
}
