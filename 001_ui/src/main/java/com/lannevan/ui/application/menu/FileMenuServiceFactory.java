/*
 * Service factory that answers requests for FileMenuRegistry with the shared
 * FileMenuService.INSTANCE and returns null for any other service interface.
 */
package com.lannevan.ui.application.menu;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class FileMenuServiceFactory extends AbstractServiceFactory {
   public static int flag;

   public Object create(Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
      return serviceInterface == FileMenuRegistry.class?FileMenuService.INSTANCE:null;
   }
}
