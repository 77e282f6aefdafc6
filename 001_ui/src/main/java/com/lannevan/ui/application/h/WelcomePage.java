/*
 * Builds a fixed-width bordered panel in the given work area, laid out top to bottom as a title
 * row with a close icon, one clickable label per topic, a page area that shows one topic page at a
 * time, and a show-on-startup footer. Each topic label gets a listener that holds its index, which
 * is also the index of that topic's page for selectPage. A page's link posts an ActionEvent for
 * its topic on the EventBus. Showing and hiding go through setShown, which removes the panel from
 * its parent's grid so that the rest of the work area takes the width. Whether the panel starts
 * shown depends on a state kept on Application, which is set from the preferences only while it is
 * still NOT_INITIALIZED.
 */
package com.lannevan.ui.application.h;

import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.ui.application.Application;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.labels.CommandTextProvider;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Start panel at the left of a window's work area: one page per main action (its command's name, description and key
 * binding, with a link that runs it), a close button and the "show on startup" choice.
 */
public class WelcomePage {

    /**
     * Start state shared through Application.welcomePageState; NOT_INITIALIZED means no panel in
     * this run has read the show-on-startup preference yet.
     */
    public enum WelcomePageState {
        NOT_INITIALIZED, SHOWN, HIDDEN
    }

    /**
     * Width hint of the panel in pixels; descriptions wrap at 20 pixels less, so 240, to stay
     * inside the page margins.
     */
    private static final int PANEL_WIDTH = 260;
    /**
     * This order sets both the order of the topic labels and the page indexes, so index 0,
     * CREATE_TAB, is the page selected at start.
     */
    private static final ActionType[] TOPICS = { ActionType.CREATE_TAB, ActionType.OPEN_SOURCES,
            ActionType.OPEN_HOST_MANAGER, ActionType.OPEN_FILE_MANAGER, ActionType.OPEN_BOOKMARKS,
            ActionType.OPEN_HISTORY, ActionType.OPEN_STATUS };

    /**
     * Field initializers run before the constructor body, so the preferences are ready when the
     * constructor decides whether to show the panel.
     */
    final UserPreferencesController preferenceService = ApplicationRegistry.getBean(UserPreferencesController.class);
    final UserPreferencesModel preferences = preferenceService.getPreferences();
    /**
     * Created in createFooter and read by setShown, so setShown must not run before the footer
     * exists; the constructor's order ensures this.
     */
    Button showOnStartupCheckbox;

    private final Composite panel;
    private final Composite pageArea;
    private final StackLayout pageStack = new StackLayout();
    /**
     * pages[i] belongs to TOPICS[i]; both arrays are filled and read by the same index.
     */
    private final Control[] pages = new Control[TOPICS.length];

