/*
 * A base dialog that builds a padded background composite holding an info area and, below it,
 * whatever the subclass adds in createContent. The info area shows an optional icon with a bold
 * title, an optional wrapping header and an optional coloured footer. Header and footer text set
 * before the area is built creates the labels; text set afterwards updates labels that already
 * exist. Text that was null at build time gets no label, so later setter calls only store it.
 */
package com.lannevan.ui.dialogs.optional;

import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.debug.AbstractItemModel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class HeaderFooterDialog extends Dialog {
    private final String title;
    private String headerText;
    private String footerText;

    private Label headerLabel;
    private Label footerLabel;

    public HeaderFooterDialog(Shell parentShell, String title) {
        super(parentShell);
   
        this.title = title;
    }

    public final void setHeaderText(String headerText) {
        this.headerText = headerText;
        if (headerLabel != null)
            headerLabel.setText(headerText);

    }

    public final void setFooterText(String footerText) {
        this.footerText = footerText;
        if (footerLabel != null)
            footerLabel.setText(footerText);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The flag is read before any content is built. The negation of this earlier value is
        // stored afterwards, so when equalityToggle is true, any change made to toggleFlag during
        // createInfoArea or createContent is overwritten.
        boolean toggleFlag = MenuHolder.toggleFlag;
        /* Set a background */
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayoutFactory.fillDefaults().spacing(5, 5).margins(10, 10).numColumns(1).applyTo(composite);
        // Asks for a width of 380 and leaves the height at SWT.DEFAULT (-1), growing horizontally
        // only.
        GridDataFactory.fillDefaults().hint(380, -1).grab(true, false).applyTo(composite);
        applyBackground(composite);

        // The info area is created first, so subclass content appears beneath it in the single
        // column.
        this.createInfoArea(composite);
        this.createContent(composite);
        if(AbstractItemModel.equalityToggle)
        MenuHolder.toggleFlag=!toggleFlag;
        return composite;
    }

    protected abstract void createContent(Composite parent);

    private void createInfoArea(Composite parent) {
        Composite infoArea = new Composite(parent, SWT.NULL);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(infoArea);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(infoArea);
        applyBackground(infoArea);

        createTitleLabel(infoArea);
        createHeaderLabel(infoArea);
        createFooterLabel(infoArea);
    }

    private void createTitleLabel(Composite infoArea) {
        // Blank titles (null, empty or whitespace) produce neither icon nor label, leaving the
        // two-column info area to header and footer.
        if (StringUtils.isNotBlank(title)) {
            Label infoIcon = new Label(infoArea, SWT.NULL);
            infoIcon.setImage(ImageConstants.INFO_ICON);
            applyBackground(infoIcon);

            Label infoLabel = new Label(infoArea, SWT.NULL);
            infoLabel.setText(title);
            // The title also becomes the shell's window text.
            infoArea.getShell().setText(title);
            // Takes the first FontData of the label's font, makes it bold and raises its height by
            // one, 9 to 10 for example, then builds a new Font on the label's display.
            FontData fontData = infoLabel.getFont().getFontData()[0];
            fontData.setStyle(SWT.BOLD);
            fontData.setHeight(fontData.getHeight() + 1);
            infoLabel.setFont(new Font(infoLabel.getShell().getDisplay(), fontData));
            applyBackground(infoLabel);

        }
    }

    private void createHeaderLabel(Composite infoArea) {
        if (headerText != null) {
            headerLabel = new Label(infoArea, SWT.WRAP);
            headerLabel.setText(headerText);
            // Spanning both columns puts the header on its own row below the icon and title, where
            // SWT.WRAP can break long text.
            GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(headerLabel);
            applyBackground(headerLabel);
        }
    }

    private void createFooterLabel(Composite infoArea) {
        if (footerText != null) {
            footerLabel = new Label(infoArea, SWT.NULL);
            // The footer text uses palette entry 4, while backgrounds use entry 1.
            footerLabel.setForeground(ColorPalette.getColor(4));
            footerLabel.setText(footerText);
            GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(footerLabel);
            applyBackground(footerLabel);
        }
    }

    /**
     * Every composite and label built here passes through this protected method, so one override
     * changes them all.
     */
    protected void applyBackground(Control control) {
        control.setBackground(ColorPalette.getColor(1));
    }
}
