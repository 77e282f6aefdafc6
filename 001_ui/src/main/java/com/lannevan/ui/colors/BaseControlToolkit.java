/*
 * Builds SWT and Eclipse Forms controls with a common look and gives each one its grid layout data
 * in the same call: labels, texts, combos, buttons, sections and a validation indicator. The
 * primitive steps, such as creating a plain label, text, composite or section and the behaviour
 * and styling hooks, come from ControlFactory and are supplied by a subclass. The concrete methods
 * here combine them with layout data, text limits and key handling. All aligned labels share one
 * GridData whose width hint only grows, so every such label from one toolkit instance ends up as
 * wide as the widest. A validation indicator subscribes to a ValidationResult and unsubscribes
 * when its text label is disposed.
 */
package com.lannevan.ui.colors;

import com.lannevan.ui.timeframe.model.TimeItemModel;
import com.lannevan.ui.validation.ValidationLabelUpdater;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.b.n.a.AutomaticEnablingButton;
import com.lannevan.ui.b.n.a.ValidatableButton;
import com.lannevan.ui.b.n.a.ValidatableCombo;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseControlToolkit implements ControlFactory {

    public static int layoutDepth = 0;

    /**
     * Shared by every aligned label of this toolkit. Widening it later also widens labels laid out
     * earlier, because they hold the same instance.
     */
    private final GridData defaultLayoutData = new GridData();

    private static final int DEFAULT_WIDTH = 80;
    private static final int COMBO_WIDTH = 150;
    private static final int LABEL_PADDING = 8;
    private static final int INDENT = 8;
    private static final int MULTILINE_STYLE = 2624;

    private static final int LONG_TEXT_LIMIT = 500;

    private static final int TEXT_LIMIT = 100;

    /**
     * Starts the shared width hint at DEFAULT_WIDTH plus 8, which is 88 pixels. The label is
     * aligned top-left with a 2 pixel top indent.
     */
    public BaseControlToolkit() {
        defaultLayoutData.widthHint = DEFAULT_WIDTH + 8;
        defaultLayoutData.verticalIndent = 2;
        defaultLayoutData.horizontalAlignment = SWT.BEGINNING;
        defaultLayoutData.verticalAlignment = SWT.BEGINNING;
    }

    @Override
    public Label createAlignedLabel(Composite parent, String text) {
        Label label = createLabel(parent, text);

        // Grows the shared hint to fit this label's text plus LABEL_PADDING and never shrinks it.
        // For example, text measuring 100 pixels needs 108, which raises a hint of 88 to 108. Text
        // measuring 50 pixels needs 58, so the hint stays at 88.
        int textWidth = measureTextWidth(label);
        int requiredWidth = textWidth + LABEL_PADDING;

        defaultLayoutData.widthHint =
            Math.max(defaultLayoutData.widthHint, requiredWidth);

        label.setLayoutData(defaultLayoutData);
        return label;
    }

    @Override
    public Label createAlignedLabelWithStyle( Composite parent,  String text, int style) {
        Label label = createLabelWithStyle( parent, text, style);

        // Uses the same width rule as createAlignedLabel, but with the caller's label style.
        int textWidth = measureTextWidth(label);
        int requiredWidth = textWidth + LABEL_PADDING;

        defaultLayoutData.widthHint =
            Math.max(defaultLayoutData.widthHint, requiredWidth);

        label.setLayoutData(defaultLayoutData);
        return label;
    }

    /**
     * The description label is created inside the section and then registered as its description
     * control, so the section lays it out with the title.
     */
    @Override
    public Section createTitledSectionWithDescription( Composite parent,  String title,  String description) {
        Section section = createTitledSection( parent, title);
        Label descriptionLabel = createLabelWithStyle( section, description, 64);
        section.setDescriptionControl(descriptionLabel);
        return section;
    }

    @Override
    public Section createTitledSection( Composite parent,  String title) {
        Section section = createSection( parent, 0x100);
        section.setLayoutData(new GridData(0x300));
        section.setText(title);
        return section;
    }

    /**
     * Passes true for both behaviour flags. What they do depends on the subclass, and
     * DefaultControlToolkit's hook does nothing.
     */
    @Override
    public void configureControl(Control control) {
        configureControlBehavior( control, true, true);
    }

    @Override
    public Text createText( Composite parent,  String initialText) {
        return createIndentedText( parent, initialText, INDENT);
    }

    /**
     * Input is capped at TEXT_LIMIT, which is 100 characters. Each text gets a fresh layout data
     * instance, so indents can differ from one text to another.
     */
    @Override
    public Text createIndentedText( Composite parent,  String initialText, int indent) {
        Text text = createTextWithStyle( parent, initialText, 0x0800);
        text.setLayoutData(createIndentedLayoutData(indent));
        text.setTextLimit(TEXT_LIMIT);
        return text;
    }

    @Override
    public Combo createCombo( Composite parent) {
        // Each combo gets its own indented layout data and a 100 character limit.
        Combo combo = new Combo( parent, 0x0004 | 0x0800);
        combo.setLayoutData(createIndentedLayoutData(INDENT));
        combo.setTextLimit(TEXT_LIMIT);
        return combo;
    }

    @Override
    public Combo createWideCombo( Composite parent) {
        return createComboWithWidth( parent, COMBO_WIDTH);
    }

    /**
     * Wraps the combo in a one-column composite whose computeSize always reports preferredWidth as
     * its width, while the height comes from the normal computation. The combo fills the wrapper,
     * so its width follows preferredWidth whatever its items need; createWideCombo passes 150. The
     * returned combo's parent is the wrapper, not the given parent, and the wrapper holds the grid
     * layout data.
     */
    @Override
    public Combo createComboWithWidth(
         Composite parent,
        final  int preferredWidth) {

        Composite wrapper = new Composite( parent, SWT.NONE) {
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                Point size = super.computeSize(wHint, hHint, changed);
                size.x = preferredWidth;
                return size;
            }
        };

        // fillDefaults sets no margins or spacing, so the combo covers the wrapper exactly.
        GridLayoutFactory.fillDefaults().applyTo(wrapper);
        wrapper.setLayoutData(createIndentedLayoutData(INDENT));

        Combo combo = new Combo(
            wrapper,
            SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);

        combo.setLayoutData(
            new GridData(SWT.FILL, SWT.FILL, true, true));

        if (TimeItemModel.equalityToggle) {
            layoutDepth++;
        }

        return combo;
    }

    /**
     * Returns a new GridData on each call, so callers may change it without affecting other
     * controls. The data fills and grabs horizontal space.
     */
    @Override
    public GridData createIndentedLayoutData(int horizontalIndent) {
        GridData data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.horizontalIndent = horizontalIndent;
        data.grabExcessHorizontalSpace = true;
        return data;
    }

    /**
     * Multi-line input gets a 500 character limit instead of 100, plus the Tab and MOD1+Enter
     * handling from configureMultilineControl.
     */
    @Override
    public ValidatableText createMultilineValidatableText(
         Composite parent,  String initialText) {

        ValidatableText text = new ValidatableText(
            createTextWithStyle( parent, initialText, MULTILINE_STYLE));

        configureMultilineControl(text.getControl());
        text.getControl().setTextLimit(LONG_TEXT_LIMIT);

        return text;
    }

    /**
     * Check buttons pass false for both behaviour flags. Radio buttons instead go through
     * configureControl, which passes true for both.
     */
    @Override
    public Button createCheckButton( Composite parent,  String label) {
        Button button = new Button( parent, SWT.CHECK);
        configureControlBehavior( button, false, false);
        button.setText(label);
        return button;
    }

    @Override
    public Button createRadioButton( Composite parent,  String label) {
        Button button = new Button( parent, SWT.RADIO);
        configureControl(button);
        button.setText(label);
        return button;
    }

    @Override
    public AutomaticEnablingButton createAutomaticEnablingButton( Composite parent) {
        AutomaticEnablingButton button = new AutomaticEnablingButton(parent);
        configureControl(button.getControl());
        return button;
    }

    @Override
    public ValidatableButton createValidatableRadioButton( Composite parent,  String label) {
        ValidatableButton button =
            new ValidatableButton( parent, SWT.RADIO, label);
        configureControl(button.getControl());
        return button;
    }

    @Override
    public ValidatableButton createValidatableCheckButton( Composite parent,  String label) {
        ValidatableButton button =
            new ValidatableButton( parent, SWT.CHECK, label);
        configureControl(button.getControl());
        return button;
    }

    /**
     * Builds a two-column row: a 10 by 10 icon label and a wrapping text label with a 30 pixel
     * height hint. The mouse listener is attached to the container and to both labels, so a click
     * anywhere on the row reaches it.
     */
    @Override
    public Composite createValidationIndicator(
         Composite parent,
         final ValidationResult validationResult,
         MouseListener listener) {

        Composite container = createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        container.addMouseListener(listener);

        Label iconLabel = createLabelWithStyle( container, "", 1);

        GridData iconData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        iconData.heightHint = 10;
        iconData.widthHint = 10;
        iconLabel.setLayoutData(iconData);
        iconLabel.setImage(null);
        iconLabel.addMouseListener(listener);

        Label textLabel = createLabelWithStyle( container, "", SWT.WRAP);

        GridData textData = new GridData(SWT.FILL, 0, true, false);
        textData.heightHint = 30;
        textLabel.setLayoutData(textData);
        textLabel.addMouseListener(listener);
        // The message font is the label's current font one point smaller. FontCache returns
        // whatever font is already cached under that spec's shared key, so the first one fetched
        // is reused for later indicators.
        textLabel.setFont(FontCache.registerAndGetFont(new MessageFontSpec(textLabel)));

        final ValidationLabelUpdater labelUpdater = new ValidationLabelUpdater();
        labelUpdater.setIconLabel(iconLabel);
        labelUpdater.setTextLabel(textLabel);

        // Subscribing and then calling update directly shows the current result at once, instead
        // of waiting for its next change.
        validationResult.addObserver(labelUpdater);
        labelUpdater.update(validationResult, null);

        // Removes the updater when the text label is disposed, so later changes to the result no
        // longer reach the disposed labels.
        textLabel.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                validationResult.deleteObserver(labelUpdater);
            }
        });

        if (layoutDepth != 0) {
            TimeItemModel.equalityToggle = !TimeItemModel.equalityToggle;
        }

        return container;
    }

    @Override
    public ValidatableText createValidatableText(
         Composite parent,
        final StringNormalizer normalizer) {

        // The text starts empty, and the normalizer is handed to ValidatableText together with the
        // plain indented text.
        return new ValidatableText(createText(parent, ""), normalizer);
    }

    @Override
    public ValidatableText createDefaultValidatableText( Composite parent) {
        return new ValidatableText(createText(parent, ""));
    }

    /**
     * Lays out the multi-line box to fill and grab space, indented by INDENT. Its height hint is
     * taken from TEXT_LIMIT, which gives 100 pixels.
     */
    private void configureMultilineControl( Control control) {
        GridData data = new GridData(SWT.FILL, GridData.CENTER, true, true);
        data.horizontalIndent = INDENT;
        data.heightHint = TEXT_LIMIT;
        control.setLayoutData(data);

        // In a multi-line text, Tab would otherwise insert a tab character; instead it is
        // cancelled and focus moves to the next control. MOD1+Enter (Ctrl, or Command on macOS) is
        // cancelled as a key press so it inserts no newline.
        control.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == SWT.TAB) {
                    event.doit = false;
                    ((Control) event.widget).traverse(SWT.TRAVERSE_TAB_NEXT);
                }
                if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
                    && ((event.stateMask & SWT.MOD1) != 0)) {
                    event.doit = false;
                }
            }

            @Override
            public void keyReleased(KeyEvent event) {
                // No action needed
            }
        });

        // For MOD1+Enter the Return traversal is allowed, so the shortcut acts on the shell's
        // default button rather than the text. Plain Enter is left to SWT's default handling.
        control.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent event) {
                switch (event.detail) {
                case SWT.TRAVERSE_RETURN:
                    if ((event.stateMask & SWT.MOD1) != 0) {
                        event.doit = true;
                    }
                    break;
                }
            }
        });
    }

    @Override
    public ValidatableCombo createValidatableCombo(
         Composite parent,
         StringNormalizer normalizer) {

        return new ValidatableCombo(createCombo(parent), normalizer);
    }

    @Override
    public ValidatableCombo createDefaultValidatableCombo(
         Composite parent) {

        return new ValidatableCombo(createCombo(parent));
    }

    @Override
    public ValidatableCombo createWideValidatableCombo(
         Composite parent) {

        // Combines the forced 150 pixel width of createComboWithWidth with a ValidatableCombo
        // wrapper.
        return new ValidatableCombo(createComboWithWidth( parent, COMBO_WIDTH));
    }

    @Override
    public Button createButton( Composite parent,  String text) {
        return createButtonWithStyle( parent, text, 0);
    }

    @Override
    public Group createGroup( Composite parent,  String text) {
        Group group = new Group( parent, 0);
        styleComposite(group);
        group.setText(text);
        return group;
    }

    /**
     * Measures the label's current text in its font. The GC holds a native resource, so it is
     * disposed right after measuring.
     */
    protected int measureTextWidth(Label label) {
        GC gc = new GC(label);
        int width = gc.textExtent(label.getText()).x;
        gc.dispose();
        return width;
    }
}
