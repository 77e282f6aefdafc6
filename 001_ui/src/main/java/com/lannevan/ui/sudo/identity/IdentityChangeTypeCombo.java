/*
 * Builds a read-only SWT combo that lists the IdentityChangeMode constants through a JFace
 * ComboViewer. create must run first, because it sets the viewer field that the other methods use.
 * Before that, getViewer returns null and getCombo and getControls throw NullPointerException.
 */
package com.lannevan.ui.sudo.identity;

import com.lannevan.ui.shell.connection.ControlProvider;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Read-only combo to choose how the commands switch to another user ({@link IdentityChangeMode}).
 */
public final class IdentityChangeTypeCombo implements ControlProvider
{
  private ComboViewer viewer;

  public Combo create(Composite parent)
  {
    viewer = new ComboViewer(parent, SWT.READ_ONLY);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    viewer.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        // Every element comes from the input array, so it is an IdentityChangeMode, and the combo
        // shows its label.
        return ((IdentityChangeMode)element).getLabel();
      }
    });
    // The input is the enum's values array, so the choices appear in declaration order.
    viewer.setInput(IdentityChangeMode.values());
    return viewer.getCombo();
  }

  public ComboViewer getViewer()
  {
    return viewer;
  }

  public Combo getCombo()
  {
    return viewer.getCombo();
  }

  @Override
  public List<Control> getControls()
  {
    return Collections.singletonList(getCombo());
  }
}
