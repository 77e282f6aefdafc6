/*
 * Renders every result cell with one of two shared components: an icon label for column 1 and a
 * wrapping, non-editable text area for the other columns. The chosen component is reconfigured on
 * each call. Colors come from the entry's log-level style and are mixed with the selection color
 * when the cell is selected, and some text columns get search-match highlights. For text columns
 * the area is sized to the column width and its preferred height is recorded per row and column.
 * When row-height syncing is on, the table row is set to the tallest recorded height. The same
 * text area is handed to ResultTableCellEditor through getTextArea.
 */
package com.lannevan.ui.table.editor;

import com.lannevan.core.api.result.LogLevel;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.events.LogLevelTypeImageRegistry;
import com.lannevan.ui.text.color.ColorMixer;
import com.lannevan.ui.common.color.ColorParser;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.shared.util.TextFormatter;
import com.lannevan.ui.functor.filter.BooleanOperation;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.search.filter.FilterSelection;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.data.model.TableRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultHighlighter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.jfree.experimental.swt.SWTUtils;

/**
 * Renders result cells with a wrapping JTextArea, and a JLabel for the log level column
 *
 */
public class ResultCellRenderer implements TableCellRenderer {

  public static final Logger LOG = Logger.getLogger(ResultCellRenderer.class);

  /** Border color of selected cells */
  private static final Color BORDER_COLOR = new Color(132, 159, 202);

  private final boolean syncRowHeights;

  private final GroupingFilterModel operation;
  private final ResultViewState realmFunctor;
  private final UserPreferencesController preferences;
  /**
   * Keyed by table row index and kept across calls, so a row's height reflects every column
   * rendered for it so far.
   */
  private final Map<Integer, RowHeightTracker> heightTrackers = new HashMap<>();
  private final JTextArea textArea = new JTextArea();
  private final JLabel iconLabel = new JLabel();
  private final LogLevelTypeImageRegistry imageRegistry;
  /**
   * Caches AWT conversions of SWT colors so highlighting does not convert the same color on every
   * render.
   */
  private final Map<org.eclipse.swt.graphics.Color, java.awt.Color> colorCache = new HashMap<>();

  public ResultCellRenderer(boolean syncRowHeights) {
    this(new GroupingFilterModel(BooleanOperation.AND), new ResultViewState(RealmUtil.getRealm()), syncRowHeights);
  }

  public ResultCellRenderer(GroupingFilterModel operation, ResultViewState realmFunctor, boolean syncRowHeights) {
    this.operation = operation;
    this.realmFunctor = realmFunctor;
    this.syncRowHeights = syncRowHeights;
    // The preferences service is looked up once here and used when formatting column 0.
    this.preferences = (UserPreferencesController) ApplicationRegistry.getService(UserPreferencesController.class);
    this.imageRegistry = LogLevelTypeImageRegistry.getInstance();

    textArea.setLineWrap(true);
    textArea.setEditable(false);
    textArea.setWrapStyleWord(true);
    textArea.setOpaque(true);

    iconLabel.setOpaque(true);
    iconLabel.setVerticalAlignment(SwingConstants.TOP);
  }

  public JTextArea getTextArea() {
    return textArea;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    // A null cell value yields no component.
    if (value == null) {
      return null;
    }
    // Only one instance of each component exists, so the returned component is valid only until
    // the next call.
    JComponent component = column == 1 ? iconLabel : textArea;

    component.setFont(table.getFont());
    // The value must be a TableRow; any other type fails this cast.
    final var entry = ((TableRow) value).getEntry();
    applyColors(component, table, entry, isSelected, hasFocus, table.isCellEditable(row, column)); // modifies internal component

    applyBorder(component, isSelected, hasFocus);

    // The icon column is not measured, so it never contributes to the recorded row heights.
    if (column == 1) {
      applySummary(entry.getLogLevel());
      return component;
    }

    renderColumn(entry, column);
    updateSize(table, row, column);

    return component;
  }

  private Component renderText(JTable table, Object value, int row, int column) {
    textArea.setText((String) value);
    updateSize(table, row, column);
    return textArea;
  }

  private Font loadFont() {
    final var display = Display.getDefault();
    final AtomicReference<Font> result = new AtomicReference<>();
    display.syncExec(() -> {
      result.set(SWTUtils.toAwtFont(
          display,
          com.lannevan.ui.functor.view.result.container.TableFontColorManager.getInstance().getFont().getFontData()[0],
          true));
    });
    return result.get();
  }

  private void applySummary(LogLevel summary) {
    String type = summary.getType();
    iconLabel.setIcon(type == null ? null : imageRegistry.getImage(type));
    iconLabel.setText(summary.getName());
  }

