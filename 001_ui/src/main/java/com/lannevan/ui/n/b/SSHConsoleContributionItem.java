package com.lannevan.ui.n.b;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.actions.requests.ActionRequest;
import com.lannevan.ui.datasource.tree.DataSourceCluster;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.DataSourceTree;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;

import java.util.LinkedList;
import java.util.Optional;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.actions.CompoundContributionItem;

public class SSHConsoleContributionItem extends CompoundContributionItem {

   private static final String[] SSH_MENU_TEXTS = {
           decode(""),
           decode("")
   };

   // XOR-decodes an obfuscated string literal with a repeating five-value key
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 120;
               break;
            case 1:
               key = 115;
               break;
            case 2:
               key = 125;
               break;
            case 3:
               key = 82;
               break;
            default:
               key = 61;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   @Override
   protected IContributionItem[] getContributionItems() {
      return null;
   }

   @Override
   public void fill(final Menu menu, final int index) {
      DataSourceRegistry registry = new DataSourceRegistry(Optional.empty());
      if (registry.getDataSources().isEmpty()) {
         addNoSourcesItem(menu);
         return;
      }
      for (Object obj : DataSourceTree.getInstance().getItems()) {
         if (obj instanceof DataSourceCluster) {
            DataSourceCluster cluster = (DataSourceCluster) obj;
            if (cluster.isEmpty())
               continue;
            addGroupItem(menu, cluster);
         } else {
            addSourceItem(menu, (ShellDataSource) obj);
         }
      }
   }

   private void addNoSourcesItem(Menu menu) {
      MenuItem item = new MenuItem(menu, SWT.PUSH);
      item.setText(SSH_MENU_TEXTS[0]);
      item.setImage(ImageConstants.SSH_CONSOLE_ICON);
      item.setEnabled(false);
   }

   private void addGroupItem(Menu menu, DataSourceCluster cluster) {
      MenuItem clusterItem = new MenuItem(menu, SWT.CASCADE);
      clusterItem.setText(cluster.getClusterName());
      clusterItem.setImage(ImageConstants.CLUSTER_ICON);
      Menu clusterMenu = new Menu(clusterItem);
      clusterItem.setMenu(clusterMenu);
      cluster.getSources().forEach(source -> addSourceItem(clusterMenu, source));
      if (cluster.getSources().size() > 1) {
         addAllSourcesItem(clusterMenu, cluster.getSources());
      }
   }

   private void addSourceItem(Menu menu, final ShellDataSource source) {
      MenuItem item = new MenuItem(menu, SWT.PUSH);
      item.setText(source.getDescription());
      Image statusImage = UIUtils.getStatusImage(source);
      if (statusImage != null) {
         item.setImage(statusImage);
      }
      item.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            EventBus.post(new ActionRequest(source, ActionType.OPEN_SSH_CONSOLE));
         }
      });
   }

   private void addAllSourcesItem(Menu menu, LinkedList<ShellDataSource> sources) {
      MenuItem allItem = new MenuItem(menu, SWT.PUSH);
      allItem.setText(SSH_MENU_TEXTS[1]);
      allItem.setImage(ImageConstants.SSH_CONSOLE_ICON);
      allItem.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            EventBus.post(new ActionRequest(sources, ActionType.OPEN_SSH_CONSOLE));
         }
      });
   }
}
