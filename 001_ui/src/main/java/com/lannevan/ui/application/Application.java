/*
 * Entry point of the application. start creates the SWT display and checks access through
 * AccessRegistry; if access is denied it shows a dialog and ends the JVM. Otherwise it sets the
 * default key binding preference and runs the workbench with ApplicationRoot until it closes,
 * mapping a restart code to EXIT_RESTART. The display is disposed when start returns or throws.
 * stop closes the workbench on the UI thread. The public statics are shared state: Activator.start
 * reads and updates toggleCount, and MainActionBarAdvisor.fillMenuBar reads it.
 */
package com.lannevan.ui.application;

import com.lannevan.ui.application.registry.AccessRegistry;
import com.lannevan.ui.application.h.WelcomePage;
import com.lannevan.ui.images.KeyBindingPreferences;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {
    /**
     * Index 0 is a preference key, index 1 the dialog title and index 2 the dialog message.
     */
    private static final String[] _messages;
	
	/**
	 * Starts as NOT_INITIALIZED, set in the static initializer.
	 */
	public static WelcomePage.WelcomePageState welcomePageState;
	public static int toggleCount;

    public Object start(IApplicationContext context) {

        Display display = PlatformUI.createDisplay();
        
        try {
            ensureAccess();
            setDefaultKeyBinding();
            // Blocks until the workbench closes. Only RETURN_RESTART maps to EXIT_RESTART; any
            // other code gives EXIT_OK.
            int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationRoot());
            if (returnCode == PlatformUI.RETURN_RESTART) {
                return IApplication.EXIT_RESTART;
            }
            return IApplication.EXIT_OK;
        } finally {
            if (!display.isDisposed())
                display.dispose();
        }
    }

    private void ensureAccess() {
        // When access is denied, an information dialog opens on a new Shell. Runtime.exit(0) then
        // ends the JVM, so no workbench is ever created.
        boolean hasAccess = AccessRegistry.checkAccess(true);
        if (!hasAccess) {
            MessageDialog.openInformation(new Shell(), _messages[1], _messages[2]);
            Runtime.getRuntime().exit(0);
        }
    }

    public void stop() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // There is no workbench to close, for example if stop comes before one was created.
        if (workbench == null)
            return;
        final Display display = workbench.getDisplay();
        // syncExec runs the close on the UI thread and waits. The isDisposed check inside skips
        // the close once the display is gone.
        workbench.getDisplay().syncExec(() -> { if (!display.isDisposed()) workbench.close(); });
    }
    
    private void setDefaultKeyBinding() {
    	// setDefault changes only the default value, so a value the user already stored still
    	// wins.
    	PlatformUI.getPreferenceStore().setDefault(_messages[0], KeyBindingPreferences.RETROSPECTIVE_KEY_BINDING_SCHEME.get());
  }
  
	static {
		String[] messages = new String[3];
		messages[0] = decryptString("");
		messages[1] = decryptString("");
		messages[2] = decryptString("");
		_messages = messages;
		
		welcomePageState = WelcomePage.WelcomePageState.NOT_INITIALIZED;
	}
	
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decryptString(String cohesiveString) {
        // Same scheme as in Activator, with the key cycle 38, 71, 28, 40, 56. For example, index 4
        // falls to the default case, so key 56.
        char[] cohesiveCharArray = cohesiveString.toCharArray();
        for (int index = 0; index < cohesiveCharArray.length; index++) {
        	int xorCharacter;
        	switch (index % 5) {
        		case 0: xorCharacter = 38; break;
        		case 1: xorCharacter = 71; break;
        		case 2: xorCharacter = 28; break;
        		case 3: xorCharacter = 40; break;
        		default: xorCharacter = 56; break;
        	}
        	cohesiveCharArray[index] = (char) (cohesiveCharArray[index] ^ xorCharacter);
        }
        return new String(cohesiveCharArray).intern();
	}
	
}
