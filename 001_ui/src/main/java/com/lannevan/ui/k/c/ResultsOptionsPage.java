package com.lannevan.ui.k.c;

import com.lannevan.core.api.model.ResultOptions;
import com.lannevan.ui.runtime.state.GlobalState;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.SwtControlUtils;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * Preferences page for result options
 */
public class ResultsOptionsPage extends AbstractPreferencesPage {
    /** Class logger */
    private static final Logger logger
            = Logger.getLogger(ResultsOptionsPage.class);

    /** Maximum heap size in megabytes */
    private static final int maxHeapMegabytes
            = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));

    /** Minimum cache size in megabytes */
    private static final int minPageSize = 10;

    /** Maximum row limit allowed */
    private static final int maxRowLimit = 100_000;

    /** Minimum row limit allowed */
    private static final int minRowLimit = 100;

    /** Text field validated as a date format */
    private Text nameText;

    private Button autoWidthButton;

    private Button optionalButton;

    /** Maximum rows, enabled by the row limit check box */
    private Text maxRowsText;

    /** Check box enabling the maximum rows field */
    private Button limitRowsCheck;

    /** Cache size in megabytes */
    private Text cacheSizeText;

    private Button xmlFormatButton;

    /** XML format option preferences component */
    private XmlFormatOptionsComponent xmlOptions;

    /** The text control displays the table sample */
    private Text tableSampleText;

    /** Button for picking a table sample font */
    private Button fontButton;

    /** Default font */
    private Font defaultFont;

    /** Font of table previewer */
    private Font tableFont;

    /** Color of table previewer */
    private Color tableColor;

    /**
     * Initialize this page
     *
     * @param workbench the current workbench
     */
    @Override
    public void init(IWorkbench workbench) {
        // not used
    }

    /**
     * Create contents.
     *
     * @param parent parent
     * @return control
     */
    @Override
    public Control createContents(Composite parent) {
        Composite dialog = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().hint(400, 250)
                .grab(true, true).applyTo(dialog);
        GridLayoutFactory.swtDefaults().applyTo(dialog);
        createTableGroup(dialog);
        createXmlGroup(dialog);
        xmlOptions = new XmlFormatOptionsComponent(dialog, strings[37]);
        populateDefaults();
        updateControls();
        return dialog;
    }

    /**
     * Create table options group.
     *
     * @param dialog dialog
     */
    private void createTableGroup(Composite dialog) {
        SwtCustomGroup group = new SwtCustomGroup(dialog, SWT.NONE);
        group.setTitle(strings[23]);
        GridLayoutFactory.swtDefaults().numColumns(2)
                .spacing(0, -1).applyTo(group);
        int height = SystemUtils.IS_OS_LINUX ? 230 : 215;
        GridDataFactory.fillDefaults().grab(true, true)
                .hint(400, height).applyTo(group);

        SwtControlUtils.createLabel(group, strings[24]);

        Composite nameComp = new Composite(group, SWT.NONE);
        nameText = new Text(nameComp, SWT.BORDER);
        nameText.setSize(120, -1);
        GridDataFactory.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).applyTo(nameText);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(nameComp);
        GridDataFactory.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.BEGINNING).applyTo(nameComp);
        TooltipLabel pageSizeTip = new TooltipLabel(nameComp);
        pageSizeTip.setText(strings[26]);
        GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER)
                .applyTo(pageSizeTip.getLabel());

        SwtControlUtils.createLabel(group, strings[22]);
        autoWidthButton = SwtControlUtils.createCheckbox(group, null);

        SwtControlUtils.createLabel(group, strings[21]);
        optionalButton = SwtControlUtils.createCheckbox(group, strings[25]);

        createLimitFields(group);
        createFontGroup(group);
    }

    /**
     * Create font options.
     *
     * @param group the group
     */
    private void createFontGroup(Composite group) {
        SwtControlUtils.createLabel(group, strings[5]);

        // Sample table and font button on overall composite
        Composite sampleComp = new Composite(group, SWT.NONE);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(sampleComp);
        GridDataFactory.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.BEGINNING).applyTo(sampleComp);
        tableSampleText = new Text(sampleComp, SWT.READ_ONLY);
        defaultFont = tableSampleText.getFont();

        String base = strings[3];
        tableSampleText.setText(base);
        updateTablePreview();

        fontButton = new Button(sampleComp, SWT.NONE);
        fontButton.setText(strings[4]);

        fontButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                chooseFont();
            }
        });
    }

    /**
     * Update preview of table with font and color.
     */
    private void updateTablePreview() {
        ResultOptions options = getPreferencesModel().getResultOptions();
        Font disposeFont = tableFont;
        tableFont = createFont(options.getTableFont());
        tableSampleText.setFont(tableFont != null ? tableFont : defaultFont);
        Color disposeColor = tableColor;
        tableColor = ColorPalette.toColor(options.getTableColor());
        tableSampleText.setForeground(tableColor);
        tableSampleText.getParent().layout();
        disposeFont(disposeFont);
        disposeColor(disposeColor);
    }

    /**
     * Create a font for the specified font text (as created by to string
     * method), or return null if specified font text is null.
     *
     * @param optionFont option font
     * @return font
     */
    private Font createFont(String optionFont) {
        if (optionFont != null) {
            try {
                return new Font(Display.getDefault(), new FontData(optionFont));
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Choose a font from the font dialog, update the preview and save it.
     */
    final void chooseFont() {
        FontDialog chooseDialog = createFontDialog();
        FontData newFontData = chooseDialog.open();
        if (newFontData != null) {
            applyFontAndColor(newFontData, chooseDialog.getRGB());
            saveFontAndColor(newFontData, chooseDialog.getRGB());
        }
    }

    /**
     * Create font dialog to approximate current table font.
     *
     * @return font dialog
     */
    private FontDialog createFontDialog() {
        FontDialog fontDialog = new FontDialog(fontButton.getShell());
        fontDialog.setFontList(tableFont == null
                ? null : tableFont.getFontData());
        fontDialog.setRGB(tableColor == null ? null : tableColor.getRGB());
        return fontDialog;
    }

    /**
     * Apply font and color to table and dispose the previous resources.
     *
     * @param newFontData selected font data
     * @param newRgb      selected color
     */
    private void applyFontAndColor(FontData newFontData, RGB newRgb) {
        Display display = Display.getDefault();
        Font oldFont = tableFont;
        tableFont = new Font(display, newFontData);
        tableSampleText.setFont(tableFont);
        Color oldColor = tableColor;
        tableColor = null;
        if (newRgb != null) {
            tableColor = new Color(display, newRgb);
        }
        tableSampleText.setForeground(tableColor);
        tableSampleText.getParent().layout();
        disposeFont(oldFont);
        disposeColor(oldColor);
    }

    /**
     * Save font/color to preferences.
     *
     * @param newFontData selected font data
     * @param newRgb      selected color
     */
    private void saveFontAndColor(FontData newFontData, RGB newRgb) {
        ResultOptions options = getPreferencesModel().getResultOptions();
        options.setTableFont(newFontData.toString());
        options.setTableColor(ColorPalette.toText(newRgb));
    }

    /**
     * Dispose old font if not null.
     *
     * @param oldFont old font
     */
    private void disposeFont(Font oldFont) {
        if (oldFont != null) {
            oldFont.dispose();
        }
    }

    /**
     * Dispose old color if not null.
     *
     * @param oldColor old color
     */
    private void disposeColor(Color oldColor) {
        if (oldColor != null) {
            oldColor.dispose();
        }
    }

    /**
     * Create cache size and row limit components.
     *
     * @param group parent
     */
    private void createLimitFields(SwtCustomGroup group) {
        SwtControlUtils.createLabel(group, strings[13]);
        cacheSizeText = SwtControlUtils.createTextField(group, strings[18], strings[20]);
        GridDataFactory.fillDefaults().hint(50, -1).applyTo(cacheSizeText);
        SwtControlUtils.createLabel(group, strings[17]);
        limitRowsCheck = SwtControlUtils.createLabeledCheckbox(group, strings[19]);
        SwtControlUtils.createLabel(group, strings[14]);
        limitRowsCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateControls();
            }
        });
        maxRowsText = SwtControlUtils.createTextField(group, strings[16], strings[15]);
        GridDataFactory.fillDefaults().hint(50, -1).applyTo(maxRowsText);
    }

    /**
     * Main group for XML Options.
     *
     * @param dialog dialog
     */
    private void createXmlGroup(Composite dialog) {
        SwtCustomGroup group = new SwtCustomGroup(dialog, SWT.NONE);
        group.setTitle(strings[1]);
        GridDataFactory.fillDefaults().grab(true, true)
                .hint(400, 30).applyTo(group);
        GridLayoutFactory.swtDefaults().numColumns(2)
                .spacing(2, 1).applyTo(group);
        SwtControlUtils.createLabel(group, strings[2]);
        xmlFormatButton = SwtControlUtils.createCheckbox(group, strings[0]);
    }

    /**
     * Validate the entered values.
     *
     * @return {@code true} if validation is passed
     */
    @Override
    protected boolean validate() {
        if (!validateDateFormat(nameText)) {
            return false;
        }
        if (!validateLimits()) {
            return false;
        }
        return true;
    }

    /**
     * Validate limits between min and max acceptable values.
     *
     * @return {@code true} if validation is passed
     */
    private boolean validateLimits() {
        String memory = maxRowsText.getText();
        try {
            Integer rows = Integer.valueOf(memory);
            if (rows < minRowLimit || rows > maxRowLimit) {
                String message = strings[34];
                MessageDialog.openError(getShell(), strings[32], message);
                return false;
            }
        } catch (NumberFormatException e) {
            MessageDialog.openError(getShell(), strings[27],
                    strings[35] + memory + "");
            return false;
        }

        memory = cacheSizeText.getText();
        try {
            Integer size = Integer.valueOf(memory);
            if (size < minPageSize || size > maxHeapMegabytes) {
                String message = strings[33] + maxHeapMegabytes
                        + strings[36] + strings[29];
                MessageDialog.openError(getShell(), strings[28], message);
                return false;
            }
        } catch (NumberFormatException e) {
            MessageDialog.openError(getShell(), strings[31],
                    strings[30] + memory + "");
            return false;
        }
        return true;
    }

    /**
     * Enable the maximum rows field according to its check box.
     */
    @Override
    protected void updateControls() {
        maxRowsText.setEnabled(limitRowsCheck.getSelection());
    }

    /**
     * Use data binding to connect model to UI components.
     */
    @Override
    protected void populateDefaults() {
        boolean previous = validationDisabled;
        DataBindingContext binding = new DataBindingContext();
        ResultOptions model = getPreferencesModel().getResultOptions();
        binding.bindValue(SWTObservables.observeText(nameText, SWT.Modify),
                PojoProperties.value(strings[11])
                        .observe(model));
        binding.bindValue(SWTObservables.observeSelection(autoWidthButton),
                PojoProperties.value(strings[9])
                        .observe(model));
        binding.bindValue(SWTObservables.observeSelection(optionalButton),
                PojoProperties.value(strings[7])
                        .observe(model));
        binding.bindValue(SWTObservables.observeSelection(limitRowsCheck),
                PojoProperties.value(strings[10])
                        .observe(model));
        binding.bindValue(SWTObservables.observeText(maxRowsText, SWT.Modify),
                PojoProperties.value(strings[6])
                        .observe(model), null, new UpdateValueStrategy() {
                    /** {@inheritDoc} */
                    @Override
                    public Object convert(Object value) {
                        return Integer.toString((Integer) value);
                    }
                });
        binding.bindValue(SWTObservables.observeText(cacheSizeText, SWT.Modify),
                PojoProperties.value(strings[12])
                        .observe(model), null, new UpdateValueStrategy() {
                    /** {@inheritDoc} */
                    @Override
                    public Object convert(Object value) {
                        return Integer.toString((Integer) value);
                    }
                });
        binding.bindValue(SWTObservables.observeSelection(xmlFormatButton),
                PojoProperties.value(strings[8])
                        .observe(model));
        xmlOptions.loadPreferences(model.getXmlPreferences());
        if (GlobalState.toggleFlag) {
            validationDisabled = !previous;
        }
    }

    /**
     * Store current UI components in preferences model.
     *
     * @return {@code true} if contents were applied
     */
    @Override
    public boolean performOk() {
        xmlOptions.savePreferences();
        return super.performOk();
    }

    /**
     * Reset model values, updating UI components through data binding.
     */
    @Override
    protected void resetFields() {
        ResultOptions options = new ResultOptions();
        getPreferencesModel().setResultOptions(options);
        xmlOptions.loadPreferences(options.getXmlPreferences());
        updateTablePreview();
    }

    /** UI component strings */
    private static final String[] strings = (new String[38]);

    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        strings[26] = decode("");
        strings[27] = decode("");
        strings[28] = decode("");
        strings[29] = decode("");
        strings[30] = decode("");
        strings[31] = decode("");
        strings[32] = decode("");
        strings[33] = decode("");
        strings[34] = decode("");
        strings[35] = decode("");
        strings[36] = decode("");
        strings[37] = decode("");
    }

    /**
     * Decode an encoded string by XOR with a repeating five value mask.
     *
     * @param encoded encoded text
     * @return decoded, interned text
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 49;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
