package com.lannevan.ui.handlers;

import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.timeframe.StringNormalizer;
import com.lannevan.ui.b.n.a.ValidatableText;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * a dialog that prompts the user for a name
 */
class NamePrompterDialog extends TitleAreaDialog {

    private final String initialName;
    private String name;
    private Text nameText;

    /** array of encoded dialog texts */
    private static final String[] messages = new String[] { decode(""), decode(""), decode(""), decode(""),
            decode("") };

    /**
     * initialize the dialog with an initial name
     *
     * @param initialName the initial text of the name field
     */
    public NamePrompterDialog(final String initialName) {
        super(Display.getCurrent().getActiveShell());
        this.initialName = initialName;
    }

    /** {@inheritDoc} */
    @Override
    public void create() {
        super.create();
        setTitle(messages[0]);
        setMessage(messages[1], 1);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite container = new Composite(area, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        container.setLayout(layout);
        addNameField(container);
        return area;
    }

    /**
     * create the field that will collect the name
     *
     * @param container the pane to add to
     */
    private void addNameField(final Composite container) {
        // Name
        final Label lbtName = new Label(container, SWT.NONE);
        lbtName.setText(messages[2]);

        final GridData dataName = new GridData();
        dataName.grabExcessHorizontalSpace = true;
        dataName.horizontalAlignment = GridData.FILL;

        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(dataName);
        nameText.setText(initialName);
        nameText.selectAll();

        new ValidatableText(nameText, new StringNormalizer() {
            @Override
            public String normalize(final String text) {
                return text;
            }

            @Override
            public void validate(final String newValue, final ValidationResult result, final boolean userInput) {
                validateName(newValue, result);
            }
        });
    }

    /**
     * the callback that verifies the name was entered
     *
     * @param text the text value
     * @param valid object used to communicate the status of the text that was entered into the text field
     */
    public void validateName(final String text, final ValidationResult valid) {
        if ((text == null) || text.trim().isEmpty()) {
            setOkEnabled(false);
            valid.normalize(messages[3]);
            return;
        }
        setOkEnabled(true);
        valid.clearMessage();
    }

    /**
     * based on a valid name, set the ok button to be enabled
     *
     * @param enabled true to enable the ok button
     */
    private void setOkEnabled(final boolean enabled) {
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(enabled);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isResizable() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(messages[4]);
    }

    /** {@inheritDoc} */
    @Override
    protected Point getInitialSize() {
        return new Point(400, 200);
    }

    /** {@inheritDoc} */
    @Override
    protected void okPressed() {
        saveName();
        super.okPressed();
    }

    /** persist the text value */
    private void saveName() {
        this.name = nameText.getText();
    }

    public String getName() {
        return name;
    }

    /** decodes the xor-encoded string constants of this class */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
