/*
 * Colours and decorates a pattern cell from its ancestors: the background comes from the owning
 * category two levels up and the icon from the parent type. Each pattern's parent must therefore
 * be a LogLevelType whose parent is a LogLevelCategory.
 */
package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.model.loglevel.LogLevelPattern;
import com.lannevan.core.api.model.loglevel.LogLevelType;
import com.lannevan.ui.events.LogLevelTypeImageRegistry;
import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class LogLevelPatternLabelProvider extends ColumnLabelProvider {

   private final LogLevelTypeImageRegistry imageRegistry = LogLevelTypeImageRegistry.getInstance();

   @Override
   public Color getBackground(Object element) {
      LogLevelCategory category = (LogLevelCategory) ((LogLevelPattern)element).getParent().getParent();
      String bgColor = category.getBgColor();
      // A category without a colour keeps the viewer's default background. Otherwise the colour is
      // looked up by name in the palette.
      return bgColor == null ? super.getBackground(element) : ColorPalette.getColor(bgColor);
   }

   @Override
   public Image getImage(Object element) {
      LogLevelType type = (LogLevelType) ((LogLevelPattern)element).getParent();
      String image = type.getImage();
      return image == null ? super.getImage(element) : imageRegistry.get(image);
   }
}
