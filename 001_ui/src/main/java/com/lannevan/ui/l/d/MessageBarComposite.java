/*
 * Shows one bar per tab that collects warning, error and feedback status entries and appears above
 * the tab's other controls. The constructor subscribes to the shared StatusController, and every
 * added entry goes through onMessage. onMessage checks that the tab is live, filters the entry by
 * severity and by detail model, and calls setShown(true), which builds the widgets with createBar.
 * showMessage then appends the text to those widgets. Clicking the close icon calls
 * setShown(false), and hideBar disposes the widgets and clears the collected lists. The widget
 * fields therefore exist only between showBar and hideBar, and showMessage relies on setShown
 * having run first.
 */
package com.lannevan.ui.l.d;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.status2.EmptyStatusListener;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.status2.StatusListener;
import com.lannevan.ui.status3.StatusEntry;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.n.d.BaseTabItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Displays a rollup of warning, error and feedback messages at the top of a tab.
 * <p>
 * The bar listens to the status controller and shows or hides itself on the tab
 * as messages arrive or the user closes it.
 */
public class MessageBarComposite {
    private final Composite parent;
    /**
     * Built again on each show and disposed on each hide; it is null until the first qualifying
     * entry arrives.
     */
    private Composite barComposite;

    /**
     * Requested visibility; setShown returns early when this already matches, so a burst of
     * entries builds only one bar.
     */
    private boolean shown;
    private final BaseTabItem host;
    /**
     * The host's tab model, read once; each entry's detail is compared with it by identity.
     */
    private final ItemModel source;
    /**
     * Kept in step with messageTexts, which holds the one-line form of each title in the same
     * order and is used for de-duplication.
     */
    private final List<StatusEntry> messages = new ArrayList<StatusEntry>();
    private final List<String> messageTexts = new ArrayList<String>();

    private Label messageLabel;
    private Link detailsLink;
    Label iconLabel;

    private final StatusListener statusListener;

    /**
     * Static and shared by every bar; TabItemStatus increments it, and any non-zero value makes
     * setShown(true) dispose the bar right after building it.
     */
    public static int toggleState;
    /**
     * Three entries: slots 0 and 1 are shared-image keys for the close icon's hover and normal
     * states, and slot 2 is a format string that takes the message count.
     */
    private static final String[] messageBarStrings;

    static
    {
        // Fills each slot by XORing every char of a source string with a repeating five-value key;
        // r1 steps the switch through slots 0, 1 and 2, and case 1 leaves the loop after the
        // third.
        String[] tsa = new String[3];
        String[] tsb = tsa;
        int i = 0;
        String x = "".intern();
        int r1 = -1;
        decode:
        do {
        int r0 = r1;
        int[] ti = new int[5];
        ti[0] = 39;
        ti[1] = 122;
        ti[2] = 53;
        ti[3] = 125;
        ti[4] = 96;
        char[] xc = x.toCharArray();
        int n = xc.length;
        int ti_i = 0;
        while (n > ti_i)
        {
          // The key index wraps modulo 5, so char 7 is XORed with ti[2].
          xc[ti_i] ^= ti[(ti_i % 5)];
          ti_i++;
        }
        String key = new String(xc).intern();
        switch (r0)
        {
        case 1: 
          tsb[i] = key;
          break decode;
        default: 
          tsb[i] = key;
          tsb = tsa;
          i = 1;
          x = "".intern();
          r1 = 0;
          break;
        case 0: 
          tsb[i] = key;
          tsb = tsa;
          i = 2;
          x = "".intern();
          r1 = 1;
          break;
        }
      } while (true);
        messageBarStrings = tsa;
    }

    private MessageBarComposite(Composite parent, BaseTabItem host) {
        this.parent = parent;
        this.host = host;
        this.source = host.getTabKind();

        // Only entry additions are forwarded; all other callbacks keep the empty base behaviour.
        statusListener = new EmptyStatusListener() {
            @Override
            public void onEntryAdded(StatusEntry entry) {
                onMessage(entry);
            }
        };

        // Registered before any bar exists, so the first qualifying entry is what creates the
        // widgets.
        StatusController.getInstance().addListener(statusListener);
    }

    public static MessageBarComposite create(Composite parent, BaseTabItem host) {
        return new MessageBarComposite(parent, host);
    }

    /**
     * Examples: a WARN entry with a null detail is shown; an INFO entry is dropped; an ERROR entry
     * whose detail is another tab's model is dropped.
     */
    public synchronized void onMessage(StatusEntry message) {
        // Bail if we're already disposed or have no tab
        if (!WorkbenchUtils.isLive(parent) || !WorkbenchUtils.isLiveModel((DisposableModel) source)) {
            return;
        }

        // Filter messages for status bar
        Severity gravity = message.getLevel();
        if (gravity != Severity.WARN && gravity != Severity.ERROR && gravity != Severity.INFO_FEEDBACK) {
            return;
        }

        // Do not show message if the detail model does not match this tab's model
        ItemModel detail = message.getDetail();
        // A null detail means the entry applies to every tab.
        if (detail != null && detail != source) {
            return;
        }

        // Must come before showMessage, because the labels are only created inside setShown.
        setShown(true);
        showMessage(message);
        host.setHighlighted(true);
    }

