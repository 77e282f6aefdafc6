/*
 * A modal JFace title-area dialog whose content area is a ValidationComposite placed between two
 * separators. Subclasses fill that area through createCustomArea and register validation sources
 * through the add methods. The dialog observes the composite's ValidationResult, and on every
 * change updateState turns the result into an error or warning in the title area. It enables OK
 * only when the result is ready and, in strict mode, required. Title, window text and message are
 * cached in fields so they can be set before create(), which applies them. A successful close
 * disposes the control factory.
 */
package com.lannevan.ui.b.n.a;

import com.lannevan.ui.colors.ControlFactory;
import com.lannevan.ui.colors.DefaultControlToolkit;
import com.lannevan.ui.timeframe.Binding2;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidationResult;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ValidationDialog extends TitleAreaDialog implements Observer, Validatable {

    /**
     * Display.getCurrent() is null off the UI thread, so the dialog should be constructed on it;
     * close() disposes this factory.
     */
    private final ControlFactory toolkit = new DefaultControlToolkit(Display.getCurrent());
    private String title = "";
    private String windowTitle = "";
    private String message = "";
    /**
     * Type of the message last shown; updateState compares against it to clear the old message
     * when the type changes. Starts at 0, which is IMessageProvider.NONE.
     */
    private int messageType;
    /**
     * Null until createDialogArea runs; getValidationResult, updateState and every add or remove
     * method dereference it, so they need create() first.
     */
    private ValidationComposite validationComposite;
    /**
     * Read only in create(), so changing the minimum size afterwards has no effect on an open
     * dialog.
     */
    private int minimumWidth = 450;
    private int minimumHeight = 200;
    private boolean strictMode = false;

    /**
     * A longer title is cut in create(): a 60-character title keeps its first 50 characters,
     * followed by TRUNCATION_SUFFIX.
     */
    private static final int TITLE_MAX_LENGTH = 50;
    private static final String TRUNCATION_SUFFIX = decode("");

    // Restores an obfuscated string constant by XOR-ing each character with a rotating key
    private static String decode(final String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern() makes equal results share one String instance.
        return new String(chars).intern();
    }// decode()

    public ValidationDialog(final Shell shell) {
        super(shell);
        // Application-modal with standard trim, so input to other windows of the application is
        // blocked while the dialog is open.
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
    }// ValidationDialog()

    @Override
    public void create() {
        // super.create() builds the shell, dialog area and buttons, so the cached values below
        // reach live widgets.
        super.create();
        String innerTitle = title.length() > TITLE_MAX_LENGTH ?
                // Use only the first part of the string
                title.substring(0, TITLE_MAX_LENGTH) + TRUNCATION_SUFFIX :
                title;
        // Goes through the overridden setTitle, which stores the truncated text back into title.
        setTitle(innerTitle);
        setShellText(windowTitle);
        setMessage(message);
        getShell().setMinimumSize(minimumWidth, minimumHeight);
        // The minimum size is set before pack, so the packed shell is never smaller than
        // minimumWidth by minimumHeight.
        getShell().pack();

        // Runs once the buttons exist, so the OK button starts out enabled or disabled to match
        // the current result.
        updateState();
    }// create()

    @Override
    protected final Control createDialogArea(final Composite parent) {
        Label topSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        topSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        validationComposite = new ValidationComposite(parent, getToolkit());
        // Registered before createCustomArea, so results added while the subclass builds its
        // controls already notify update.
        validationComposite.getValidationResult().addObserver(this);

        createCustomArea(validationComposite);

        Label bottomSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        bottomSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return validationComposite;
    }

    @Override
    protected final Control createContents(Composite parent) {
        return super.createContents(parent);
    }// createContents()

    /**
     * Hook for subclasses. parent is the validation composite, whose GridLayout has one column.
     */
    protected void createCustomArea(final Composite parent) { /* Override in subclasses */ }

    @Override
    public void setMessage(final String newMessage) {
        // Before the dialog area exists the text is only cached; create() applies it later.
        if (dialogArea != null) {
            super.setMessage(newMessage);
        }
        this.message = newMessage;
    }// setMessage()

    public void setShellText(String windowTitle) {
        // Without a live shell, only the field is updated, and create() applies it.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(windowTitle);
        }
        this.windowTitle = windowTitle;
    }// setShellText()

    @Override
    public void setTitle(final String title) {
        super.setTitle(title);

        this.title = title;
    }// setTitle()

    public String getTitle() {
        return this.title;
    }// getTitle()

    @Override
    public ValidationResult getValidationResult() {
        // Throws before createDialogArea has run, because validationComposite is still null.
        return validationComposite.getValidationResult();
    }// getValidationResult()

    public ControlFactory getToolkit() {
        return toolkit;
    }// getToolkit()

    @Override
    public void update(final Observable o, final Object arg) {
        updateState();
    }// update()

    /**
     * Precedence: a result that is not pristine gives ERROR with getMessage(); otherwise an
     * enabled result with a non-empty getError() gives WARNING with that text; otherwise the
     * cached message is shown with type 0.
     */
    public void updateState() {
        String message = this.message;
        int messageType = 0;
        boolean strictSatisfied, isReady;

        ValidationResult result = validationComposite.getValidationResult();
        if (result != null) {
            if (!result.isPristine()) {
                messageType = IMessageProvider.ERROR;
                message = result.getMessage();
            } else if (result.isEnabled() && !result.getError().isEmpty()) {
                messageType = IMessageProvider.WARNING;
                message = result.getError();
            }

            // Equal to !strictMode || result.isRequired(). For example, with strict mode on and
            // isRequired() false, OK stays disabled even when isReady() is true.
            strictSatisfied = !(this.strictMode && !result.isRequired());

            isReady = result.isReady() && strictSatisfied;

            // getButton returns null until the button bar has been created.
            if (getButton(IDialogConstants.OK_ID) != null) {
                getButton(IDialogConstants.OK_ID).setEnabled(isReady);
            }
        }

        // When the type changes, the old message is first cleared under the old type before the
        // new text and type are set.
        if (messageType != this.messageType) {
            setMessage(null, this.messageType);
        }

        // This is TitleAreaDialog's two-argument setMessage, not the override above, so
        // this.message keeps the caller's text. It comes back once errors and warnings clear.
        setMessage(message, messageType);

        this.messageType = messageType;
    }// updateState()

    /**
     * This and the delegating methods below need create() to have built the validation composite.
     */
    public void addValidatable(final Validatable validatable) {
        validationComposite.addValidatable(validatable);
    }// addValidatable()

    public void addResult(final ValidationResult validatable) {
        validationComposite.addResult(validatable);
    }// addResult()

    public <T extends Observable> void addObservable(final T obj, final Binding2<T> binding) {
        validationComposite.addObservable(obj, binding);
    }// addObservable()

    public void removeValidatable(final Validatable validatable) {
        validationComposite.removeValidatable(validatable);
    }// removeValidatable()

    public void removeResult(final ValidationResult observable) {
        validationComposite.removeResult(observable);
    }// removeResult()

    public ValidationComposite getValidationComposite() {
        return validationComposite;
    }// getValidationComposite()

    public void setStrictMode(final boolean strictMode) {
        this.strictMode = strictMode;
        // Re-evaluates at once only while the shell is live; otherwise create() picks up the new
        // mode through updateState.
        if (getShell() != null && !getShell().isDisposed()) {
            updateState();
        }
    }// setStrictMode()

    @Override
    public boolean close() {
        boolean ret = super.close();

        // super.close() returns false when the shell was not closed; the toolkit is disposed only
        // after a real close.
        if (ret) { disposeToolkit(); }

        return ret;
    }// close()

    public void disposeToolkit() {
        if (toolkit != null) {
            toolkit.dispose();
        }
    }// disposeToolkit()

    public void setMinimumWidth(final int minimumWidth) {
        this.minimumWidth = minimumWidth;
    }// setMinimumWidth()

    public void setMinimumHeight(final int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }// setMinimumHeight()

    /**
     * Measures each button's preferred width and gives every button one shared GridData whose
     * widthHint is the widest. It returns that width times the count. For example, buttons of 70,
     * 90 and 80 px are each hinted 90 and 270 is returned. With no buttons the hint stays
     * Integer.MIN_VALUE and 0 is returned.
     */
    public int equalizeButtonWidths(Button... buttons) {
        // Holds the largest preferred width seen so far.
        int minWidth = Integer.MIN_VALUE;
        int totalWidth = 0;
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;

        for (Button btn : buttons) {
            minWidth = Math.max(btn.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, minWidth);
        }

        gd.widthHint = minWidth;

        for (Button btn : buttons) {
            btn.setLayoutData(gd);
            totalWidth += minWidth;
        }

        return totalWidth;
    }// equalizeButtonWidths()

    /**
     * Returns the same composite that createDialogArea produced.
     */
    public Control getDialogArea() {
        return getValidationComposite();
    }// getDialogArea
}// class ValidationDialog
