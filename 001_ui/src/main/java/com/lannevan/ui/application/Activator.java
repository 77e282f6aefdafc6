/*
 * Controls the plug-in life cycle. start restores the home parent folder preference and, when a
 * folder is found, runs the JVM layout initializer. It then opens a ServiceTracker for
 * ResultService with a ResultServiceCustomizer, builds a Spring context from UIBeanConfig, calls
 * the superclass start, and only then publishes the shared instance. stop clears the instance,
 * resets the customizer, stops the superclass, and closes the tracker and the context.
 */
package com.lannevan.ui.application;

import com.google.common.base.Optional;
import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.ui.application.jvm.HomeParentFacade;
import com.lannevan.ui.application.jvm.JvmLayoutInitializer;
import com.lannevan.ui.functor.view.result.container.ResultService;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.spring.UIBeanConfig;
import com.lannevan.ui.debug.AbstractItemModel;

import java.nio.file.Path;

import org.apache.log4j.Logger;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.context.ApplicationContext;

/**
 * This class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	/**
	 * Log texts filled in the static initializer: index 0 is logged by stop, index 1 by start.
	 */
	private static final String[] _messages;

    private static final Logger logger;
    
	// The plug-in ID
	public static final String PLUGIN_ID;

	// The shared instance
	private static Activator instance;

	/**
	 * Opened in start and closed in stop.
	 */
	private ServiceTracker resultServiceTracker;

	/**
	 * Kept so that stop can hand the same context to BeanContextCreator.close.
	 */
	private ApplicationContext applicationContext;

	/**
	 * The constructor
	 */
	public Activator() {
		super();
	}

	/**
	 * @see AbstractUIPlugin#start(BundleContext context)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		int counter = Application.toggleCount;
		// Runs first in start, before the tracker or the Spring context exist.
		restoreHomeParentFolder();
		logger.debug(_messages[1]);
		
		// Resets the customizer's state for this bundle context before a new customizer is built;
		// stop makes the same call.
		ResultServiceCustomizer.reset(context);
		ResultServiceCustomizer resultServiceCustomizer = new ResultServiceCustomizer(context);
		try {
			resultServiceTracker = new ServiceTracker(context,
					ResultService.class.getName(), resultServiceCustomizer);
			resultServiceTracker.open();
			applicationContext = BeanContextCreator.create(UIBeanConfig.class);

			super.start(context);

			// Assigned only after super.start returns, so getInstance yields null until startup
			// finishes.
			instance = this;
			if (AbstractItemModel.equalityToggle) {
				counter++;
				Application.toggleCount = counter;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void restoreHomeParentFolder() {
		HomeParentFacade homePF = HomeParentFacade.getInstance();
		// When the Optional is absent, neither the preference nor the layout is touched.
		Optional<Path> optionalPath = homePF.findHomeParentFolder();
		if (optionalPath.isPresent()) {
			setHomeParentFolder(optionalPath.get());
			initializeLayout();
		}

	}

	private void setHomeParentFolder(Path path) {
		// Stores the path as a string in the home parent folder preference.
		PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(path.toString());
	}

	private void initializeLayout() {
		new JvmLayoutInitializer().run();
	}

	/**
	 * @see AbstractUIPlugin#stop(BundleContext context)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		logger.debug(_messages[0]);

		// Cleared first, so getInstance returns null for the whole of shutdown.
		instance = null;
		ResultServiceCustomizer.reset(context);
		super.stop(context);
		resultServiceTracker.close();
		BeanContextCreator.close(applicationContext);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getInstance() {
		return instance;
	}

	static {
		PLUGIN_ID = decryptString("");
		
		String[] messages = new String[2];
		messages[0] = decryptString("");
		messages[1] = decryptString("");
		_messages = messages;
		
		logger = Logger.getLogger(Activator.class);
	}
	
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decryptString(String cohesiveString) {
	    // Each char is XORed with a key picked by its index mod 5 from the cycle 122, 70, 78, 122,
	    // 20. For example, index 6 gives 6 % 5 = 1, so key 70. The result is interned, so equal
	    // texts share one instance.
	    char[] cohesiveCharArray = cohesiveString.toCharArray();
	    for (int i = 0; i < cohesiveCharArray.length; i++) {
	    	int key;
	    	switch (i % 5) {
	    		case 0: key = 122; break;
	    		case 1: key = 70; break;
	    		case 2: key = 78; break;
	    		case 3: key = 122; break;
	    		default: key = 20; break;
	    	}
	    	cohesiveCharArray[i] = (char) (cohesiveCharArray[i] ^ key);
	    }
	    return new String(cohesiveCharArray).intern();
	}
	
}