    private Composite createBar(Composite p) {
        barComposite = new Composite(p, SWT.NONE);
        barComposite.setBackground(ColorPalette.MESSAGE_BAR_BACKGROUND);
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(barComposite);
        // Three columns in creation order: message label, details link and close icon.
        GridLayoutFactory.swtDefaults().margins(5, 2).spacing(15, 0).numColumns(3).applyTo(barComposite);
        // Let child widgets inherit the bar background
        barComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

        // Runs after barComposite is assigned, since moveBarAbove returns early on null; the bar
        // then sits before the parent's current first child.
        moveBarAbove();

        createLabels();
        createIcon();
        // Called on every creation, so each show adds another dispose listener to the parent.
        addDisposeHook();
        return barComposite;
    }

    private void createLabels() {
        messageLabel = new Label(barComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).applyTo(messageLabel);

        detailsLink = new Link(barComposite, SWT.NONE);
        // Stays hidden until a second distinct message arrives.
        detailsLink.setVisible(false);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(detailsLink);
        detailsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                EventBus.post(new ActionEvent(ActionType.OPEN_STATUS));
            }
        });
    }

    private void createIcon() {
        iconLabel = new Label(barComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(iconLabel);

        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
        // Both images come from the workbench's shared images: the normal one is shown at rest and
        // the hover one while the pointer is over the icon.
        final Image imageGray = images.getImage(messageBarStrings[1]);
        final Image imageRed = images.getImage(messageBarStrings[0]);
        iconLabel.setImage(imageGray);
        iconLabel.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseEnter(MouseEvent e) {
                iconLabel.setImage(imageRed);
            }

            @Override
            public void mouseExit(MouseEvent e) {
                iconLabel.setImage(imageGray);
            }
        });
        iconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                setShown(false);
            }
        });
    }

    private void moveBarAbove() {
        // Does nothing if there is no parent or bar, no children, or a disposed first child; if
        // the new bar is the only child, it is moved above itself.
        if (parent == null || barComposite == null) {
            return;
        }

        Control[] children = parent.getChildren();
        if (children.length <= 0) {
            return;
        }

        Control aboveControl = children[0];
        if (aboveControl.isDisposed()) {
            return;
        }

        barComposite.moveAbove(aboveControl);
    }

    private void setShown(boolean show) {
        if (shown == show) {
            return;
        }
        if (show) {
            showBar();
            // When toggleState is non-zero, the bar is built and disposed at once, yet shown still
            // becomes true below.
            if (toggleState != 0) {
                hideBar();
            }
        } else {
            hideBar();
        }
        shown = show;
    }

    private void showBar() {
        if (parent.isDisposed()) {
            return;
        }
        createBar(parent);
        parent.layout();
    }

    private void hideBar() {
        // Clearing both lists lets the count restart from one on the next show.
        messages.clear();
        messageTexts.clear();
        if (!barComposite.isDisposed()) {
            barComposite.dispose();
        }
        // Removes the highlight that onMessage put on the host tab, unless the host is already
        // gone.
        if (!host.isDisposed()) {
            host.setHighlighted(false);
        }
        if (parent.isDisposed()) {
            return;
        }
        parent.layout();
    }

    /**
     * Adds nothing when the title is null. Carriage returns and newlines become spaces, so
     * "a\r\nb" becomes "a  b", and that form is the de-duplication key. The label shows the latest
     * text, and its tooltip keeps the raw title.
     */
    private void showMessage(StatusEntry message) {
        String title = message.getTitle();
        if (title == null) {
            return;
        }
        String messageText = title.replace("\r", " ").replace("\n", " ");

        // Do not add messages that are already showing
        if (messageTexts.contains(messageText)) {
            return;
        }
        messages.add(message);
        messageTexts.add(messageText);
        messageLabel.setText(messageText);
        messageLabel.setToolTipText(title);

        int messageCount = messageTexts.size();
        if (messageCount > 1) {
            // Example: with a third distinct message, the link text is the format string filled
            // with 3.
            detailsLink.setText(String.format(messageBarStrings[2], messageCount));
            detailsLink.setVisible(true);
            detailsLink.pack();
        }

        // Feedback messages use their own background color
        Color color = message.getLevel() == Severity.INFO_FEEDBACK ? ColorPalette.FEEDBACK_BAR_BACKGROUND : ColorPalette.MESSAGE_BAR_BACKGROUND;

        barComposite.setBackground(color);
        barComposite.layout();
    }

    private void addDisposeHook() {
        parent.addDisposeListener(event -> StatusController.getInstance().removeListener(statusListener));
    }

    public List<StatusEntry> getMessages() {
        // Returns a copy, so callers cannot change the bar's list.
        return new ArrayList<>(messages);
    }

    public void addMessages(List<StatusEntry> messages) {
        // The parameter hides the field; each entry goes through the same filters as a live status
        // event.
        messages.stream().forEach(this::onMessage);
    }
}
