/*
 * A checkbox and a validated text field that let the user either type a profile name or have one
 * generated from the existing profiles. The toggle drives refreshName, which prefills a generated
 * name, and the text field's validation drives updateState. updateState enables or disables the
 * field, mirrors its validation state into a shared ValidationResult, and notifies the
 * DefinitionChangeListener. Callers read the outcome through resolveName, getSelectedName and
 * getStatusHolder.
 */
package com.lannevan.ui.c.f.c.a;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.functor.view.layout.ScreenMetrics;
import com.lannevan.ui.labels.ProfileNames;
import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.profiles.ProfileNameChecker;
import com.lannevan.ui.validation.Refreshable;
import com.lannevan.ui.validation.ValidationResult;

import java.util.EventListener;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ProfileNameComponent {

  private final ConfigurationController configController;

  private final DefinitionChangeListener listener;

  /**
   * Status exposed to the owning view; it mirrors the name field only while the toggle is on and
   * otherwise stays enabled with no message.
   */
  private final ValidationResult statusHolder;

  private Button toggleButton;

  private ValidatableText nameText;

  public ProfileNameComponent(Composite parent, DefinitionChangeListener listener) {
    this.listener = listener;
    configController = ApplicationRegistry.getBean(ConfigurationController.class);
    statusHolder = new ValidationResult();
    // The UI is built inside the constructor, so the listener must be able to take onChanged calls
    // as soon as the component exists.
    buildUi(parent);
  }

  private void buildUi(Composite parent) {

    Composite c = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults()
        .extendedMargins(0, 0, 0, 15)
        .numColumns(3)
        .applyTo(c);
    GridDataFactory.fillDefaults()
        .align(SWT.LEFT, SWT.BEGINNING)
        .applyTo(c);

    toggleButton = new Button(c, SWT.CHECK);
    toggleButton.setSelection(false);
    // Uses labels[0] for the checkbox text and labels[2] for its tooltip.
    toggleButton.setText(labels[0]);
    toggleButton.setToolTipText(labels[2]);
    GridDataFactory.swtDefaults()
        .grab(false, false)
        .hint(SWT.DEFAULT, ScreenMetrics.getControlSize().y).indent(4, 2)
        .applyTo(toggleButton);
    toggleButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshName();
      }
    });

    nameText = new ValidatableText(c, new ProfileNameChecker(configController));
    // The field starts disabled and not required, to match the unchecked toggle; updateState
    // relies on this pairing.
    nameText.setEnabled(false);
    nameText.setRequired(false);

    GridDataFactory.fillDefaults()
        .grab(true, false)
        .hint(200, SWT.DEFAULT)
        .indent(0, 2)
        .applyTo(nameText.getControl());

    // Any change in the field's validation re-runs updateState, so the status and listener follow
    // the typed text.
    nameText.addListener(new Refreshable() {
      @Override
      public void refresh() {
        updateState();
      }
    });

    TooltipLabel tl = new TooltipLabel(c);
    tl.setText(labels[1]);
  }

  public boolean isSelected() {
    return toggleButton.getSelection();
  }

  /**
   * Retrieve selected name or generate name if nothing selected.
   *
   * @param existing
   *          Existing profiles.
   * @return Selected name, or generated name if not selected.
   */
  public String resolveName(List<DataPath> existing) {
    boolean UI_CHECKING_DEPENDENCIES = ProfilesComponent.allowDeleteWithoutWarning;
    String name;
    // When the toggle is on, the typed value is returned as is; otherwise a fresh name is
    // generated from the given list, not from the controller's profiles.
    if (toggleButton.getSelection()) {
      name = nameText.getValue();
      if (!UI_CHECKING_DEPENDENCIES) {
        return name;
      }
    }
    name = ProfileNames.generateName(existing);
    return name;
  }

  final void refreshName() {
    // Prefills a generated name only when the toggle is switched on; when it is switched off,
    // updateState clears the field.
    if (toggleButton.getSelection()) {
      String name = ProfileNames.generateName(configController.getProfiles());
      nameText.setText(name);
    }
    updateState();
    // Focus and selection come after updateState, because the field is still disabled until
    // updateState enables it.
    if (toggleButton.getSelection()) {
      nameText.getControl().selectAll();
      nameText.getControl().forceFocus();
    }
  }

  final void updateState() {

    boolean UI_CHECKING_DEPENDENCIES = ProfilesComponent.allowDeleteWithoutWarning;

    if (toggleButton.getSelection()) {
      // isRequired marks whether the field is active, so enabling happens only on the off-to-on
      // change and not on every validation refresh.
      if (!nameText.isRequired()) {
        nameText.setEnabled(true);
        nameText.setRequired(true);
      }
      ValidationResult r = nameText.getValidationResult();
      // An untouched field shows no message; once edited, the status is reset with normalize(null)
      // before the enabled state is copied from the field's result.
      if (r.isPristine()) {
        statusHolder.clearMessage();
        if (UI_CHECKING_DEPENDENCIES) {
          statusHolder.normalize(null);
        }
      } else {
        statusHolder.normalize(null);
      }
      // A failing name therefore marks the shared status as disabled while the toggle is on.
      statusHolder.setEnabled(r.isEnabled());
      if (!UI_CHECKING_DEPENDENCIES) {
        listener.onChanged();
        return;
      }
    }
    // Reached when the toggle is off: an active field is disabled, made optional and emptied once,
    // so an old name cannot come back later.
    if (nameText.isRequired()) {
      nameText.setEnabled(false);
      nameText.setRequired(false);
      nameText.setText("");
    }

    // With no custom name, the status is forced valid so it never blocks the owner.
    statusHolder.setEnabled(true);
    statusHolder.clearMessage();
    listener.onChanged();
  }

  public ValidationResult getStatusHolder() {
    return statusHolder;
  }

  /**
   * This is the same as resolveName, but never generates a name if not selected.
   *
   * @return Selected name, or null if not selected
   */
  public String getSelectedName() {
    // Unlike resolveName, this returns null instead of generating a name when the toggle is off.
    String name = toggleButton.getSelection() ? nameText.getValue() : null;
    return name;
  }

  public interface DefinitionChangeListener extends EventListener {

    /**
     * There was a change in state for name toggle and/or name selection.
     */
    void onChanged();
  }
  
/**
 * Texts for the component by index: 0 checkbox label, 1 help label text and 2 checkbox tooltip.
 */
private static final String []labels;
	// decodes the XOR-encoded UI texts
	static{
		String[] table = new String[3];
		String[] target = table;
		int slot = 0;
		String encoded = "";
		int step = -1;
		outer: while (true) {
			int currentStep = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int decoded;
			if (length == 1) {
				decoded = 0;
			} else {
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						switch (pos % 5) {
							case 0:
								key = 84;
								break;
							case 1:
								key = 89;
								break;
							case 2:
								key = 52;
								break;
							case 3:
								key = 123;
								break;
							default:
								key = 47;
								break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (end != 0) {
							break;
						}
						work = buffer;
						at = end;
					}
					decoded = 1;
					continue;
				}
				if (end <= pos) {
					String value = new String(buffer).intern();
					// Fills slot 0 on the first pass, slot 1 at step 0 and slot 2 at step 1, then
					// stops.
					switch (currentStep) {
						case 0:
							target[slot] = value;
							target = table;
							slot = 2;
							encoded = "";
							step = 1;
							continue outer;
						case 1:
							target[slot] = value;
							break outer;
						default:
							target[slot] = value;
							target = table;
							slot = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				decoded = 0;
			}
		}
		labels = table;
	}
}
