/*
 * Keeps the Spring application context in a static field once Spring calls setApplicationContext
 * on this component, so code outside Spring can fetch beans by type through static lookups. get,
 * getService and getBean all go through the same context lookup. Every lookup needs the context to
 * have been set first.
 */
package com.lannevan.ui.application.registry;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRegistry implements ApplicationContextAware {

    /**
     * Decoded once at class load, then logged at debug level each time a context arrives.
     */
    private static final String startupMessage = decode("");

    private static final Logger LOG = Logger.getLogger(ApplicationRegistry.class);
    private static ApplicationContext context;

    public static int counter = 0;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        LOG.debug(startupMessage);
        // The field is static, so a later call replaces the context for every caller.
        context = applicationContext;
    }

    // Reverses the XOR encoding of the startup message.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // resulting string is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public static ApplicationContext getApplicationContext() {
        return context;
    }

    public static <T> T getBean(Class<T> type) {
        // Until setApplicationContext has run, context is null and this throws
        // NullPointerException.
        return context.getBean(type);
    }

    public static <T> T get(Class<T> type) {
        return getBean(type);
    }

    public static <T> T getService(Class<T> type) {
        return getBean(type);
    }
}
