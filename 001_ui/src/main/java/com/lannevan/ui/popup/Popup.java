package com.lannevan.ui.popup;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A JFace dialog intended to act as a popup of some sort, opened against an anchor control.
 */
public abstract class Popup extends Dialog {

  public static int dismissCount = 0;
  private boolean closeWithParent = true;

  private final Control anchor;
  private final int dialogStyle;
  private final boolean attached;
  private int positionStyle = SWT.DEFAULT;

  private static final String buttonLabelKey = decode("");

  /**
   * Creates an instance with parameters to control how it pops up
   *
   * @param anchor the control this popup dialog will pop up against
   * @param attached whether the dialog is attached to the anchor control
   */
  public Popup(Control anchor, boolean attached) {
    super(anchor.getShell());
    this.anchor = anchor;
    this.attached = attached;
    this.dialogStyle = computeStyle(attached);
    setBlockOnOpen(!attached);
  }

  /**
   * Reverses the XOR masking applied to the embedded string.
   */
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 85;
          break;
        case 1:
          mask = 59;
          break;
        case 2:
          mask = 77;
          break;
        case 3:
          mask = 1;
          break;
        default:
          mask = 68;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * Generates an SWT style based on whether this is attached to a control or a floating popup dialog
   *
   * @param attached whether or not this is an attached popup dialog
   *
   * @return an SWT style suitable for the popup
   */
  private static int computeStyle(boolean attached) {
    int style = SWT.NO_FOCUS | SWT.BORDER | SWT.NO_TRIM;
    if (!attached) {
      style |= SWT.APPLICATION_MODAL;
    }
    return style;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#open()
   */
  @Override
  public int open() {
    setShellStyle(dialogStyle);
    return super.open();
  }

  /**
   * @param closeWithParent the closeWithParent to set
   */
  public void setCloseWithParent(boolean closeWithParent) {
    this.closeWithParent = closeWithParent;
  }

  /**
   * @param positionStyle the positionStyle to set
   */
  public void setPositionStyle(int positionStyle) {
    this.positionStyle = positionStyle;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void cancelPressed() {
    super.cancelPressed();
  }

  /**
   * Gets the SWT style applied to this popup
   *
   * @return the SWT style applied to this dialog
   */
  protected int getDialogStyle() {
    return dialogStyle;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID,
        JFaceResources.getString(buttonLabelKey), true);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  @Override
  protected void configureShell(Shell newShell) {
    if (attached) {
      PopupShellBinder.attach(newShell, this, closeWithParent);
    }
    super.configureShell(newShell);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.BORDER);
    composite.setLayout(new GridLayout());
    super.createContents(composite);

    return composite;
  }

  /**
   * Updates the location of the shell to adapt against changes of the anchor
   */
  protected void repositionShell() {
    Point location = getInitialLocation(getShell().getSize());
    getShell().setLocation(location);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#getInitialLocation(org.eclipse.swt.graphics.Point)
   */
  @Override
  protected Point getInitialLocation(Point initialSize) {
    PopupPositioner positioner = new PopupPositioner(anchor, positionStyle, initialSize);
    return positioner.computePosition();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite dialogComposite = new Composite(parent, SWT.NONE);
    dialogComposite.setLayout(new GridLayout());
    fillDialogArea(dialogComposite);
    addResizeListener(dialogComposite);
    return dialogComposite;
  }

  /**
   * Adds the controls that display details within the dialog
   *
   * @param dialogComposite the base details must be added to
   */
  protected abstract void fillDialogArea(Composite dialogComposite);

  /**
   * It is possible for the anchor's shell to relocate and not fire an event against our dialog's shell  <br>
   * This means we have to listen to the anchor's shell to relocate our popup
   *
   * @param dialogComposite the base for the dialog that will be disposed to stop listening
   */
  private ControlListener addResizeListener(Composite dialogComposite) {
    ControlListener resizeListener = new ControlListener() {

      @Override
      public void controlMoved(ControlEvent e) {
        repositionShell();
      }

      @Override
      public void controlResized(ControlEvent e) {
        repositionShell();
      }

    };
    anchor.getShell().addControlListener(resizeListener);
    dialogComposite.addDisposeListener(event -> {
      anchor.getShell().removeControlListener(resizeListener);
    });
    return resizeListener;
  }

}
