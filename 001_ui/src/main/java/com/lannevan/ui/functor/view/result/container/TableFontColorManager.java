package com.lannevan.ui.functor.view.result.container;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.config.event.MarkerEvent;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.observer.Listener2;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Manages the font and color of the result tables. All such controls share
 * them, and are updated together when the user preferences change. This is a
 * singleton.
 *
 */
public class TableFontColorManager
   implements Listener2<MarkerEvent> {

   private static final Logger LOG = Logger.getLogger(TableFontColorManager.class);

   private static TableFontColorManager  instance;
   private final List<Control>           controls     = new ArrayList<>();

   private Font                          font;
   private Color                         color;

   private final UserPreferencesController preferences = ApplicationRegistry.getBean(UserPreferencesController.class);

   /**
    * Constructs a font/color manager.
    *
    */
   private TableFontColorManager() {

      font = createFont();
      color = createColor();
      preferences.addListener(this);
   }

   /**
    * Creates the font based on the current user preference. May return
    * <code>null</code>.
    *
    * @return The font or <code>null</code>
    */
   private Font createFont() {
      final String tableFont = preferences.getPreferences().getResultOptions().getTableFont();
      if (tableFont != null) {
         try {
            return new Font(Display.getDefault(), new FontData(tableFont));
         }
         catch (final IllegalArgumentException e) {
            LOG.error(e.getMessage(), e);
         }
      }
      return null;
   }

   /**
    * Creates the color based on the current user preference. May return
    * <code>null</code>.
    *
    * @return The color or <code>null</code>.
    */
   private Color createColor() {
      return ColorPalette.toColor(preferences.getPreferences().getResultOptions().getTableColor());
   }

   /**
    * Returns the instance.
    *
    * @return The instance
    */
   public static TableFontColorManager getInstance() {
      try {
         if (instance == null) {
            instance = new TableFontColorManager();
         }
         return instance;
      }
      catch (final IllegalArgumentException e) {
         throw e;
      }
   }

   /**
    * Updates the controls when any user preferences are modified.
    *
    * @param event
    *           The marker event.
    */
   @Override
   public void onEvent(final MarkerEvent event) {
      // create new fonts and colors based on the current preference
      // -- note that dispose is called AFTER this
      final Font newFont = createFont();
      final Font oldFont = font;
      font = newFont;

      final Color newColor = createColor();
      final Color oldColor = color;
      color = newColor;

      for (final Control control : controls) {
         if (!control.isDisposed()) {
            try {
               control.setFont(getFont());
               control.setForeground(getColor());
            }
            catch (final IllegalArgumentException e) {
               LOG.error(e.getMessage(), e);
            }
         }
      }

      if (oldFont != null) {
         oldFont.dispose();
      }
      if (oldColor != null) {
         oldColor.dispose();
      }
   }

   /**
    * Returns the global font. May be <code>null</code>.
    *
    * @return The font.
    */
   public Font getFont() {
      return font;
   }

   /**
    * Returns the global color. May be <code>null</code>.
    *
    * @return The color.
    */
   public Color getColor() {
      return color;
   }

   /**
    * Removes a table's control (or other control) from the list of managed
    * elements.
    *
    * @param control
    *           The control.
    */
   public void removeControl(final Control control) {
      controls.remove(control);
   }

   /**
    * Adds a table's control (or other control) to the list of managed
    * elements to update when changing fonts.
    *
    * @param control
    *           The control.
    */
   public void addControl(final Control control) {
      controls.add(control);

      control.setFont(getFont());
      control.setForeground(getColor());
   }

}
