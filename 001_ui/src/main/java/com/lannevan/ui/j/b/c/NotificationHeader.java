/*
 * Builds the header row of the notification popup, a three-column grid holding a bold count of the
 * given notifications, a link that clears every notification through the controller and closes the
 * popup, and a close label. The constructor builds everything at once, and getCountLabel then
 * exposes the count label so callers can reach it later. The close label swaps between two shared
 * images on hover and closes the popup on click. When the row's container is disposed, its mouse
 * listeners are removed, but only if the label is still live.
 */
package com.lannevan.ui.j.b.c;

import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.j.b.a.NotificationControler;
import com.lannevan.ui.notification.model.Notification;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.util.List;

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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.ISharedImages;

final class NotificationHeader
{

  private final Composite parent;

  private final List<Notification> notifications;

  final NotificationPopup popUp;

  private Label countLabel;

  /**
   * Resolved once, when the class loads. Index 0 is the clear link's text and index 1 is the
   * prefix shown before the notification count.
   */
  private static final String[] HEADER_TEXTS = { decodeHeaderText(""), decodeHeaderText("") };

  /**
   * Index 0 is the hover image key, index 1 the normal image key, and index 2 the close label's
   * tooltip.
   */
  private static final String[] closeLabelTexts = { decodeCloseLabelText(""), decodeCloseLabelText(""), decodeCloseLabelText("") };

  /**
   * Building happens inside the constructor, so parent must be usable at this point and the count
   * label is set once the constructor returns.
   */
  NotificationHeader(Composite parent, NotificationPopup popUp, List<Notification> notifications)
  {
    super();
    this.parent = parent;
    this.notifications = notifications;
    this.popUp = popUp;
    buildHeader();
  }

  // XOR-decodes an obfuscated header text
  private static String decodeHeaderText(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // The key cycles every five characters, so index 7 uses the same key as index 2 (7 % 5 = 2).
      switch (i % 5)
      {
        case 0:
          key = 21;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 59;
          break;
        case 3:
          key = 23;
          break;
        default:
          key = 105;
          break;
      }
      // XOR with the same key is its own inverse, so running the result through this method again
      // gives back the input.
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  // XOR-decodes an obfuscated close label text
  private static String decodeCloseLabelText(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      // Same position-based cycle as decodeHeaderText, but with its own five keys.
      switch (i % 5)
      {
        case 0:
          key = 25;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 48;
          break;
        case 3:
          key = 100;
          break;
        default:
          key = 66;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Returns the label displaying the amount of notifications
   * 
   * @return the countLabel
   */
  Label getCountLabel()
  {
    return countLabel;
  }

  /**
   * Initializes the UI
   */
  private void buildHeader()
  {
    // Disposing this container later triggers the cleanup listener that addCloseLabel registers on
    // it.
    Composite container = new Composite(parent, SWT.NONE);

    // Layout
    styleHeader(container);

    // Notification counter
    addCountLabel(container);

    // Link to clear
    addActionLink(container);

    // 'X' to close the NotificationUI list.
    new CloseLabelInitialization().addCloseLabel(container);

  }

  /**
   * Sets layout and background of the header row UI
   */
  private void styleHeader(Composite container)
  {
    // The three columns are filled in creation order: count label, clear link, close label. Adding
    // or reordering children shifts them into other columns.
    GridLayoutFactory.fillDefaults().spacing(15, 0).margins(5, 0).numColumns(3).applyTo(container);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
    NotificationLook.applyBackground(container);
  }

  private void addCountLabel(Composite container)
  {
    countLabel = new Label(container, SWT.NONE);
    // The count is read once from the list size. With three notifications the text is the prefix
    // followed by 3, and it does not follow later changes to the list.
    countLabel.setText(HEADER_TEXTS[1] + notifications.size() + "");
    NotificationLook.makeBold(countLabel);
    NotificationLook.applyBackground(countLabel);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, true).applyTo(countLabel);
  }

  private void addActionLink(Composite container)
  {
    Link clearLink = new Link(container, SWT.NONE);
    clearLink.setText(HEADER_TEXTS[0]);
    // With grab off, the link keeps its preferred width while the count label takes the spare
    // horizontal space.
    GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(clearLink);
    NotificationLook.applyBackground(clearLink);

    bindLinkListener(clearLink);
  }

  private void bindLinkListener(Link clearLink)
  {
    clearLink.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseDown(MouseEvent e)
      {
        // The controller is cleared before the popup closes.
        NotificationControler.getInstance().clear();
        popUp.close();
      }
    });
  }