    public WelcomePage(final Composite workArea) {
        panel = new Composite(workArea, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(false, true).hint(PANEL_WIDTH, SWT.DEFAULT).applyTo(panel);
        GridLayoutFactory.fillDefaults().margins(6, 6).applyTo(panel);
        // GridLayout places children in creation order, so the header, links, page area and footer
        // appear top to bottom in the order they are created here.
        createHeader();
        createLinks();
        // The page area must exist before createPage runs, because each page is made its child so
        // that the StackLayout shows one page at a time.
        pageArea = new Composite(panel, SWT.NONE);
        pageArea.setLayout(pageStack);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(pageArea);
        for (int i = 0; i < TOPICS.length; i++) {
            pages[i] = createPage(TOPICS[i]);
        }
        createFooter();
        // Runs only after all pages exist; a StackLayout without a top control shows nothing.
        selectPage(0);

        boolean shown = false;
        // Only a panel created while the state is still NOT_INITIALIZED reads the preference and
        // records the outcome. Once the state is set, shown stays false and this panel starts
        // hidden, whatever state was recorded.
        if (Application.welcomePageState == WelcomePageState.NOT_INITIALIZED) {
            shown = preferences.getGeneralPreferences().isShowWelcomePageOnStartup();
            Application.welcomePageState = shown ? WelcomePageState.SHOWN : WelcomePageState.HIDDEN;
        }
        setShown(shown);
    }

    private void createHeader() {
        final Composite header = new Composite(panel, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(header);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(header);
        final Label title = new Label(header, SWT.WRAP);
        final IProduct product = Platform.getProduct();
        // With no product, or a product without a name, the title is an empty string rather than
        // null.
        title.setText(product != null && product.getName() != null ? product.getName() : "");
        final FontData[] data = JFaceResources.getHeaderFont().getFontData();
        // A new Font holds a native resource that SWT does not free by itself, so it is handed to
        // a listener that runs when the title is disposed.
        final Font titleFont = new Font(title.getDisplay(), data);
        title.setFont(titleFont);
        title.addDisposeListener(new FontDisposeListener(this, titleFont));
        GridDataFactory.fillDefaults().grab(true, false).applyTo(title);
        final Label close = new Label(header, SWT.NONE);
        close.setImage(ImageConstants.CLOSE_ICON);
        close.addMouseTrackListener(new CloseButtonHoverListener(this, close, ImageConstants.CANCEL_ICON, ImageConstants.CLOSE_ICON));
        close.addMouseListener(new WelcomeHideMouseListener(this));
    }

    private void createLinks() {
        final Composite links = new Composite(panel, SWT.NONE);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(links);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(links);
        // System cursors belong to the display and are shared, so they are fetched once for all
        // rows and are not disposed here.
        final Cursor hand = panel.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
        final Cursor arrow = panel.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
        for (int i = 0; i < TOPICS.length; i++) {
            final Composite row = new Composite(links, SWT.NONE);
            // Children draw the row's background, so a background set on the row also shows behind
            // the cell and the label.
            row.setBackgroundMode(SWT.INHERIT_FORCE);
            GridLayoutFactory.fillDefaults().margins(4, 2).applyTo(row);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(row);
            final Composite cell = new Composite(row, SWT.NONE);
            GridLayoutFactory.fillDefaults().applyTo(cell);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(cell);
            final Label label = new Label(cell, SWT.NONE);
            label.setText(commandName(TOPICS[i]));
            GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
            // The row's background is read here, before any hover, and passed on together with
            // both cursors.
            label.addMouseTrackListener(new LinkHoverListener(this, label, hand, cell, arrow, row.getBackground()));
            // i is the same index that the page loop in the constructor uses, so it reaches this
            // topic's page in pages.
            label.addMouseListener(new PageLinkMouseListener(this, i));
        }
    }

    private Control createPage(final ActionType topic) {
        final Composite page = new Composite(pageArea, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(4, 8).applyTo(page);
        final Label description = new Label(page, SWT.WRAP);
        description.setText(commandDescription(topic));
        GridDataFactory.fillDefaults().grab(true, false).hint(PANEL_WIDTH - 20, SWT.DEFAULT).applyTo(description);
        final Link run = new Link(page, SWT.NONE);
        // Missing key text becomes an empty string, which drops the bracketed part below.
        final String keys = CommandTextProvider.getText(topic).or("");
        // For example, the name Open with keys Ctrl+O gives '<a>Open</a>  (Ctrl+O)'; with no keys
        // only the link is left.
        run.setText("<a>" + commandName(topic) + "</a>" + (keys.isEmpty() ? "" : "  (" + keys + ")"));
        // Any selection of the link posts an ActionEvent for this page's topic; running it is left
        // to the EventBus subscribers.
        run.addListener(SWT.Selection, e -> EventBus.post(new ActionEvent(topic)));
        return page;
    }

    private void createFooter() {
        final Composite footer = new Composite(panel, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(footer);
        showOnStartupCheckbox = new Button(footer, SWT.CHECK);
        showOnStartupCheckbox.addSelectionListener(new ShowOnStartupSelectionListener(this));
        final Label label = new Label(footer, SWT.NONE);
        label.setText("Show on startup");
        label.addMouseListener(new CheckboxToggleMouseListener(this));
    }

    private static Command command(final ActionType topic) {
        // getCommand returns a command handle even for an id that is not defined, so an undefined
        // command shows up as NotDefinedException in the callers below, not as null.
        return PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(topic.getCommandId());
    }

    private static String commandName(final ActionType topic) {
        try {
            return command(topic).getName();
        } catch (final NotDefinedException e) {
            // Falls back to the constant's own name, for example OPEN_HISTORY, so the label never
            // ends up blank.
            return topic.name();
        }
    }

    private static String commandDescription(final ActionType topic) {
        try {
            final String description = command(topic).getDescription();
            // A defined command may have no description; null is turned into an empty string so
            // that setText always gets a string.
            return description != null ? description : "";
        } catch (final NotDefinedException e) {
            return "";
        }
    }

    /** Brings the page of the given topic to the front. */
    public void selectPage(final int index) {
        // index must lie in 0..TOPICS.length-1; any other value throws
        // ArrayIndexOutOfBoundsException.
        pageStack.topControl = pages[index];
        // StackLayout only brings the new top control forward when the area is laid out again.
        pageArea.layout();
    }

    /** Shows or hides the panel; showing it also re-reads the "show on startup" choice. */
    public void setShown(final boolean shown) {
        if (shown) {
            // The checkbox is synced only when the panel is shown, so while the panel is hidden it
            // may lag behind the preference.
            showOnStartupCheckbox.setSelection(preferences.getGeneralPreferences().isShowWelcomePageOnStartup());
        }
        setPanelVisible(shown);
    }

    public void setPanelVisible(final boolean visible) {
        ((GridData) panel.getLayoutData()).exclude = !visible;
        panel.setVisible(visible);
        // Lays out the parent and all its descendants again, so the neighbouring controls take or
        // give up the panel's width at once.
        panel.getParent().layout(true, true);
    }

    public boolean isShown() {
        // Checks for disposal first, because getVisible on a disposed widget throws.
        return !panel.isDisposed() && panel.getVisible();
    }

    /** Whether the panel takes its column beside the tabs, which leaves the tabs {@value #PANEL_WIDTH} pixels less. */
    public boolean isCollapsed() {
        return isShown();
    }
}
