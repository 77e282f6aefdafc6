/*
 * Supplies the text, tooltip and icon for each node of the log level tree. Category text gets a
 * prefix from a lookup table that the static initializer builds once, and category icons come from
 * comparing the category name with two other entries of that table. Configuration icons depend on
 * whether the configuration is the default. Type icons come from the shared image registry, keyed
 * by the type's image name.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.model.loglevel.LogLevelNode;
import com.lannevan.core.api.model.loglevel.LogLevelType;
import com.lannevan.ui.events.LogLevelTypeImageRegistry;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class LogLevelLabelProvider extends ColumnLabelProvider {
   private final LogLevelTypeImageRegistry imageRegistry = LogLevelTypeImageRegistry.getInstance();
   /**
    * Filled by the static initializer before any instance exists. Entries 0 and 1 pick the
    * specially iconed categories, and entry 2 prefixes category text.
    */
   private static final String[] labels;

   public String getText(Object element) {
      if (element instanceof LogLevelCategory category) {
         return labels[2] + category.toString();
      } else {
         return super.getText(element);
      }
   }

   /**
    * Casts without checking, so every element shown by this provider must be a LogLevelNode. The
    * tooltip is the node's path.
    */
   public String getToolTipText(Object element) {
      return ((LogLevelNode)element).getPath();
   }

   public Image getImage(Object element) {
      if (element instanceof LogLevelConfiguration) {
         return ((LogLevelConfiguration)element).isDefault() ? ImageConstants.DEFAULT_CONFIGURATION : ImageConstants.CONFIGURATION;
      } else if (element instanceof LogLevelCategory) {
         String text = ((LogLevelCategory)element).getName();
         // An exact, case-sensitive match on entry 0 gives the primary icon, on entry 1 the
         // secondary icon, and anything else the plain category icon. The name must be non-null
         // here.
         return text.equals(labels[0]) ? ImageConstants.PRIMARY_CATEGORY : (text.equals(labels[1]) ? ImageConstants.SECONDARY_CATEGORY : ImageConstants.CATEGORY);
      } else {
         return element instanceof LogLevelType ? imageRegistry.get(((LogLevelType)element).getImage()) : super.getImage(element);
      }
   }

   static {
      String[] encoded = {"", "", ""};
      String[] decoded = new String[encoded.length];

      // XOR-decodes each entry with a key that repeats every five characters
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;
         while (position < chars.length) {
            int key;
            switch (position % 5) {
               case 0:
                  key = 38;
                  break;
               case 1:
                  key = 87;
                  break;
               case 2:
                  key = 94;
                  break;
               case 3:
                  key = 121;
                  break;
               default:
                  key = 60;
                  break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
         }
         // Interning makes equal decoded entries share one String instance. The comparisons above
         // still use equals.
         decoded[index] = new String(chars).intern();
      }

      labels = decoded;
   }
}
