/*
 * Shows a ValidationResult on an SWT control in three ways. An icon decoration carries the
 * result's message or error as its description. A required field gets a special background while
 * the result is disabled or the field is empty. Grey text is painted inside the control whenever
 * getMessage() is not empty. The object observes the result and runs refreshDecoration on every
 * change. dispose removes the decoration and the observer.
 */
package com.lannevan.ui.timeframe;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import com.lannevan.ui.colors.FontCache;
import com.lannevan.ui.colors.FontSpec;
import com.lannevan.ui.colors.ThemeColor;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidationResult;

public class ValidationControlDecoration extends BaseControlDecoration implements Observer {

    /**
     * The control's background at construction time, restored once a required field is enabled and
     * filled.
     */
    private Color background;
    private ControlDecoration controlDecoration;
    private boolean visible = true;
    private PaintListener paintListener;
    /**
     * Only when this is true does refreshDecoration change the control's background.
     */
    private boolean required;

    /**
     * Index 0 picks the icon for results that are not pristine and index 1 the icon for errors;
     * both are looked up in the global FieldDecorationRegistry.
     */
    private static final String[] HINT_KEYS = {
        decode(""),
        decode("")
    };

    // Restores an obfuscated string constant by XOR-ing each character with a rotating key
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }// decode()

    public ValidationControlDecoration(final Control control, final ValidationResult result) {
        this(control, result, true);
    }// ValidationControlDecoration()

    public ValidationControlDecoration(final Control control, final ValidationResult result, final boolean required) {
        super(control, result, false);

        this.required = required;

        Composite comp = control.getParent();
        // Climbs until it reaches a ScrolledForm or a composite whose parent is a CTabFolder. For
        // example, a control in composite A inside CTabFolder T stops at A. If neither is found,
        // comp ends up null.
        while (comp != null && !(comp instanceof ScrolledForm) && !(comp.getParent() instanceof CTabFolder)) {
            comp = comp.getParent();
        }

        if (comp != null && comp instanceof ScrolledForm) {
            // For a ScrolledForm the decoration is attached to its body rather than to the form
            // itself.
            comp = ((ScrolledForm) comp).getBody();
        }

        controlDecoration = new ControlDecoration(control, SWT.CENTER | SWT.LEFT, comp);
        // Captured once, so a background set on the control later is not what gets restored.
        background = control.getBackground();

        result.addObserver(this);

        paintListener = new PaintListener() {
            @Override
            public void paintControl(final PaintEvent event) {
                // Paints the inherited getMessage() text; nothing is drawn while it is empty.
                if (getMessage().isEmpty()) {
                    return;
                }

                if (controlDecoration.getControl() instanceof Combo) {
                    // For a Combo, paint events that span the control's full bounds height are
                    // ignored.
                    if (event.height == controlDecoration.getControl().getBounds().height) {
                        return;
                    }
                }

                Control control = (Control) event.widget;

                Color fgColor = ColorPalette.getColor(SWT.COLOR_DARK_GRAY);
                FontDescriptor fontDesc = FontDescriptor.createFrom(control.getFont());

                event.gc.setForeground(fgColor);
                // The key is the first FontData's toString(), so controls with equal fonts use the
                // same cache key.
                Font font = FontCache.registerAndGetFont(new FontSpec() {
                    @Override
                    public String getKey() {
                        return fontDesc.getFontData()[0].toString();
                    }// getKey()

                    @Override
                    public FontData getFontData() {
                        return fontDesc.getFontData()[0];
                    }// getFontData()
                });
                event.gc.setFont(font);

                int fontHeight = event.gc.getFontMetrics().getHeight();

                // Center align text
                int yFactor = (event.height - fontHeight) / 2;

                // Indented by the control's border width plus 4 px.
                event.gc.drawText(getMessage(), event.x + control.getBorderWidth() + 4, event.y + yFactor);
            }// paintControl()
        };

        controlDecoration.getControl().addPaintListener(paintListener);

        // Applies the decoration for the result's state at construction time.
        refreshDecoration();

        // Forces a paint so the listener draws the message text at once.
        control.redraw();
    }// ValidationControlDecoration()

    public ValidationControlDecoration(final Control control, final Validatable obj) {
        this(control, obj.getValidationResult());
    }// ValidationControlDecoration()

    @Override
    public void update(final Observable o, final Object arg) {
        refreshDecoration();
    }// update()

    @Override
    public void dispose() {
        controlDecoration.dispose();
        getValidationResult().deleteObserver(this);
    }// dispose()

    @Override
    protected void refreshDecoration() {
        // The background is updated before the visibility check, so a hidden decoration still
        // marks required fields.
        if (required) {
            if (!getValidationResult().isEnabled() || isFieldEmpty()) {
                controlDecoration.getControl().setBackground(ThemeColor.FIELD_BACKGROUND_REQUIRED.getColor());
            } else {
                controlDecoration.getControl().setBackground(background);
            }
        }

        if (!visible) {
            controlDecoration.hide();
            controlDecoration.getControl().redraw();
            return;
        }

        // A result that is not pristine takes precedence and shows the required icon with
        // getMessage(); otherwise a non-empty error shows the hint icon; otherwise the decoration
        // is hidden.
        if (!getValidationResult().isPristine()) {
            applyDecoration(getRequiredDecoration(), getValidationResult().getMessage());
            controlDecoration.getControl().redraw();
            return;
        }

        if (!getValidationResult().getError().isEmpty()) {
            applyDecoration(getHintDecoration(), getValidationResult().getError());
        } else {
            controlDecoration.hide();
        }

        controlDecoration.getControl().redraw();
    }// refreshDecoration()

    /**
     * Used for both icons: it sets a 2 px margin and keeps the icon visible without focus.
     */
    private void applyDecoration(FieldDecoration requiredField, final String message) {
        controlDecoration.setImage(requiredField.getImage());
        controlDecoration.setMarginWidth(2);
        controlDecoration.setShowOnlyOnFocus(false);
        controlDecoration.setDescriptionText(message);
        controlDecoration.show();
    }// applyDecoration()

    protected FieldDecoration getRequiredDecoration() {
        return FieldDecorationRegistry.getDefault().getFieldDecoration(HINT_KEYS[0]);
    }// getRequiredDecoration()

    protected FieldDecoration getHintDecoration() {
        return FieldDecorationRegistry.getDefault().getFieldDecoration(HINT_KEYS[1]);
    }// getHintDecoration()

    @Override
    public boolean isVisible() {
        return visible;
    }// isVisible()

    @Override
    public void setVisible(final boolean visible) {
        this.visible = visible;
        // Applies the new visibility at once instead of waiting for the next result change.
        refreshDecoration();
    }// setVisible()
}// class ValidationControlDecoration
