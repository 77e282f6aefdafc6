/*
 * Builds an SWT form for a shell host connection and wires each input into shared validation.
 * create() runs the constructor and then buildUi(). buildUi() lays out rows on a four-column grid
 * in parent, adds a status label below them, and last builds a FilterPanelLayoutManager from
 * widgets that the row builders stored in fields. Every built input goes through
 * ShellConnectionUiUtil, which was given the caller's control list and ValidatableCollection. The
 * check row and the extra-option row are built only when ConnectionOptions reports it is not
 * enabled; otherwise their fields stay null.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.events.Platform;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.timeframe.KeyFileValidator;
import com.lannevan.ui.timeframe.NameValidator;
import com.lannevan.ui.timeframe.PasswordValidator;
import com.lannevan.ui.b.n.a.ValidatableHostText;
import com.lannevan.ui.b.n.a.ValidatablePortText;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.connection.view.shell.basic.extra.ExtraOptionPanel;
import com.lannevan.ui.connection.view.shell.util.ButtonSizes;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps the widgets of one built form in package-visible fields, so code in the same package can
 * read and drive them after create() returns.
 */
public class BasicShellConnectionUI {
    /**
     * Filled once, by the static initializer at the end of the class, with 18 entries. Each label,
     * hint and message text in the form reads one of them by index.
     */
    private static final String[] strings;
    public static final int wideHintWidth = 200;
    static final int hintWidth = 216;
    static final int portHintWidth = 60;
    static final int spacing = 12;
    static final int columnCount = 4;
    static final int buttonHintWidth = 60;
    static final int labelWidth = 80;
    /**
     * Same value as the 130 the constructor passes to ShellConnectionUiUtil, and as the label
     * width used in the check and extra rows.
     */
    static final int labelColumnWidth = 130;

    /**
     * Decides through isEnabled() whether the check and extra rows are built, and supplies the
     * extra panel through getDetails().
     */
    private final ConnectionOptions factory;
    final Composite parent;
    final ShellHostFormModel formModel;
    /**
     * Shared by all row builders to create labels and to register controls and validatables with
     * the caller's collections.
     */
    final ShellConnectionUiUtil connectionUtil;
    /**
     * Null until createValidator() runs at the end of buildUi(), so validate() must not be called
     * on an instance made with the constructor alone.
     */
    private FilterPanelLayoutManager validator;
    ValidatableHostText hostNameText;
    ValidatablePortText portText;
    CLabel hostStatusLabel;
    Button secondaryOptionButton;
    /**
     * Stays null when factory.isEnabled() is true, because buildExtraSection() is then skipped;
     * checkButton stays null in the same case.
     */
    ExtraOptionPanel extraPanel;
    ValidatableText passwordText;
    ValidatableText nameText;
    Label usernameLabel;
    Composite keyContainer;
    Label sectionLabel;
    ValidatableText hostText;
    Button primaryOptionButton;
    Label spacerLabel;
    Button checkButton;
    Button browseButton;
    ValidatableText keyText;
    Label headerLabel;

    /**
     * The constructor builds no widgets, so calling buildUi() here is what makes the returned
     * object usable.
     */
    static BasicShellConnectionUI create(Composite parent, ValidatableCollection validatableCollection, List<Control> controlCollection, ShellHostFormModel formModel, ConnectionOptions factory) {
        BasicShellConnectionUI connectionUI = new BasicShellConnectionUI(parent, validatableCollection, controlCollection, formModel, factory);
        connectionUI.buildUi();
        return connectionUI;
    }

    BasicShellConnectionUI(Composite parent, ValidatableCollection validatableCollection, List<Control> controlCollection, ShellHostFormModel formModel, ConnectionOptions factory) {
        this.formModel = formModel;
        this.parent = parent;
        connectionUtil = new ShellConnectionUiUtil(130, controlCollection, validatableCollection);
        this.factory = factory;
    }

    /**
     * Order matters. createValidator() reads nameText, passwordText, keyContainer and other fields
     * that exist only after buildForm() has run. The status label comes after the group so it
     * becomes the last grid row.
     */
    void buildUi() {
        buildForm();
        buildStatusLabel();
        createValidator();
    }

