/*
 * Builds the connection and substituting-user sections of a shell host form on top of
 * BasicShellConnectionUI, taking each widget section from a HostFormBuilder and placing it in one
 * of two groups. Controls are registered with connectionUtil as form controls or validators.
 * Identity-change widgets are also registered with the builder's IdentityChangeViewController as
 * primary or secondary controls. After layout, that controller is attached as a listener to the
 * identity facade and the form model, and it is detached when the parent is disposed. Instances
 * come only from create, which builds the UI after construction.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.model.ShellHostFormIdentityChangeModelFacade;
import com.lannevan.ui.sudo.identity.IdentityChangePasswordText;
import com.lannevan.ui.sudo.identity.IdentityChangeTypeCombo;
import com.lannevan.ui.sudo.identity.IdentityChangeViewController;
import com.lannevan.ui.sudo.identity.PasswordFieldSection;
import com.lannevan.ui.shell.connection.identity.SimulateLoginSection;
import com.lannevan.ui.sudo.identity.SudoCheckboxSection;
import com.lannevan.ui.shell.connection.identity.TimeoutSection;
import com.lannevan.ui.jumphost.combo.JumpHostCombo;
import com.lannevan.ui.jumphost.combo.JumpHostPathComponent;
import com.lannevan.ui.shell.connection.approach.ApproachSection;
import com.lannevan.ui.shell.connection.priority.ExecutionPriority;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ShellConnectionPanel extends BasicShellConnectionUI {

    static final String PANEL_LABEL;
    private static final String[] LABELS;

    static {
        // Labels are produced at class load by running decode on each constant; LABELS order
        // differs from use order, and the named constants below pick entries by index.
        PANEL_LABEL = decode("");
        LABELS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * Each constant takes a fixed slot of LABELS, so reordering the array changes which text every
     * field shows.
     */
    private static final String JUMP_HOST_LABEL = LABELS[1];
    private static final String SUBSTITUTING_USER_GROUP = LABELS[6];
    private static final String PASSWORD_FIELD_LABEL = LABELS[0];
    private static final String CONNECTION_GROUP_LABEL = LABELS[5];
    private static final String IDENTITY_TYPE_LABEL = LABELS[7];
    private static final String USERNAME_FIELD_LABEL = LABELS[8];
    private static final String MAX_CONNECTIONS_LABEL = LABELS[3];
    private static final String PRIORITY_FIELD_LABEL = LABELS[4];
    private static final String TIMEOUT_FIELD_LABEL = LABELS[2];
    private final HostFormBuilder components;
    private final IdentityChangeViewController bindings;

    static ShellConnectionPanel create(Composite parent, ValidatableCollection validateRegistry, List<Control> formInputs, ShellHostFormModel modelData, ConnectionOptions options, HostFormBuilder builder) {
        // The constructor only stores state; buildUi runs after it so that components and bindings
        // are already assigned when the form is built.
        ShellConnectionPanel panel = new ShellConnectionPanel(parent, validateRegistry, formInputs, modelData, options, builder);
        panel.buildUi();
        return panel;
    }

    private ShellConnectionPanel(Composite parent, ValidatableCollection validateRegistry, List<Control> formInputs, ShellHostFormModel modelData, ConnectionOptions options, HostFormBuilder builder) {
        super(parent, validateRegistry, formInputs, modelData, options);
        this.components = builder;
        this.bindings = components.getTerminalSettings();
        // Inherited helper; auto width is switched on before any row is created.
        connectionUtil.setAutoWidth(true);
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode(String encoded) {
        // Characters are XORed with a key that cycles every five positions by index; the keys
        // differ from those in FormFieldValidator's copy of this routine.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    void buildForm() {
        // The base form is built first; SWT places children in creation order, so the calls below
        // fix the visual order of the rows.
        super.buildForm();
        Group connectionGroup = createGroup(CONNECTION_GROUP_LABEL);
        addApproachRow(connectionGroup);
        addJumpHostSection(connectionGroup);
        Group substitutingUserGroup = createGroup(SUBSTITUTING_USER_GROUP);
        addIdentityChangeSection(substitutingUserGroup);
        addPasswordSection(substitutingUserGroup);
        addSimulateLoginSection(substitutingUserGroup);
        addPrioritySection(substitutingUserGroup);
        addTimeoutSection(substitutingUserGroup);
        // Runs last so the controller already holds all its primary and secondary controls when it
        // starts receiving events.
        bindModel();
    }

    private void addApproachRow(Group parent) {
        // This row's label uses the maximal connections text while the section is the approach
        // layout; the label is top-left aligned with the shared label width hint.
        Label methodLabel = connectionUtil.createLabel(parent, MAX_CONNECTIONS_LABEL, true);
        GridDataFactory.fillDefaults().hint(connectionUtil.getLabelWidth(), SWT.DEFAULT).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(methodLabel);

        ApproachSection methodSection = components.getLayout();
        methodSection.create(parent);
        // The section spans three columns, so together with its label the row takes four cells.
        methodSection.setHorizontalSpan(3);
        Combo methodCombo = methodSection.getCombo();
        connectionUtil.addControls(methodCombo);
    }

    private void addJumpHostSection(Group parent) {
        Label destLabel = connectionUtil.createLabel(parent, JUMP_HOST_LABEL, true);
        GridDataFactory.fillDefaults().hint(connectionUtil.getLabelWidth(), SWT.DEFAULT).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(destLabel);

        JumpHostCombo combo = components.getJumpHostCombo();
        combo.createControl(parent);
        // The combo is registered both as a form control and, through its validatable wrapper, as
        // a validator.
        connectionUtil.addControls(combo.getComboViewer().getCombo());
        connectionUtil.addValidator(combo.getValidatableCombo());
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(combo.getComboViewer().getCombo());
        // Label, combo and the two-column path component fill four cells, matching the approach
        // row.
        addJumpHostPathSection(parent);
    }

    private void addJumpHostPathSection(Group parent) {
        JumpHostPathComponent pathComponent = components.getJumpHostPath();
        Composite path = pathComponent.createControl(parent);
        // Expects createControl to have set GridData on the composite; createFrom copies it, and
        // only the span is changed to two columns.
        GridDataFactory.createFrom((GridData) path.getLayoutData()).span(2, 1).applyTo(path);
    }

    private void addIdentityChangeSection(Group parent) {
        // The identity type label is not registered with the view controller, so it stays outside
        // the primary and secondary sets.
        connectionUtil.createLabel(parent, IDENTITY_TYPE_LABEL, true);

        IdentityChangeTypeCombo typeCombo = components.getIdentityTypeCombo();
        typeCombo.create(parent);
        Combo combo = typeCombo.getCombo();
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(combo);
        connectionUtil.addControls(combo);

        Label keyLabel = connectionUtil.createLabel(parent, USERNAME_FIELD_LABEL, 80, true);
        // The username label and the key section's controls are registered as secondary controls
        // of the view controller.
        bindings.addSecondaryControl(keyLabel);
        PasswordFieldSection keySection = components.getKeyText();
        Text keyField = keySection.createText(parent);
        bindings.addSecondaryControlsFrom(keySection);
        // The section's inner text is registered for validation, while the field returned by
        // createText is added as a form control.
        connectionUtil.addValidator(keySection.getPasswordText());
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(keyField);
        connectionUtil.addControls(keyField);
    }

    private void addPasswordSection(Group parent) {
        // An empty label occupies the first grid cell in place of a caption and is registered as a
        // primary control along with the checkbox section.
        bindings.addPrimaryControl(new Label(parent, SWT.NONE));
        SudoCheckboxSection checkboxSection = components.getIdentityDisplay();
        checkboxSection.createControls(parent);
        bindings.addPrimaryControlsFrom(checkboxSection);
        connectionUtil.addControls(checkboxSection.getControls().toArray(new Control[0]));

        // Password label and field are primary controls; the field grabs extra horizontal space,
        // and only its validated wrapper is registered for validation.
        Label passwordLabel = connectionUtil.createLabel(parent, PASSWORD_FIELD_LABEL, 80, true);
        bindings.addPrimaryControl(passwordLabel);
        IdentityChangePasswordText passwordSection = components.getPasswordText();
        Text passwordField = passwordSection.create(parent);
        bindings.addPrimaryControlsFrom(passwordSection);
        GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).grab(true, false).applyTo(passwordField);
        connectionUtil.addValidator(passwordSection.getValidatedField());
    }

    private void addSimulateLoginSection(Group parent) {
        bindings.addPrimaryControl(new Label(parent, SWT.NONE));
        SimulateLoginSection websectionRow = components.getIdentityChangeRow();
        websectionRow.create(parent);
        bindings.addPrimaryControlsFrom(websectionRow);
        Button loginButton = websectionRow.getButton();
        GridDataFactory.fillDefaults().applyTo(loginButton);
        connectionUtil.addControls(websectionRow.getControls().toArray(new Control[0]));

        // A trailing spacer spanning two columns completes the row and is also a primary control.
        Label spacer = new Label(parent, SWT.NONE);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(spacer);
        bindings.addPrimaryControl(spacer);
    }

    private void addPrioritySection(Group parent) {
        Label priorityLabel = connectionUtil.createLabel(parent, PRIORITY_FIELD_LABEL, true);
        // This label, unlike the others, is added to connectionUtil's controls.
        connectionUtil.addControls(priorityLabel);

        ExecutionPriority priority = components.getExecutionPriority();
        priority.create(parent);
        priority.setHorizontalSpan(3);
        connectionUtil.addControls(priority.getControls().toArray(new Control[0]));
    }

    private void addTimeoutSection(Group parent) {
        // The timeout label is created with width 130; its container then spans three columns and
        // grabs horizontal space.
        connectionUtil.createLabel(parent, TIMEOUT_FIELD_LABEL, 130, true);

        TimeoutSection timeoutWrapper = components.getLayoutWrapper();
        timeoutWrapper.create(parent);
        Composite timeoutContainer = timeoutWrapper.getComposite();
        GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(timeoutContainer);
    }

    private void bindModel() {
        ShellHostFormIdentityChangeModelFacade identityConverter = components.getIdentityFacade();
        // Both listeners are added here and removed together in the dispose listener below, so a
        // model that outlives the widgets stops notifying the controller.
        identityConverter.addListener(bindings);
        formModel.addChangeListener(bindings);
        parent.addDisposeListener(event -> {
            identityConverter.removeListener(components.getTerminalSettings());
            formModel.removeChangeListener(bindings);
        });
    }
}
