/*
 * Picks an icon for each non-directory table row from its file type and adds status overlays to
 * it. getIcon first tries an OS-specific resource path built by buildIconPath, then a generic
 * per-type path, then the shared default image, and passes every image it returns through
 * applyStatusOverlays. Images loaded from resources and composed overlay images are kept in two
 * instance maps, so each is created once per key. Both maps are disposed when the composite given
 * to the constructor is disposed, while images taken from ImageConstants are used as they are and
 * never disposed here.
 */
package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.images.ImageConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Provide icons for file types.
 * 
 * Icons are looked up as class resources, cached and disposed together with the owning composite.
 */
class FileIconProvider {

    private static final String iconRoot = decode("");

    /**
     * Resource path to the image loaded from it; it holds only images this provider created.
     */
    private final Map<String, Image> imageCache = new HashMap<>();

    /**
     * Composed base-plus-overlay images, keyed by the overlay icon that describes them, so a
     * repeat request with an equal key returns the image already built.
     */
    private final Map<DecorationOverlayIcon, Image> overlayCache = new HashMap<>();

    /**
     * Path fragments used by index: 3 and 4 wrap the OS-specific path, with 2, 5 and 6 as the
     * Windows, Mac and Linux subdirectory. 1 and 0 wrap the generic fallback path.
     */
    private static final String[] iconPaths = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    FileIconProvider(Composite composite) {
        // Images from both caches live as long as the composite, so callers must not keep using
        // returned icons after it is disposed.
        composite.addDisposeListener(e -> disposeImages());
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the character's position modulo 5, so the same five keys repeat
            // along the string, and masking twice gives back the input.
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns null for directories, so callers must handle a missing icon.
     */
    Image getIcon(FileSystemPath fsPath) {
        if (fsPath.isDirectory()) {
            return null;
        }

        String iconPath = null;
        String extension = fsPath.getType();
        // A null or empty type skips the resource lookup and goes straight to the default image.
        if (!StringUtils.isEmpty(extension)) {
            // Drops the first character of the type, so a type of ".txt" gives "txt" here.
            extension = extension.substring(1);
            iconPath = buildIconPath(extension);
            // If no OS-specific resource exists, the generic path iconPaths[1] + extension +
            // iconPaths[0] is tried instead.
            if (getClass().getResource(iconPath) == null) {
                iconPath = new StringBuilder(iconPaths[1]).append(extension).append((iconPaths[0])).toString();
            }

            Image icon = null;
            // If neither path names an existing resource, control falls through to the default
            // image below.
            if (getClass().getResource(iconPath) != null) {
                // Assignment inside the condition: a cached image is reused, and otherwise one is
                // created from the resource.
                if ((icon = imageCache.get(iconPath)) == null) {
                    icon = ImageDescriptor.createFromFile(ImageConstants.class, iconPath).createImage();
                }
                if (icon != null) {
                    imageCache.put(iconPath, icon);
                    return applyStatusOverlays(icon, fsPath);
                }
            }
        }

        // Fallback image
        return applyStatusOverlays(ImageConstants.DEFAULT_FILE, fsPath);
    }

    /**
     * Builds iconPaths[3] + OS subdirectory + extension + iconPaths[4]. On Linux with "txt" this
     * is iconPaths[3] + iconPaths[6] + "txt" + iconPaths[4]. On any other OS it returns null.
     */
    private String buildIconPath(String extension) {
        String subdirectory = null;
        if (SystemUtils.IS_OS_WINDOWS) {
            subdirectory = iconPaths[2];
        } else if (SystemUtils.IS_OS_MAC) {
            subdirectory = iconPaths[5];
        } else if (SystemUtils.IS_OS_LINUX) {
            subdirectory = iconPaths[6];
        } else {
            return null;
        }

        return new StringBuilder(iconPaths[3]).append(subdirectory).append((extension)).append((iconPaths[4])).toString();
    }

    /**
     * Applies status overlays to image.
     */
    Image applyStatusOverlays(Image image, DataPath path) {
        // A device replaces the base image entirely. Socket and symlink are checked only for
        // non-devices, and at most one of the two is applied because the branches exclude each
        // other.
        if (path.isDevice()) {
            image = ImageConstants.DEVICE;
        } else if (path.isSocket()) {
            image = addOverlay(image, ImageConstants.SOCKET_OVERLAY, IDecoration.BOTTOM_LEFT);
        } else if (path.isSymlink()) {
            image = addOverlay(image, ImageConstants.SYMLINK_OVERLAY, IDecoration.BOTTOM_LEFT);
        }

        /*
         * Unreadable entries get an additional overlay
         */
        if (!path.isReadable()) {
            // The unreadable mark goes in the other corner and stacks on whatever the earlier
            // branch produced. An unreadable symlink therefore gets two overlays and two cache
            // entries.
            image = addOverlay(image, ImageConstants.UNREADABLE_OVERLAY, IDecoration.BOTTOM_RIGHT);
        }

        return image;
    }

    private Image addOverlay(Image image, Image overlay, int quadrant) {
        // The overlay image is wrapped as a descriptor so that it can be composed with the base
        // image into one decoration icon.
        DecorationOverlayIcon decorationOverlayIcon = new DecorationOverlayIcon(image, ImageDescriptor.createFromImage(overlay), quadrant);
        return overlayCache.computeIfAbsent(decorationOverlayIcon, DecorationOverlayIcon::createImage);
    }

    /**
     * Only images created by this provider are disposed; shared ImageConstants images stay alive.
     */
    private void disposeImages() {
        imageCache.values().forEach(Image::dispose);
        overlayCache.values().forEach(Image::dispose);
    }

}