    /**
     * Each row fills exactly four cells: label, host text and a status label spanning 2 give 1 + 1
     * + 2 = 4, so the next row starts at column one. A row adding up to any other total would
     * shift every row after it.
     */
    void buildForm() {
        // Horizontal spacing is 12; vertical spacing follows the JFace default.
        GridLayoutFactory.fillDefaults().spacing(12, LayoutConstants.getSpacing().y).numColumns(4).applyTo(parent);
        GridDataFactory.swtDefaults().applyTo(parent);
        buildNameSection();
        buildHostSection();
        // When the factory is enabled, both rows are skipped and checkButton and extraPanel stay
        // null.
        if (!factory.isEnabled()) {
            buildCheckSection();
            buildExtraSection();
        }
        // The group spans all four columns of parent and has its own four-column layout, so the
        // option, credential and key rows inside it follow the same four-cell rule.
        Group group = createGroup(strings[15]);
        buildOptionButtons(group);
        buildCredentialFields(group);
        buildKeyFields(group);
    }

    /**
     * Passes eight widgets built by buildForm() to the layout builder. The host, port, check and
     * extra controls are not among them.
     */
    private void createValidator() {
        validator = new FilterPanelLayoutBuilder().setModeLabel(usernameLabel).setFilterText(passwordText).setToggleButton(secondaryOptionButton).setContentComposite(keyContainer).setHintLabel(sectionLabel).setSecondaryText(keyText).setFooterLabel(spacerLabel).setPrimaryText(nameText).build();
    }

    /**
     * First row: a label, a text checked by a FormFieldValidator bound to formModel, and a status
     * label filling the remaining two columns.
     */
    private void buildNameSection() {
        connectionUtil.createLabel(parent, strings[1], true);
        hostText = new ValidatableText(parent, new FormFieldValidator(formModel));
        connectionUtil.addValidator(hostText);
        GridDataFactory.fillDefaults().hint(hintWidth, -1).applyTo(hostText.getControl());
        // setMessage shows strings[0] as placeholder text only while the field is empty.
        hostText.getControl().setMessage(strings[0]);
        connectionUtil.addControls(hostText.getControl());
        hostStatusLabel = new CLabel(parent, SWT.NONE);
        // Span 2, plus the label and the text, makes up the four columns of this row; grab lets
        // the status label take any extra width.
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(hostStatusLabel);
        connectionUtil.addControls(hostStatusLabel);
    }

    /**
     * Second row: label, host name text, an 80-wide label and a port text with hint width 60,
     * giving four cells.
     */
    private void buildHostSection() {
        connectionUtil.createLabel(parent, strings[8], true);
        hostNameText = new ValidatableHostText(parent, true);
        // Only the host name field gets this extra modify listener; no other field here has one.
        addForbiddenValueCheck(hostNameText);
        connectionUtil.addValidator(hostNameText);
        connectionUtil.addControls(hostNameText.getControl());
        GridDataFactory.fillDefaults().hint(hintWidth, -1).applyTo(hostNameText.getControl());
        connectionUtil.createLabel(parent, strings[10], 80, true);
        portText = new ValidatablePortText(parent, true);
        connectionUtil.addValidator(portText);
        // Fills the port field with strings[9] at build time.
        portText.setInitialValue(strings[9]);
        connectionUtil.addControls(portText.getControl());
        GridDataFactory.swtDefaults().hint(60, -1).applyTo(portText.getControl());
    }

    /**
     * Label in column one, then a two-column composite spanning the other three cells that holds
     * the check box and a hint label built from strings[14].
     */
    private void buildCheckSection() {
        connectionUtil.createLabel(parent, strings[13], 130, true);
        Composite formContainer = new Composite(parent, 0);
        GridDataFactory.swtDefaults().span(3, 1).grab(true, false).applyTo(formContainer);
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(formContainer);
        checkButton = new Button(formContainer, SWT.CHECK);
        connectionUtil.addControls(checkButton);
        String hintText = strings[14];
        StyledTextBuilder textBuilder = new StyledTextBuilder(hintText);
        new DefaultHintSource(textBuilder).createHintLabel(formContainer);
    }

    /**
     * The panel comes from factory.getDetails() and creates its own control under parent.
     * setSpan(3) fills the row beside the label, and the panel's validatable joins the shared
     * collection like the other inputs.
     */
    private void buildExtraSection() {
        connectionUtil.createLabel(parent, strings[4], 130, true);
        extraPanel = factory.getDetails();
        extraPanel.create(parent);
        GridDataFactory.fillDefaults().applyTo(extraPanel.getControl());
        extraPanel.setSpan(3);
        connectionUtil.addValidator(extraPanel.getValidatable());
        connectionUtil.addControls(extraPanel.getControl());
    }

    /**
     * Runs on every modification of the field. When its text equals strings[16], the listener
     * throws a RuntimeException carrying strings[17] out of SWT event dispatch; any other value
     * passes with no effect.
     */
    private void addForbiddenValueCheck(ValidatableText validatableText) {
        validatableText.getControl().addModifyListener((ModifyEvent event) ->
        {
            // The cast holds because the listener is attached to the ValidatableText's own
            // control, which is the event source.
            Text textField = (Text) event.getSource();
            String value = textField.getText();
            if (strings[16].equals(value)) {
                throw new RuntimeException(strings[17]);
            }
        });
    }

