/*
 * Creates and holds the widgets and model helpers of a shell host form. configure builds each part
 * from the parent composite and from the form model taken from the DataSourceActions view, and
 * package-level getters hand the parts to other code. applySource then pushes a ShellDataSource
 * into the parts, but only after assertBuilt has checked that configure ran. The layout section
 * shows a hint text that is assembled from the STRINGS table in a fixed order.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.shell.host.form.model.ShellHostFormIdentityChangeModelFacade;
import com.lannevan.ui.sudo.identity.IdentityChangePasswordText;
import com.lannevan.ui.shell.connection.identity.SimulateLoginSection;
import com.lannevan.ui.shell.connection.identity.TimeoutSection;
import com.lannevan.ui.sudo.identity.IdentityChangeTypeCombo;
import com.lannevan.ui.sudo.identity.IdentityChangeViewController;
import com.lannevan.ui.sudo.identity.PasswordFieldSection;
import com.lannevan.ui.feature.discovery.selector.sources.identity.PortField;
import com.lannevan.ui.sudo.identity.SudoCheckboxSection;
import com.lannevan.ui.jumphost.combo.JumpHostCombo;
import com.lannevan.ui.jumphost.combo.JumpHostPathComponent;
import com.lannevan.ui.shell.connection.approach.ApproachSection;
import com.lannevan.ui.shell.connection.priority.ExecutionPriority;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.runtime.state.RuntimeFlags;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.springframework.util.Assert;

public class HostFormBuilder {
    private ApproachSection layout;
    private JumpHostCombo jumpHostCombo;
    private JumpHostPathComponent jumpHostPath;
    private IdentityChangeTypeCombo identityTypeCombo;
    private SudoCheckboxSection identityDisplay;
    private SimulateLoginSection identityChangeRow;
    private IdentityChangePasswordText passwordText;
    private PasswordFieldSection keyText;
    private PortField portField;
    private ExecutionPriority executionPriority;
    private TimeoutSection layoutWrapper;
    private ShellHostFormModel formModel;
    private ShellHostFormIdentityChangeModelFacade identityFacade;
    private IdentityChangeViewController terminalSettings;

    // Hint texts are stored XOR-encoded and decoded when the class is loaded
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Each char is XORed with a key picked by its position modulo 5, so the key sequence repeats
     * every five chars; because XOR undoes itself, the same routine turns plain text into stored
     * text and back, and the result is interned.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The private constructor leaves every field null, so create must be followed by configure
     * before applySource or any getter returns a usable part.
     */
    private HostFormBuilder() {}

    public static HostFormBuilder create() {
        return new HostFormBuilder();
    }

    ApproachSection getLayout() {
        return layout;
    }

    JumpHostCombo getJumpHostCombo() {
        return jumpHostCombo;
    }

    JumpHostPathComponent getJumpHostPath() {
        return jumpHostPath;
    }

    IdentityChangeTypeCombo getIdentityTypeCombo() {
        return identityTypeCombo;
    }

    ShellHostFormIdentityChangeModelFacade getIdentityFacade() {
        return identityFacade;
    }

    IdentityChangeViewController getTerminalSettings() {
        return terminalSettings;
    }

    SudoCheckboxSection getIdentityDisplay() {
        return identityDisplay;
    }

    SimulateLoginSection getIdentityChangeRow() {
        return identityChangeRow;
    }

    public IdentityChangePasswordText getPasswordText() {
        return passwordText;
    }

    public PasswordFieldSection getKeyText() {
        return keyText;
    }

    public PortField getPortField() {return portField;}

    TimeoutSection getLayoutWrapper() {
        return layoutWrapper;
    }

    ExecutionPriority getExecutionPriority() {
        return executionPriority;
    }

    /**
     * assertBuilt fails fast if configure has not run. The identity facade takes its sudo config
     * from the form model captured in configure, while the other parts each read dataSource
     * directly.
     */
    void applySource(ShellDataSource dataSource) {
        assertBuilt();
        getIdentityFacade().applySudoConfig(formModel.getSudoConfig());
        getJumpHostCombo().onHostChanged(dataSource);
        getJumpHostPath().updateHost(dataSource);
        getTerminalSettings().applySudoConfig(dataSource);
        getKeyText().applySource(dataSource);
        getPasswordText().applySource(dataSource);
        getPortField().applySource(dataSource);
        getExecutionPriority().applySource(dataSource);
    }

    /**
     * Builds all parts in one pass and returns this for chaining. formModel is set first because
     * the jump host combo, the jump host path and the identity facade take it in their
     * constructors. terminalSettings receives this builder while executionPriority and
     * layoutWrapper are still null.
     */
    HostFormBuilder configure(final Composite parent, DataSourceActions context, final List<Control> passwordControls) {
        // The static flag is read once here; when it is set, the shared RuntimeFlags.toggle is
        // flipped at the end, so each strict-mode configure call inverts it again.
        boolean strictMode = DirectoriesSelectorComponent.strictMode;
        formModel = context.getView().getFormModel();
        layout = new ApproachSection(1, 15, new DefaultHintSource(buildHintText()));

        jumpHostCombo = new JumpHostCombo(formModel, context.getClusters());
        jumpHostPath = new JumpHostPathComponent(formModel);
        identityFacade = new ShellHostFormIdentityChangeModelFacade(formModel);

        portField = new PortField();
        keyText = new PasswordFieldSection();
        identityTypeCombo = new IdentityChangeTypeCombo();
        // The caller's list is handed to the password text as is; configure itself does not add to
        // it.
        passwordText = new IdentityChangePasswordText(passwordControls);

        identityDisplay = new SudoCheckboxSection();
        identityChangeRow = new SimulateLoginSection();
        terminalSettings = new IdentityChangeViewController(parent, this);

        executionPriority = new ExecutionPriority();
        layoutWrapper = new TimeoutSection();
        if (strictMode) {
            RuntimeFlags.toggle = !RuntimeFlags.toggle;
        }

        return this;
    }

    /**
     * Appends STRINGS entries 6, 1, 3, 0, 4 and 5 as normal text, in that order, then entry 2 as a
     * note, so moving entries in the array changes the hint.
     */
    private StyledTextBuilder buildHintText() {
        return new StyledTextBuilder()
                .append(STRINGS[6])
                .append(STRINGS[1])
                .append(STRINGS[3])
                .append(STRINGS[0])
                .append(STRINGS[4])
                .append(STRINGS[5])
                .appendNote(STRINGS[2]);
    }

    /**
     * Covers the form model and every part that applySource calls; the first null makes
     * Assert.notNull throw IllegalArgumentException.
     */
    private void assertBuilt() {
        Assert.notNull(formModel);
        Assert.notNull(getJumpHostCombo());
        Assert.notNull(getJumpHostPath());
        Assert.notNull(getIdentityTypeCombo());
        Assert.notNull(getIdentityFacade());
        Assert.notNull(getTerminalSettings());
        Assert.notNull(getIdentityDisplay());
        Assert.notNull(getIdentityChangeRow());
        Assert.notNull(getPasswordText());
        Assert.notNull(getKeyText());
        Assert.notNull(getExecutionPriority());
        Assert.notNull(getPortField());
    }
}
