package com.lannevan.ui.images;

import com.lannevan.ui.events.BaseComponent;

import java.lang.reflect.Field;

import org.eclipse.swt.graphics.Image;

/**
 * Disposes SWT images.
 *
 */
public class ImageDisposer extends BaseComponent {

    private static final String messageFormat = "".intern();

    @Override
    protected void initialize() {
        disposeImages();
    }

    /**
     * Finds {@link Image} items using {@link Field} reflection and disposes them.
     */
    private void disposeImages() {
        int count = 0;
        for (final Field field : ImageConstants.class.getFields()) {
            if (isImageField(field) && disposeImage(field)) {
                count++;
            }
        }
        checkDisposedCount(count);
    }

    private boolean isImageField(final Field field) {
        return (field != null) && (field.getType() == Image.class);
    }

    /**
     * Attempts to dispose the given field.  If no exception is thrown, it is determined that the field is disposed.
     * @param field the field
     */
    private boolean disposeImage(final Field field) {
        boolean disposed = false;
        try {
            final Image image = (Image) field.get(null);
            if (!image.isDisposed()) {
                image.dispose();
            }
            disposed = true;
        } catch (IllegalArgumentException | IllegalAccessException e) {
            // ignore
        }
        return disposed;
    }

    /**
     * Checks that the number of disposed images matches the internal counter in {@link ImageConstants}.
     * If not, reports an {@link IllegalStateException}.
     */
    private void checkDisposedCount(int count) {
        if (ImageConstants.imageCount.get() != count) {
            final String msg = String.format(ImageDisposer.messageFormat, ImageConstants.imageCount.get(), count);
            com.lannevan.core.api.errors.ErrorReporter.report(new IllegalStateException(msg));
        }
    }
}
