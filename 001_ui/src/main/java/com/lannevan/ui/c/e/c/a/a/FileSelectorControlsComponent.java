/*
 * Builds the control row for the file selector: a container holding a combo for choosing between
 * file and group selection, a tooltip label and a toolbar with one tool item, and exposes those
 * three widgets. The static create method is the only way in; it runs the nested Builder, which
 * fills its own fields while creating the widgets and then hands itself to the private constructor
 * to be copied. The Builder's static block turns two encoded string constants into the tooltip and
 * label texts once, when the class loads.
 */
package com.lannevan.ui.c.e.c.a.a;

import com.lannevan.ui.popup.TooltipLabel;
import com.lannevan.ui.colors.ControlFactory;
import com.lannevan.ui.functor.view.layout.LayoutHints;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * File Selector Controls.
 */
class FileSelectorControlsComponent
{
    //~ Instance variables ---------------------------------------------------------------------------------------------

    private final Combo combo;
    private final ToolItem toolItem;
    private final Composite container;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Create a new FileSelectorControls object.
     */
    private FileSelectorControlsComponent(Builder builder) {
        // Copies the widgets the builder created; the builder must have run buildControls first or
        // these fields would be null.
        combo = builder.combo;
        toolItem = builder.toolItem;
        container = builder.container;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Create the control container components.
     */
    static FileSelectorControlsComponent create(Composite parent, ControlFactory factory, boolean showFilters) {
        // A new Builder per call gives every component its own set of widgets.
        return new Builder().buildControls(parent, factory, showFilters);
    }

    /**
	 * @return the container
	 */
	Composite getContainer() {
		return container;
	}

	/**
	 * @return the combo
	 */
	Combo getCombo() {
		return combo;
	}

	/**
	 * @return the toolItem
	 */
	ToolItem getToolItem() {
		return toolItem;
	}

   private static class Builder
   {
      //~ Static variables/initializers ---------------------------------------------------------------------------------

	   static private final String[] texts;

		   // Decodes the XOR-encoded texts
		   static {
			   String[] encoded = new String[] { "", "" };
			   texts = new String[encoded.length];
			   // Each character is XORed with one of five keys picked by its index modulo 5, so
			   // the keys repeat every five characters; running the same pass twice gives back the
			   // input.
			   for (int j = 0; j < encoded.length; j++) {
				   char[] chars = encoded[j].toCharArray();
				   int i = 0;
				   while (i < chars.length) {
					   int key;
					   switch (i % 5) {
						   case 0:
							   key = 57;
							   break;
						   case 1:
							   key = 27;
							   break;
						   case 2:
							   key = 52;
							   break;
						   case 3:
							   key = 117;
							   break;
						   default:
							   key = 63;
							   break;
					   }
					   chars[i] = (char) (chars[i] ^ key);
					   i++;
				   }
				   // Interning makes each result the canonical String instance for its value.
				   texts[j] = new String(chars).intern();
			   }
		   }

      //~ Instance variables ---------------------------------------------------------------------------------------------

      private Combo combo;
      private ToolItem toolItem;
      private Composite container;

      //~ Methods --------------------------------------------------------------------------------------------------------

      /**
       * Build the controls.
       */
      private FileSelectorControlsComponent buildControls(Composite parent, ControlFactory factory, boolean showFilters)
      {
          container = factory.createComposite(parent);
          // Six grid columns when filters are shown, seven otherwise; this method itself adds
          // three children: the combo, the label and the toolbar.
          GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(showFilters ? 6:7).applyTo(container);
          GridDataFactory.fillDefaults().grab(true, false).hint(LayoutHints.getControlsHint()).applyTo(container);

          combo = new Combo(container, 8);
          // Items are listed file first, group second, so selecting by ordinal relies on
          // SELECTION_FILE being the first constant of its enum.
          combo.setItems(new String[] { SelectionType.SELECTION_FILE.getName(), SelectionType.SELECTION_GROUP.getName() });
          combo.select(SelectionType.SELECTION_FILE.ordinal());
          TooltipLabel tooltip = new TooltipLabel(container);

          // The label text comes from formatTitle, which runs the second string through
          // String.format with no arguments, so any format specifier in it is still processed.
          tooltip.setText(formatTitle());

          ToolBar toolbar = new ToolBar(container, 1);
          toolItem = new ToolItem(toolbar, 32);
          toolItem.setImage(ImageConstants.TOGGLE_IMAGE);
          // The tool item's tooltip uses the first string from the static block.
          toolItem.setToolTipText(texts[0]);

          // The builder passes itself, and the constructor copies combo, toolItem and container
          // from it.
          return new FileSelectorControlsComponent(this);
      }

      private String formatTitle() {
          return String.format(texts[1]);
      }
   }

}
