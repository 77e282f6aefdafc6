package com.lannevan.ui.events;

import com.lannevan.ui.images.ImageConstants;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Icons of the log-level types. A type names its icon by a key: the name of an image resource beside
 * {@link ImageConstants} (with or without ".png"); unknown keys get the generic log-level icon.
 */
public final class LogLevelTypeImageRegistry {

    private static final LogLevelTypeImageRegistry INSTANCE = new LogLevelTypeImageRegistry();
    private static final String FALLBACK = "log_level_icon.png";

    private ImageRegistry images;
    private final Map<String, Icon> icons = new ConcurrentHashMap<>();

    private LogLevelTypeImageRegistry() {
    }

    public static LogLevelTypeImageRegistry getInstance() {
        return INSTANCE;
    }

    /** @return the SWT icon of the key (owned by this registry), or {@code null} for no key */
    public synchronized Image get(String key) {
        if (key == null) {
            return null;
        }
        if (images == null) {
            images = new ImageRegistry();
        }
        if (images.getDescriptor(key) == null) {
            images.put(key, ImageDescriptor.createFromURL(resource(key)));
        }
        return images.get(key);
    }

    /** @return the Swing icon of the key, or {@code null} for no key */
    public Icon getImage(String key) {
        return key == null ? null : icons.computeIfAbsent(key, k -> new ImageIcon(resource(k)));
    }

    private static URL resource(String key) {
        URL url = ImageConstants.class.getResource(key.endsWith(".png") ? key : key + ".png");
        return url != null ? url : ImageConstants.class.getResource(FALLBACK);
    }
}