  class CloseLabelInitialization
  {

    final Image normalImage;

    final Image hoverImage;

    private CloseLabelInitialization()
    {
      // The images come from the shared image registry rather than being created here, so this
      // class does not dispose them.
      ISharedImages sharedImages = ImageConstants.SHARED_IMAGES;
      normalImage = sharedImages.getImage(closeLabelTexts[1]);
      hoverImage = sharedImages.getImage(closeLabelTexts[0]);
    }

    /**
     * Adds label that needs to be clicked on to close the popUp. Adds hovering effect
     */
    private void addCloseLabel(final Composite container)
    {
      // The label has to exist before the listeners are made, because each create method attaches
      // its listener to it.
      Label label = createCloseLabel(container);
      styleCloseLabel(label);

      MouseTrackListener hoverListener = createHoverListener(label);
      MouseListener clickListener = createClickListener(label);
      DisposeListener disposeListener = createDisposeListener(label, hoverListener, clickListener);

      // The cleanup is bound to the container rather than the label, so it runs when the whole
      // header row goes away.
      container.addDisposeListener(disposeListener);
    }

    /**
     * Creates the +CloseNotification+ {@link Label}
     */
    private Label createCloseLabel(Composite container)
    {
      Label label = new Label(container, SWT.NONE);
      label.setImage(normalImage);
      label.setToolTipText(closeLabelTexts[2]);

      return label;
    }

    /**
     * Applies styling constants and layout
     */
    private void styleCloseLabel(Label label)
    {
      NotificationLook.applyBackground(label);
      GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(label);
    }

    /**
     * Creates a listener to update the image associated with the label, based on whether or not the mouse is over the label.
     */
    private MouseTrackListener createHoverListener(final Label label)
    {
      MouseTrackListener listener = new MouseTrackAdapter()
      {
        @Override
        public void mouseEnter(MouseEvent e)
        {
          label.setImage(hoverImage);
        }

        @Override
        public void mouseExit(MouseEvent e)
        {
          label.setImage(normalImage);
        }
      };

      // Registration happens here, so addCloseLabel only needs to keep the returned listener for
      // later removal.
      label.addMouseTrackListener(listener);
      return listener;
    }

    /**
     * Creates the {@link MouseListener} to close the popup UI
     */
    private MouseListener createClickListener(final Label label)
    {
      MouseListener listener = new MouseAdapter()
      {
        @Override
        public void mouseDown(MouseEvent e)
        {
          popUp.close();
        }
      };
      label.addMouseListener(listener);
      return listener;
    }

    /**
     * Creates a {@link DisposeListener} that removes the configured listeners.
     */
    private DisposeListener createDisposeListener(final Label label, final MouseTrackListener mouseTrackListener, final MouseListener mouseListener)
    {
      DisposeListener disposeListener = new DisposeListener()
      {

        @Override
        public void widgetDisposed(DisposeEvent e)
        {
          // The listeners are removed only when WorkbenchUtils.isLive reports the label as live.
          if (WorkbenchUtils.isLive(label))
          {
            label.removeMouseTrackListener(mouseTrackListener);
            label.removeMouseListener(mouseListener);
          }

        }
      };
      return disposeListener;
    }
  }
}
