/*
 * Hosts a Swing component inside an SWT composite by way of an embedded AWT frame, and keeps its
 * fonts and focus in step with SWT. refreshAwt must run on the SWT thread; it builds a fresh frame
 * and focus tracker, then hands building the Swing tree to the AWT event thread. The SWT font is
 * held in a field: the system-settings listener updates it, and applyFont turns it into Swing
 * defaults on the AWT thread. Focus requests are refused until a focusable Swing component exists,
 * and dispose removes the display-wide listener and filter.
 */
package com.lannevan.ui.b.k;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.events.Platform;

public abstract class EmbeddedSwingComposite extends Composite {

    /**
     * SWT font last applied or seen; starts as the composite's own font and is replaced only by a
     * different system font.
     */
    private Font font;
    private AwtContext awtContext;
    private FocusTracker focusTracker;
    private final Listener displayListener = new Listener() {
        @Override
        public void handleEvent(Event event) {
            onSystemFontChanged();
        }
    };
    /**
     * Display-wide Show filter, registered only once installFocusHandling has set focusTracker, so
     * the field is not null when it runs.
     */
    private final Listener focusFilter = new Listener() {
        @Override
        public void handleEvent(Event event) {
            focusTracker.handleShowEvent();
        }
    };

    // Encoded string constants, decoded once when the class loads
    private static final String[] STRINGS = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * XORs each char with a mask picked by index modulo 5, so index 7 uses 83; XOR reverses
     * itself, and intern makes equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 3;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public EmbeddedSwingComposite(Composite parent, int style) {
        super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
        boolean toggle = Platform.toggle;

        getDisplay().addListener(SWT.Settings, displayListener);

        setLayout(new FillLayout());

        font = getFont();

        if (AbstractItemModel.equalityToggle) {
            Platform.toggle = !toggle;
        }
    }

    /**
     * Order matters: installSwingComponent asserts that createAwtContext has already set
     * awtContext.
     */
    public void refreshAwt() {
        checkWidget();
        createAwtContext();
        installSwingComponent();
    }

    protected abstract JComponent createSwingComponent();

    /**
     * Runs on the AWT thread; the container is not a focus cycle root, so the traversal policy set
     * on the frame also covers its children.
     */
    protected RootPaneContainer createRootPane(Frame frame) {
        assert EventQueue.isDispatchThread();
        assert frame != null;

        JApplet container = new JApplet();
        container.setFocusCycleRoot(false);
        frame.add(container);
        return container;
    }

    /**
     * Can be overriden to catch font changes.
     *
     * @param font the new font.
     */
    protected void onFontChanged(java.awt.Font font) {

    }

    /**
     * Stays false after refreshAwt until the queued AWT task has stored the component.
     */
    public boolean hasSwingComponent() {
        return awtContext != null &&
            awtContext.getComponent() != null;
    }

    /**
     * SWT.error throws here; otherwise the result is null before the first refreshAwt.
     */
    public Frame getAwtFrame() {
        if (getDisplay() == null ||
            isDisposed()) {
            SWT.error(SWT.ERROR_WIDGET_DISPOSED);
        }
        return awtContext != null ? awtContext.getFrame() : null;
    }

    private void createAwtContext() {
        assert Display.getCurrent() != null;

        SwingBridge.initialize(getDisplay());

        // The old frame is disposed later on the AWT thread, while a new frame replaces it right
        // away on the SWT thread.
        if (awtContext != null) {
            // Free up old resources on the AWT thread.
            final Frame frame = awtContext.getFrame();
            EventQueue.invokeLater(() -> frame.dispose());
        }

        final Frame frame = SWT_AWT.new_Frame(this);
        awtContext = new AwtContext(frame);

        installFocusHandling();

        // add resize listener
        this.addControlListener(new ResizeHandler());

    }

    private void installFocusHandling() {
        assert awtContext != null;
        assert Display.getCurrent() != null;

        final Frame f = awtContext.getFrame();

        // The tracker and the SWT handler each get a reference to the other, so focus changes can
        // pass in both directions.
        focusTracker = new FocusTracker(f);

        SwtFocusHandler handler = new SwtFocusHandler(this);
        focusTracker.setSwtFocusHandler(handler);
        handler.setFocusTracker(focusTracker);

        getDisplay().addFilter(SWT.Show, focusFilter);

        f.setFocusTraversalPolicy(new FocusCyclePolicy(focusTracker));
    }