    /**
     * Option row: a label plus a two-column composite spanning three cells, holding two radio
     * buttons. Because both buttons share buttonGroup, SWT keeps at most one of them selected.
     */
    private void buildOptionButtons(Group group) {
        connectionUtil.createLabel(group, strings[5], true);
        Composite buttonGroup = new Composite(group, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(buttonGroup);
        GridDataFactory.fillDefaults().span(3, 1).grab(false, false).applyTo(buttonGroup);
        primaryOptionButton = new Button(buttonGroup, SWT.RADIO);
        // Starts with the primary option selected, so one radio is already set before any user
        // input.
        primaryOptionButton.setSelection(true);
        primaryOptionButton.setText(strings[7]);
        connectionUtil.addControls(primaryOptionButton);
        secondaryOptionButton = new Button(buttonGroup, SWT.RADIO);
        secondaryOptionButton.setText(strings[6]);
        connectionUtil.addControls(secondaryOptionButton);
    }

    /**
     * Name text, then an 80-wide label and the password text. Both texts are marked required
     * before they are registered.
     */
    private void buildCredentialFields(Group group) {
        connectionUtil.createLabel(group, strings[3], true);
        nameText = new ValidatableText(group, new NameValidator());
        nameText.setRequired(true);
        connectionUtil.addValidator(nameText);
        connectionUtil.addControls(nameText.getControl());
        GridDataFactory.fillDefaults().hint(hintWidth, -1).applyTo(nameText.getControl());
        // Kept in usernameLabel because createValidator() passes it to the builder as the mode
        // label.
        usernameLabel = connectionUtil.createLabel(group, strings[2], 80, true);
        passwordText = new ValidatableText(group, 12584960, new PasswordValidator());
        passwordText.setRequired(true);
        passwordText.setText("");
        connectionUtil.addValidator(passwordText);
        connectionUtil.addControls(passwordText.getControl());
        GridDataFactory.fillDefaults().hint(200, -1).grab(true, false).applyTo(passwordText.getControl());
    }

    /**
     * Key row: a label, a two-column composite holding the key text and a browse button, and an
     * empty label spanning the last two cells, giving 1 + 1 + 2 = 4.
     */
    private void buildKeyFields(Group group) {
        sectionLabel = connectionUtil.createLabel(group, strings[11], true);
        keyContainer = new Composite(group, SWT.NONE);
        keyContainer.setLayout(new GridLayout());
        // Replaces the plain GridLayout set just before with a two-column layout that has
        // horizontal spacing 5.
        GridLayoutFactory.fillDefaults().spacing(5, -1).numColumns(2).applyTo(keyContainer);
        GridDataFactory.fillDefaults().hint(200, -1).applyTo(keyContainer);
        keyText = new ValidatableText(keyContainer, new KeyFileValidator());
        keyText.setRequired(true);
        connectionUtil.addValidator(keyText);
        connectionUtil.addControls(keyText.getControl());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(keyText.getControl());
        browseButton = new Button(keyContainer, SWT.PUSH);
        browseButton.setText(strings[12]);
        connectionUtil.addControls(browseButton);
        GridDataFactory.fillDefaults().hint(ButtonSizes.defaultSize()).applyTo(browseButton);
        // Has no text. It completes the row and is passed to the builder as the footer label.
        spacerLabel = new Label(group, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(spacerLabel);
    }

    /**
     * Added to parent after the group and spanning all four columns, so it is the last row. It is
     * not registered with connectionUtil.
     */
    private void buildStatusLabel() {
        headerLabel = new Label(parent, SWT.NONE);
        GridDataFactory.fillDefaults().span(4, 1).applyTo(headerLabel);
        headerLabel.setForeground(ColorPalette.statusForeground);
    }

    /**
     * Margins depend on the platform, while spacing matches parent's 12.
     */
    protected Group createGroup(String text) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        Point point = GroupMarginCalculator.computeMargins();
        // Margins come from GroupMarginCalculator: (5, 10) on Mac platforms and (2, 10) elsewhere.
        GridLayoutFactory.fillDefaults().margins(point.x, point.y).spacing(12, LayoutConstants.getSpacing().y).numColumns(4).applyTo(group);
        GridDataFactory.fillDefaults().span(4, 1).applyTo(group);
        group.setText(text);
        return group;
    }

    /**
     * Delegates to the layout manager and needs buildUi() to have finished.
     */
    void validate() {
        validator.refresh();
    }

    /**
     * Picks group margins from the SWT platform name, which is read once at class load.
     */
    protected static final class GroupMarginCalculator {
        private static final String platform = SWT.getPlatform();
        private static final int defaultMarginY = 10;
        private static final int defaultMarginX = 2;
        private static final int cocoaMarginX = 5;

        private static Point computeMargins() {
            return isMacPlatform() ? GroupMarginCalculator.cocoaMargins() : new Point(2, 10);
        }

        private static boolean isMacPlatform() {
            // cocoa is compared ignoring case and carbon exactly; either match counts as Mac.
            return StringUtils.equalsIgnoreCase(platform, Platform.cocoa.toString()) || StringUtils.equals(platform, Platform.carbon.toString());
        }

        /**
         * Only x differs from the default margins, 5 instead of 2; y stays 10.
         */
        public static Point cocoaMargins() {
            return new Point(5, 10);
        }
    }

    // Decodes the XOR-masked string table.
    static {
        // Each loop pass unmasks one string by XOR and stores it in the next of 18 slots, in index
        // order.
        String[] decrypted = new String[18];
        int counter = 0;
        String currentStr = "";
        // step starts at -1, so the first pass takes the default branch, writes slot 0 and sets
        // step to 0.
        int step = -1;
        decoding:
        do {

            int nextStep = step;
            char[] current = currentStr.toCharArray();
            int len = current.length;
            int restart = 0;

            while (len > restart) {
                char c = current[restart];
                int dec = 0;
                // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2 and
                // is XORed with 102, while index 10 gives 0 and uses 45.
                switch (restart % 5) {
                    case 0:
                        dec = 45;
                        break;
                    case 1:
                        dec = 81;
                        break;
                    case 2:
                        dec = 102;
                        break;
                    case 3:
                        dec = 3;
                        break;
                    default:
                        dec = 57;
                        break;
                }

                current[restart] = (char) (c ^ dec);
                restart += 1;
            }

            // intern() returns the canonical String instance for each result's text.
            String result = new String(current).intern();
            // Each case writes result to slot counter, then moves counter and step forward by one.
            // So slot n is written while step equals n - 1, and slot 0 is written by the default
            // branch.
            switch (nextStep) {
                case 0:
                    decrypted[counter] = result;
                    counter = 2;
                    currentStr = "";
                    step = 1;
                    break;
                case 1:
                    decrypted[counter] = result;
                    counter = 3;
                    currentStr = "";
                    step = 2;
                    break;
                case 2:
                    decrypted[counter] = result;
                    counter = 4;
                    currentStr = "";
                    step = 3;
                    break;
                case 3:
                    decrypted[counter] = result;
                    counter = 5;
                    currentStr = "";
                    step = 4;
                    break;
                case 4:
                    decrypted[counter] = result;
                    counter = 6;
                    currentStr = "";
                    step = 5;
                    break;
                case 5:
                    decrypted[counter] = result;
                    counter = 7;
                    currentStr = "";
                    step = 6;
                    break;
                case 6:
                    decrypted[counter] = result;
                    counter = 8;
                    currentStr = "";
                    step = 7;
                    break;
                case 7:
                    decrypted[counter] = result;
                    counter = 9;
                    currentStr = "";
                    step = 8;
                    break;
                case 8:
                    decrypted[counter] = result;
                    counter = 10;
                    currentStr = "";
                    step = 9;
                    break;
                case 9:
                    decrypted[counter] = result;
                    counter = 11;
                    currentStr = "";
                    step = 10;
                    break;
                case 10:
                    decrypted[counter] = result;
                    counter = 12;
                    currentStr = "";
                    step = 11;
                    break;
                case 11:
                    decrypted[counter] = result;
                    counter = 13;
                    currentStr = "";
                    step = 12;
                    break;
                case 12:
                    decrypted[counter] = result;
                    counter = 14;
                    currentStr = "";
                    step = 13;
                    break;
                case 13:
                    decrypted[counter] = result;
                    counter = 15;
                    currentStr = "";
                    step = 14;
                    break;
                case 14:
                    decrypted[counter] = result;
                    counter = 16;
                    currentStr = "";
                    step = 15;
                    break;
                case 15:
                    decrypted[counter] = result;
                    counter = 17;
                    currentStr = "";
                    step = 16;
                    break;
                case 16:
                    decrypted[counter] = result;
                    // Step 16 writes the final slot, 17, and leaves the loop; this is the loop's
                    // only exit.
                    break decoding;
                default:
                    decrypted[counter] = result;
                    counter = 1;
                    currentStr = "";
                    step = 0;
                    break;
            }

        } while (true);
        // Assigned only after all 18 slots are filled.
        strings = decrypted;
    }
}
