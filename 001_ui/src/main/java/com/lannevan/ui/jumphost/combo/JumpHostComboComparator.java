/*
 * Orders the jump host combo entries so that the shared none host sorts ahead of any real host,
 * and hands every other pair to DataSourceComparator.
 */
package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.comparators.DataSourceComparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class JumpHostComboComparator extends ViewerComparator
{
   private final DataSourceComparator hostComparator = new DataSourceComparator();

   @Override
   public int compare(Viewer viewer, Object e1, Object e2)
   {
      DataSource host1 = (DataSource) e1;
      DataSource host2 = (DataSource) e2;
      // The none host is tested before the delegate is asked, so DataSourceComparator never has to
      // handle it.
      if (((Object) host1).equals(JumpHostCombo.noneHost))
      {
         return -1;
      }
      else if (((Object) host2).equals(JumpHostCombo.noneHost))
      {
         return 1;
      }
      else
      {
         return hostComparator.compare(host1, host2);
      }
   }
}