    private void installSwingComponent() {
        assert awtContext != null;

        // The local copy keeps the queued task on this context even if a later refreshAwt replaces
        // the field first.
        final AwtContext awtContext = this.awtContext;

        // set up the Swing components on the AWT thread
        EventQueue.invokeLater(() -> {
            RootPaneContainer rootPaneContainer = createRootPane(awtContext.getFrame());

            JComponent component = createSwingComponent();
            awtContext.setComponent(component);

            rootPaneContainer.getRootPane().getContentPane().setLayout(new BorderLayout());
            rootPaneContainer.getRootPane().getContentPane().add(component, STRINGS[0]);

            applyFont();
        });
    }

    private void applyFont() {
        assert font != null;
        assert EventQueue.isDispatchThread();

        // Does nothing when no component is set yet or the font's device is gone; only the first
        // FontData entry is used.
        JComponent component = this.awtContext != null ? awtContext.getComponent() : null;

        if ((component != null) &&
            !font.getDevice().isDisposed()) {
            FontData[] fData = font.getFontData();
            FontData fontData = fData[0];

            int resolution = Toolkit.getDefaultToolkit().getScreenResolution();
            // convert the point height to pixels, 72 points per inch
            int size = (int) Math.round(fontData.getHeight() * (double) resolution / 72.0);

            java.awt.Font newFont = new java.awt.Font(fontData.getName(), fontData.getStyle(), size);

            installUiFonts(newFont);
            onFontChanged(newFont);

            // Rebuilding the UI delegates makes existing components pick up the new defaults.
            SwingUtilities.updateComponentTreeUI(component.getRootPane().getContentPane());
        }
    }

    /**
     * Stores one FontUIResource under 19 keys, every STRINGS index but 0; UIManager defaults are
     * shared by Swing components across the application, not just this one.
     */
    private void installUiFonts(java.awt.Font font) {
        assert font != null;
        assert EventQueue.isDispatchThread();

        FontUIResource fontRes = new FontUIResource(font);

        UIManager.put(STRINGS[6], fontRes);
        UIManager.put(STRINGS[15], fontRes);
        UIManager.put(STRINGS[17], fontRes);
        UIManager.put(STRINGS[5], fontRes);
        UIManager.put(STRINGS[18], fontRes);
        UIManager.put(STRINGS[16], fontRes);
        UIManager.put(STRINGS[7], fontRes);
        UIManager.put(STRINGS[3], fontRes);
        UIManager.put(STRINGS[2], fontRes);
        UIManager.put(STRINGS[9], fontRes);
        UIManager.put(STRINGS[10], fontRes);
        UIManager.put(STRINGS[4], fontRes);
        UIManager.put(STRINGS[12], fontRes);
        UIManager.put(STRINGS[8], fontRes);
        UIManager.put(STRINGS[13], fontRes);
        UIManager.put(STRINGS[11], fontRes);
        UIManager.put(STRINGS[1], fontRes);
        UIManager.put(STRINGS[14], fontRes);
        UIManager.put(STRINGS[19], fontRes);
    }

    /**
     * Called for SWT.Settings events; it ignores them once the widget is disposed, and when the
     * system font is null or unchanged.
     */
    private void onSystemFontChanged() {

        Display display = this.getDisplay();

        if ((display == null) ||
            isDisposed()) {
            return;
        }

        Font newFont = display.getSystemFont();

        if ((newFont != null) &&
            !newFont.equals(font)) {

            font = newFont;

            // apply the new font on the AWT thread
            EventQueue.invokeLater(() -> applyFont());
        }
    }

    /**
     * False before refreshAwt, before the AWT task sets the component, or when that component is
     * not focusable.
     */
    private boolean canAcceptFocus() {
        if (awtContext == null) {
            return false;
        }

        JComponent component = awtContext.getComponent();

        return component != null &&
            component.isFocusable();
    }

    @Override
    public boolean setFocus() {
        checkWidget();

        if (!canAcceptFocus()) {
            return false;
        }
        return super.setFocus();
    }

    @Override
    public boolean forceFocus() {
        checkWidget();

        if (!canAcceptFocus()) {
            return false;
        }
        return super.forceFocus();
    }

    @Override
    public void dispose() {
        // The guard keeps a second dispose call from touching the display and calling super again.
        if (!isDisposed()) {
            getDisplay().removeListener(SWT.Settings, displayListener);
            getDisplay().removeFilter(SWT.Show, this.focusFilter);

            super.dispose();
        }
    }

    /**
     * Pairs one embedded frame with the Swing component; the frame is fixed, and the component is
     * set later from the AWT thread.
     */
    private static class AwtContext {

        private final Frame frame;
        private JComponent component;

        AwtContext(Frame frame) {
            assert frame != null;

            this.frame = frame;
        }

        Frame getFrame() {
            return frame;
        }

        void setComponent(JComponent component) {
            this.component = component;
        }

        JComponent getComponent() {
            return component;
        }
    }
}
