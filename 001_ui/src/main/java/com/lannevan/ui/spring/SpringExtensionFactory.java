/*
 * Plugs Spring-managed beans into the Eclipse extension registry. When the registry calls
 * setInitializationData, the code works out a bean id, fetches that bean through UIBeanExporter
 * and passes the same initialization data on to the bean when it accepts it. create then hands
 * back that bean, so it returns null until setInitializationData has run. The lookup strings come
 * from a small table that is decoded once in the static initializer.
 */
package com.lannevan.ui.spring;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IExtension;

/*
 * A SpringExtensionFactory is an IExecutableExtensionFactory
 * implementation to enable the retrieval of beans managed by a Spring container.
 */
public class SpringExtensionFactory implements IExecutableExtensionFactory, IExecutableExtension {

    /**
     * Holds the bean found by the most recent setInitializationData call, and every later create
     * call returns that same object.
     */
    private Object delegate;

    @Override
    public Object create() throws CoreException {
        return delegate;
    }

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        int flag = UIBeanConfig.flag;
        String beanId = resolveId(data, config);
        try {
            delegate = UIBeanExporter.getBean(beanId);
            // Forwarding the data gives the bean the same extension configuration it would have
            // received if the registry had created it directly.
            if (delegate instanceof IExecutableExtension) {
                ((IExecutableExtension) delegate).setInitializationData(config, propertyName, data);
            }
        } catch (CoreException ce) {
            throw ce;
        }
        if (flag != 0) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }

    /**
     * Checks sources in order and returns the first that yields an id: non-empty data (for
     * example, data "searchView" gives "searchView"), then a configuration attribute, then the
     * simple identifier of a parent IExtension. If none applies, it throws an unchecked
     * RuntimeException.
     */
    private String resolveId(Object data, IConfigurationElement config) {
        if (data != null && data.toString().length() > 0) {
            return data.toString();
        }
        if (config.getAttribute(strings[0]) != null) {
            return config.getAttribute(strings[2]);
        }
        if ((config.getParent() != null) && (config.getParent() instanceof IExtension)) {
            return ((IExtension) config.getParent()).getSimpleIdentifier();
        }
        throw new RuntimeException(strings[1]);
    }

	// String table, decoded once when the class is loaded
	private static final String[] strings;

	    static {
	        strings = new String[3];
	        strings[0] = decode("");
	        strings[1] = decode("");
	        strings[2] = decode("");
	    }

	    /**
	     * Reverses the table encoding by XORing each character with a key picked by its position
	     * modulo 5, so the key sequence repeats every five characters.
	     */
	    private static String decode(String encoded) {
	        char[] chars = encoded.toCharArray();
	        for (int i = 0; i < chars.length; i++) {
	            int key;
	            switch (i % 5) {
	            case 0:
	                key = 91;
	                break;
	            case 1:
	                key = 74;
	                break;
	            case 2:
	                key = 4;
	                break;
	            case 3:
	                key = 39;
	                break;
	            default:
	                key = 32;
	            }
	            chars[i] = (char) (chars[i] ^ key);
	        }
	        return new String(chars).intern();
	    }
}