  private void renderColumn(SplitEntry entry, int column) {
    // Important: reset all highlights from previous text edits
    textArea.getHighlighter().removeAllHighlights();

    switch (column) {
      // Column 0 shows the formatted entry and column 2 its raw text, and only these two get
      // search highlights; unknown columns show empty text.
      case 0:
        textArea.setText(TextFormatter.format(preferences, entry));
        highlightMatches(0, textArea.getText().length());
        break;
      case 2:
        textArea.setText(entry.getText());
        highlightMatches(-1, 0);
        break;
      case 3:
        textArea.setText(entry.getSource().getName());
        break;
      case 4:
        textArea.setText(entry.getSource().getDescription());
        break;
      default:
        textArea.setText("");
    }
  }

  /** Highlights the matched ranges of the cell text with their background colors */
  private void highlightMatches(int defaultStart, int defaultLength) {
    FilterSelection functor = realmFunctor.getFilterSelection();

    // The highlighter computes matched ranges over the area's current text, so setText must happen
    // before this call.
    var matches = new com.lannevan.ui.functor.export.SearchHighlighter(operation, realmFunctor.getSettings())
        .getStyleRangesWithin(textArea.getText(), defaultStart, defaultLength);

    matches.stream().forEach(mt -> {
      // A failing highlight is logged at WARN and the remaining matches are still added.
      try {
        textArea.getHighlighter().addHighlight(mt.start, mt.start + mt.length,
            new DefaultHighlighter.DefaultHighlightPainter(convertColor(mt.background)));
      } catch (Exception e) {
        LOG.log(Level.WARN, e);
      }
    });
  }

  /** Converts an SWT color to an AWT color, caching the result */
  private java.awt.Color convertColor(org.eclipse.swt.graphics.Color swtColor) {
    java.awt.Color result = colorCache.get(swtColor);
    // On a miss the color is converted once and stored, so later lookups for an equal SWT color
    // reuse it.
    if (result == null) {
      result = SWTUtils.toAwtColor(swtColor);
      colorCache.put(swtColor, result);
    }
    return result;
  }

  /** Selected cells get a border, others an empty one */
  private void applyBorder(JComponent component, boolean isSelected, boolean hasFocus) {
    // An unfocused cell gets 1-pixel top and bottom padding and 2-pixel side padding; a selected
    // cell then has that replaced by a 1-pixel top and bottom line in BORDER_COLOR.
    if (hasFocus == false) {
      component.setBorder(new EmptyBorder(1, 2, 1, 2));// top, left, bottom, right
    }

    if (isSelected) {
      component.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, BORDER_COLOR));// top, left, bottom, right
    }
  }

  /** Convert color-string to JAVA color, mixed with the selection color when selected */
  private void applyColors(JComponent component, JTable table, SplitEntry splitEntry, boolean isSelected, boolean hasFocus,
      boolean isEditable) {
    final var colorValue = splitEntry.getLogLevel().getStyle().getBgColor();

    java.awt.Color rowColor = null;
    // A style without a background color falls back to the table background.
    if (colorValue == null) {
      rowColor = table.getBackground();
    } else {
      rowColor = new ColorParser(colorValue).toColor();
    }

    if (isSelected) {
      component.setForeground(table.getSelectionForeground());
      // Selection does not hide the level color, because the row color is mixed with the table's
      // selection background.
      component.setBackground(ColorMixer.mix(rowColor, table.getSelectionBackground()));
    } else {
      component.setBackground(rowColor);
      component.setForeground(table.getForeground());
    }
  }

  /** Sizes the text area to the column width and records the resulting row height */
  private void updateSize(JTable table, int row, int column) {
    int width = table.getColumnModel().getColumn(column).getWidth();
    // The 1000-pixel height only gives the area a size; with the width fixed to the column width,
    // the wrapped preferred height can then be read.
    textArea.setSize(new Dimension(width, 1000));

    recordRowHeight(row, column);

    if (syncRowHeights) {
      syncRowHeight(table, row);
    }
  }

  private void recordRowHeight(int row, int column) {
    RowHeightTracker tracker = heightTrackers.get(row);
    if (tracker == null) {
      tracker = new RowHeightTracker();
      heightTrackers.put(row, tracker);
    }
    // Recording replaces this column's earlier height for the row, so a shrinking cell can lower
    // the maximum.
    tracker.putHeight(column, textArea.getPreferredSize().height);
  }

  private void syncRowHeight(JTable table, int row) {
    // Example: if column 0 measured 16 and column 2 measured 48 for row 5, row 5 is set to 48; the
    // call is skipped when the height already matches.
    int targetHeight = heightTrackers.get(row).getMaxHeight();

    if (targetHeight != table.getRowHeight(row)) {
      table.setRowHeight(row, targetHeight);
    }
  }
}
