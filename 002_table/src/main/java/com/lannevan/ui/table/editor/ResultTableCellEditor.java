/*
 * Cell editor that edits with the renderer's own shared text area, so the editor shows exactly
 * what the renderer draws, always in its selected and focused style. Key and mouse listeners on
 * that area pass navigation keys, and right clicks made without a text selection, on to the
 * containing table. A right click over selected text opens a context menu that subclasses supply,
 * run on the SWT display thread.
 */
package com.lannevan.ui.table.editor;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.eclipse.swt.widgets.Display;

/** Cell editor that shows the renderer's JTextArea and passes navigation events on to the table */
public abstract class ResultTableCellEditor extends AbstractCellEditor implements TableCellEditor {

  private static final long serialVersionUID = 1L;
  private final ResultCellRenderer renderer;
  private final JTextArea textArea;

  public ResultTableCellEditor() {
    this(new ResultCellRenderer(false));
  }

  public ResultTableCellEditor(ResultCellRenderer renderer) {
    this.renderer = renderer;
    textArea = renderer.getTextArea();

    textArea.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        handleKey(e);
      }
    });

    textArea.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        handleMouse(e);
      }
    });
  }

  public JTextArea getTextArea() {
    return textArea;
  }

  /**
   * Enter and the arrow keys are passed on to the table; DEL, ctrl+a and ctrl+c are passed on too, as long as no
   * text is selected.
   */
  private void handleKey(KeyEvent e) {
    int keyCode = e.getKeyCode();
    if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_LEFT
        || keyCode == KeyEvent.VK_RIGHT) {
      forwardToParent(e);
    }
    // With text selected, DEL, Ctrl+A and Ctrl+C are left to the text area so they act on the
    // selection.
    if (textArea.getSelectedText() == null // allow built-in behavior
        && (keyCode == KeyEvent.VK_DELETE
            || ((e.isControlDown()) && (keyCode == KeyEvent.VK_A || keyCode == KeyEvent.VK_C)))) {
      forwardToParent(e);
    }
  }

  private void handleMouse(MouseEvent e) {
    if (SwingUtilities.isRightMouseButton(e)) {
      if (textArea.getSelectedText() == null) {
        // let the table handle it
        forwardToParent(e);
        return;
      }
      // syncExec blocks the Swing thread until the SWT thread has run the menu code.
      Display.getDefault().syncExec(this::showContextMenu);
    }
  }

  public abstract void showContextMenu();

  private void forwardToParent(AWTEvent e) {
    // While a cell is being edited, JTable holds the editor component as a child, so its parent is
    // the table.
    textArea.getParent().dispatchEvent(e);
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Passing true for selected and focused gives the editor the selected colors and border.
    return renderer.getTableCellRendererComponent(table, value, true, true, row, column);
  }

  @Override
  public Object getCellEditorValue() {
    return "";
  }
}
