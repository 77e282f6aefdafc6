/*
 * Supplies the primitive operations that BaseControlToolkit builds on, backed by an Eclipse Forms
 * FormToolkit that takes its colors from a FormColorScheme. Sections come from the FormToolkit,
 * while labels, buttons, texts and composites are created directly with SWT constructors. The
 * behaviour and styling hooks are empty here, so for this toolkit every call to them has no
 * effect. Expandable sections ask the nearest SharedScrolledComposite above them to reflow
 * whenever they open or close. dispose releases the FormToolkit at most once.
 */
package com.lannevan.ui.colors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class DefaultControlToolkit extends BaseControlToolkit {

    private final FormToolkit formToolkit;
    private final FormColors formColors;
    /**
     * Set after the first dispose, so the FormToolkit is disposed only once.
     */
    private boolean disabled = false;

    /**
     * Both the colors and the toolkit are tied to the given display.
     */
    public DefaultControlToolkit( Display display) {
        this.formColors = new FormColorScheme(display);
        this.formToolkit = new FormToolkit(formColors);
    }

    /**
     * Does nothing, so configureControl and every other caller leave controls unchanged in this
     * toolkit.
     */
    @Override
    public void configureControlBehavior( Control control,
         boolean enableTraversal,  boolean grabFocus) {
    }

    @Override
    public void styleComposite( Composite composite) {

    }

    @Override
    public Button createButtonWithStyle(
         Composite parent,
         String text,
         int style) {

        // A null text leaves the button's text unset instead of passing null to setText.
        Button button = new Button(parent, style);
        if (text != null) {
            button.setText(text);
        }
        configureControlBehavior(button, true, true);
        return button;
    }

    @Override
    public Composite createComposite( Composite parent) {
        return createCompositeWithStyle( parent, SWT.NULL);
    }

    @Override
    public Composite createCompositeWithStyle( Composite parent, int style) {
        Composite composite = new Composite(parent, style);
        styleComposite(composite);
        return composite;
    }

    /**
     * When the parent is a Section, the new composite becomes that section's separator control;
     * otherwise it is just an empty composite.
     */
    @Override
    public Composite createSeparator( Composite parent) {
        Composite separator = new Composite(parent, SWT.NULL);
        if (parent instanceof Section) {
            ((Section)parent).setSeparatorControl(separator);
        }
        return separator;
    }

    @Override
    public Label createLabel( Composite parent,  String text) {
        return createLabelWithStyle( parent, text, SWT.NULL);
    }

    @Override
    public Label createLabelWithStyle( Composite parent, String text, int style) {

        Label label = new Label(parent, style);
        if (text != null) {
            label.setText(text);
        }
        configureControlBehavior(label, false, false);
        return label;
    }

    @Override
    public Section createSection(Composite parent, int style) {
        return formToolkit.createSection(parent, style);
    }

    @Override
    public Section createExpandableSectionWithDescription( Composite parent,
         String title,  String description) {
        Section section = createExpandableSection( parent, title);
        Label descriptionLabel = createLabelWithStyle(section, description, 64);
        section.setDescriptionControl(descriptionLabel);
        return section;
    }

    /**
     * Creates a section that starts expanded and has a twistie and a title bar.
     */
    @Override
    public Section createExpandableSection( Composite parent,  String title) {
        Section section = createSection( parent,
                            Section.TWISTIE |
                            Section.TITLE_BAR |
                            Section.EXPANDED);
        section.setLayoutData(new GridData(0x300));
        section.setText(title);

        // Opening or closing changes the section's height. The listener therefore climbs the
        // parent chain to the first SharedScrolledComposite and calls reflow(true) so its scrolled
        // content size is recomputed. If no such ancestor exists, the loop ends at null and
        // nothing is reflowed.
        section.addExpansionListener(new ExpansionAdapter() {
            public void expansionStateChanged( ExpansionEvent expansionEvent) {
                Composite container = section.getParent();
                if (layoutDepth != 0) {
                    container = container.getParent();
                }
                while (true) {
                    if (container == null ||
                        container instanceof SharedScrolledComposite)
                    {
                        break;
                    }
                    container = container.getParent();
                }
                if (container != null) {
                    ((SharedScrolledComposite)container).reflow(true);
                }
            }
        });
        return section;
    }

    @Override
    public Label createBorderLabel( Composite parent, int style) {
        // Adds the separator style to the caller's style and colors the label with the form's
        // border color.
        Label label = new Label( parent, SWT.SEPARATOR | style);
        label.setForeground(formColors.getBorderColor());
        return label;
    }

    @Override
    public Text createTextWithStyle( Composite parent,  String text,  int style) {
        // Fixed style bits are ORed into the caller's style, so every text made here has them
        // whatever the caller passes.
        Text textControl = new Text(parent, 0x800 | 0x800000 | style);
        if (text != null) {
            textControl.setText(text);
        }
        return textControl;
    }

    /**
     * A second call returns early, so disposing twice does not dispose the FormToolkit again.
     */
    @Override
    public void dispose() {
        if (disabled) {
            return;
        }
        formToolkit.dispose();
        disabled = true;
    }
}
