package com.lannevan.ui.n.b;

import com.lannevan.ui.comparators.NaturalOrderComparator;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.images.SessionViewSettings;
import com.lannevan.ui.debug.AbstractItemModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class DesktopMenuContributionItem extends CompoundContributionItem {

   private static final String[] MENU_TEXTS = {
           decode("", 106, 11, 9, 120, 80),
           decode("", 106, 11, 9, 120, 80),
           decode("", 106, 11, 9, 120, 80)
   };

   private static final String FILE_SUFFIX = decode("", 88, 74, 61, 104, 53);

   // XOR-decodes an obfuscated string literal with a repeating five-value key
   private static String decode(String encoded, int k0, int k1, int k2, int k3, int k4) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = k0;
               break;
            case 1:
               key = k1;
               break;
            case 2:
               key = k2;
               break;
            case 3:
               key = k3;
               break;
            default:
               key = k4;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   @Override
   protected IContributionItem[] getContributionItems() {
      List<IContributionItem> dynamicList = new ArrayList<>();
      List<String> sessionFileNames = this.listSessionNames();
      for (String sessionName : sessionFileNames) {
         Map<String, String> params = new HashMap<>();
         params.put(MENU_TEXTS[1], sessionName);
         CommandContributionItemParameter p = new CommandContributionItemParameter(
                           PlatformUI.getWorkbench().getActiveWorkbenchWindow(), MENU_TEXTS[0],
                           MENU_TEXTS[2],
                           0);
         p.label = sessionName;
         p.parameters = params;
         p.icon = ImageDescriptor.createFromImage(ImageConstants.SESSION_ICON);
         CommandContributionItem item = new CommandContributionItem(p);
         dynamicList.add(item);
      }
      if (dynamicList.isEmpty()) {
         dynamicList.add(new NoViewContribution());
      }
      IContributionItem[] contributions = new IContributionItem[dynamicList.size()];
      dynamicList.toArray(contributions);
      if(AbstractItemModel.equalityToggle)
         MenuItemStateProvider.stateFlag=!MenuItemStateProvider.stateFlag;
      return contributions;
   }

   private List<String> listSessionNames() {
      List<String> sessionNamesList = new ArrayList<>();
      String desktopFolderPath = AppPaths.INSTANCE.pathToDesktopFolder();
      File sessionFilesPath = new File(desktopFolderPath);
      FilenameFilter select = new FilenameFilter() {

         @Override
         public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(FILE_SUFFIX);
         }

      };
      if (sessionFilesPath.exists() && sessionFilesPath.listFiles(select).length > 0) {
         for (File entry : sessionFilesPath.listFiles(select)) {
            String fileName = entry.getName().substring(0,entry.getName().lastIndexOf(""));
            if (!fileName.equals(SessionViewSettings.LAST_SESSION_VIEW_NAME.get())){
               sessionNamesList.add(fileName);
            }
         }
      }
      Collections.sort(sessionNamesList, new NaturalOrderComparator());
      return sessionNamesList;
   }

   private static class NoViewContribution extends ContributionItem {

      private static final String emptyLabel = decode("", 42, 98, 66, 13, 71);

      @Override
      public void fill(Menu menu, int index) {

         MenuItem empty = new MenuItem(menu, SWT.NONE, index);
         empty.setText(emptyLabel);
         empty.setImage(ImageConstants.SESSION_ICON);
         empty.setEnabled(false);
      }

   }
}
