/*
 * Feeds the combo from an observable host list, with the shared none host supplied through
 * createRoot as the extra entry.
 */
package com.lannevan.ui.jumphost.combo;

import com.lannevan.ui.shell.connection.PrependingContentProvider;

import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;

class JumpHostComboContentProvider extends PrependingContentProvider
{
   protected JumpHostComboContentProvider()
   {
      super(new ObservableListContentProvider());
   }

   @Override
   protected Object createRoot()
   {
      return JumpHostCombo.noneHost;
   }
}
