/*
 * Lists the control-building operations a UI toolkit offers: plain SWT widgets, Forms sections,
 * validatable wrappers, layout data, and the hooks that style composites and configure control
 * behaviour. BaseControlToolkit implements the composite operations on top of the primitive ones,
 * and DefaultControlToolkit supplies those primitives. Callers can therefore build a form through
 * this type alone and release the toolkit's resources with dispose.
 */
package com.lannevan.ui.colors;

import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.b.n.a.AutomaticEnablingButton;
import com.lannevan.ui.b.n.a.ValidatableButton;
import com.lannevan.ui.b.n.a.ValidatableCombo;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.timeframe.StringNormalizer;

import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public interface ControlFactory {

    Composite createComposite( Composite parent);
    Composite createCompositeWithStyle( Composite parent, int style);
    Composite createSeparator( Composite parent);
    Label createLabel( Composite parent,  String text);
    Label createLabelWithStyle( Composite parent,  String text,
                                       int style);
    Button createButton( Composite parent,  String text);
    Button createButtonWithStyle( Composite parent,  String text,
                                         int style);
    void configureControl( Control control);
    /**
     * Called by other factory methods after they create a control, with the two flags passed
     * through to the implementation. DefaultControlToolkit ignores the call.
     */
    void configureControlBehavior( Control control,
                                         boolean enableTraversal,
                                         boolean grabFocus);
    void styleComposite( Composite composite);
    Section createSection( Composite parent, int style);
    Label createBorderLabel( Composite parent, int style);
    Text createText( Composite parent,  String text);
    Text createTextWithStyle( Composite parent,
                               String text,
                              int style);
    /**
     * In BaseControlToolkit, all aligned labels share one layout data whose width hint grows to
     * fit the widest label.
     */
    Label createAlignedLabel( Composite parent,  String text);
    Label createAlignedLabelWithStyle( Composite parent,
                                                String text,
                                               int style);
    Combo createCombo( Composite parent);
    /**
     * The returned combo sits inside a wrapper composite that reports the given width. The grid
     * layout data belongs to that wrapper, which is the combo's parent.
     */
    Combo createComboWithWidth( Composite parent, int width);
    /**
     * The indicator observes validationResult until its text label is disposed, and mouseListener
     * receives clicks on the whole indicator.
     */
    Composite createValidationIndicator(
         Composite parent,
         ValidationResult validationResult,
         MouseListener mouseListener);
    Section createTitledSectionWithDescription(
         Composite parent,
         String title,
         String description);

    Section createTitledSection(
         Composite parent,
         String title);
    Section createExpandableSectionWithDescription(
         Composite parent,
         String title,
         String description);

    Section createExpandableSection(
         Composite parent,
         String title);
    Text createIndentedText(
         Composite parent,
         String initialText,
        int indent);
    Combo createWideCombo( Composite parent);
    AutomaticEnablingButton createAutomaticEnablingButton(
         Composite parent);
    ValidatableText createMultilineValidatableText(
         Composite parent,
         String initialText);
    ValidatableText createDefaultValidatableText(
         Composite parent);
    ValidatableCombo createDefaultValidatableCombo(
         Composite parent);
    Button createCheckButton(
         Composite parent,
         String text);
    ValidatableCombo createWideValidatableCombo(
         Composite parent);
    Button createRadioButton(
         Composite parent,
         String text);
    ValidatableButton createValidatableRadioButton(
         Composite parent,
         String text);
    ValidatableButton createValidatableCheckButton(
         Composite parent,
         String text);
    Group createGroup(
         Composite parent,
         String defaultText);
    ValidatableText createValidatableText(
         Composite parent,
         StringNormalizer normalizer);
    ValidatableCombo createValidatableCombo(
         Composite parent,
         StringNormalizer normalizer);
    GridData createIndentedLayoutData(int indent);

    /**
     * Releases the resources the toolkit owns. DefaultControlToolkit disposes its FormToolkit on
     * the first call and ignores later calls.
     */
    void dispose();
}
