/*
 * Builds a sudo checkbox, its label and a hint in a three-column container. The section exposes
 * them as one control list, so a controller can show or hide them together. createControls must be
 * called before getCheckbox or getControls; until then those return or contain null.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.shell.connection.ControlProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class SudoCheckboxSection implements ControlProvider
{
  private final HintLayoutBuilder layoutHelper;
  private Label label;
  /**
   * Index 0 is the label text and index 1 the hint text, as used below.
   */
  private static final String[] strings = { decode(""), decode("") };
  
  public SudoCheckboxSection()
  {
    layoutHelper = new HintLayoutBuilder(new DefaultHintSource(new StyledTextBuilder(strings[1])));
  }
  
  private Button checkbox;
  
  public Button createControls(Composite parent)
  {
    // The three columns hold, in creation order, the checkbox, the label and the hint.
    Composite cont = layoutHelper.createContainerWithColumns(parent, 3);
    
    // 32 is SWT.CHECK
    checkbox = new Button(cont, 32);

    label = new Label(cont, 0);
    label.setText(strings[0]);

    layoutHelper.addHint(cont);
    
    return getCheckbox();
  }
  
  public Button getCheckbox()
  {
    return checkbox;
  }
  
  @Override
  public List<Control> getControls()
  {
    // Container first, then label and checkbox, so callers toggling visibility reach every control
    // of the section.
    List<Control> controls = new ArrayList<Control>();
    controls.add(layoutHelper.getContainer());
    controls.add(label);
    controls.add(checkbox);
    return controls;
  }
  
  // Strings are stored XOR-masked with a five-character repeating key.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 74;
          break;
        case 1:
          mask = 95;
          break;
        case 2:
          mask = 116;
          break;
        case 3:
          mask = 57;
          break;
        default:
          mask = 107;
          break;
      }
      chars[index] = (char)(chars[index] ^ mask);
      index++;
    }
    return new String(chars).intern();
  }
}
