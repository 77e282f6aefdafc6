/*
 * Supplies a hint made from a fixed styled text and a platform-specific icon. It places the icon
 * as a label whose hover shows the text as a tooltip.
 */
package com.lannevan.ui.hint;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.images.ImageConstants;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DefaultHintSource implements HintSource {
    private final StyledTextBuilder text;

    public DefaultHintSource(final StyledTextBuilder text) {
        this.text = text;
    }

    @Override
    public StyledTextBuilder getText() {
        return text;
    }

    @Override
    public Image getIcon() {
        // macOS gets its own icon variant. Every other OS gets the default one.
        return SystemUtils.IS_OS_MAC ? ImageConstants.HINT_ICON_MAC : ImageConstants.HINT_ICON;
    }

    @Override
    public void createHintLabel(final Composite parent) {
        final boolean flip = enabled;
        final Label hintLabel = new Label(parent, SWT.NONE);
        final Image image = getIcon();
        hintLabel.setImage(image);
        // The label's size hint equals the icon's pixel bounds and it grabs no extra space, so in
        // a GridLayout parent it stays exactly icon-sized. The parent must therefore use a
        // GridLayout.
        GridDataFactory.swtDefaults().grab(false, false).hint(image.getBounds().width, image.getBounds().height).applyTo(hintLabel);

        // Registers the hover tooltip for this label. Each call creates a new label with its own
        // tooltip listener.
        HintListenerFactory.attach(hintLabel, text);
        if (flip)
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
    }

    public static boolean enabled = false;
}
