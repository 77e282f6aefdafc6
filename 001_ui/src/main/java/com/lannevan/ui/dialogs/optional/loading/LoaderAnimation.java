/*
 * Plays a looping loading animation on an SWT canvas, using frames decoded once from an image file
 * in the plug-in bundle and shared by every instance. The constructor loads the frames, may size
 * the canvas to them, hooks a paint listener and starts a daemon timer. Each tick advances
 * frameIndex on the timer thread and queues refresh onto the UI thread, which repaints the current
 * frame. The message table used for the resource path and log texts is filled by the static
 * initializer before any instance exists.
 */
package com.lannevan.ui.dialogs.optional.loading;

import com.lannevan.ui.application.Activator;
import com.lannevan.ui.debug.AbstractItemModel;

import java.net.URL;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * A SWT Canvas widget that displays animated image frames as a loading animation.
 * The animation cycles through frames loaded from an image file in the plug-in bundle
 * and is automatically refreshed at regular intervals.
 * This widget can optionally apply a size hint based on the loaded image dimensions.
 */
public class LoaderAnimation extends Canvas {

    private static final Logger logger = Logger.getLogger(LoaderAnimation.class);
    /**
     * Timer owned by this widget; it is cancelled from the tick task or from refresh once the
     * display or the widget is disposed.
     */
    final Timer timer;
    /**
     * Advanced on the timer thread and read by the paint listener on the UI thread.
     */
    int frameIndex;
    /**
     * Shared by every instance and loaded at most once; volatile so that the double-checked null
     * test in loadFrames sees the fully assigned array.
     */
    static volatile Image[] frames;

    /**
     * Uses double-checked locking on the class, so concurrent first callers create the images only
     * once and every later call returns the same array.
     */
    static public Image[] loadFrames() {

        int guard = guardCount;
        if (frames == null) {
            synchronized (LoaderAnimation.class) {
                if (frames == null) {
                    try {
                        Bundle bundle = Activator.getInstance().getBundle();
                        // Resolves the bundle entry named by messages[0] to a file URL, because
                        // ImageLoader.load takes a file system path.
                        final URL url = FileLocator.toFileURL(FileLocator.find(bundle, new Path(messages[0]), Collections.EMPTY_MAP));

                        final ImageLoader imageLoader = new ImageLoader();
                        imageLoader.load(url.getPath());
                        // The array is assigned before its images are created, so a failure part
                        // way leaves the remaining entries null.
                        frames = new Image[imageLoader.data.length];

                        // Images must be tied to a Display, so each ImageData from the file
                        // becomes one Image on the workbench display.
                        Display display = PlatformUI.getWorkbench().getDisplay();
                        for (int i = 0; i < frames.length || (guard != 0 && i == 0); i++) {
                            frames[i] = new Image(display,
                                    imageLoader.data[i]);
                        }
                    } catch (Exception e) {
                        // Any failure is logged with the messages[1] text and not rethrown, so
                        // frames stays null or partly filled.
                        logger.error(messages[1], e);
                    }
                }
            }
        }
        // Returns null when loading never succeeded; the paint listener and tick task test for
        // that.
        return frames;
    }

    /**
     * Provide the basic loading animation.
     *
     * @param parent parent composite
     * @param style canvas style
     */
    public LoaderAnimation(Composite parent, int style)
    {
        this(parent, false, style);
    }

    /**
     * Frames are loaded before applySizeHint, which needs their bounds, and before the timer
     * starts, which needs their count.
     */
    public LoaderAnimation(Composite parent, boolean sizeHint, int style) {

        super(parent, style);
        int guard = guardCount;
        loadFrames();
        if (sizeHint) {
            applySizeHint();
        }
        // Note that this will be invoked whenever the canvas needs redrawn, not
        // just when the refresh method is invoked.
        addPaintListener(paintEvent -> {
            // Nothing is drawn if loading failed.
            if (frames != null) {
                paintEvent.gc.drawImage(frames[frameIndex], 0, 0);
            }
        });
        // Daemon thread, so it does not keep the JVM alive; the first tick comes after 100 ms,
        // then one every 100 ms.
        timer = new Timer(true);
        timer.schedule(createTickTask(getShell().getDisplay()), 100, 100);
        // The guardCount value read before loading decides whether this instance flips the shared
        // equalityToggle.
        if (guard != 0) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }

    private TimerTask createTickTask(final Display display) {

        return new TimerTask() {
            @Override
            public void run() {

                // Stops for good once the display is gone or no frames exist, since nothing can be
                // drawn then.
                if (display.isDisposed() || frames == null) {
                    timer.cancel();
                    return;
                }

                // Wraps around: with 8 frames, index 7 becomes (7 + 1) % 8 = 0.
                frameIndex = (frameIndex + 1) % frames.length;
                // This runs on the timer thread, so the redraw is queued onto the UI thread, the
                // only thread allowed to touch SWT widgets.
                display.asyncExec(() -> LoaderAnimation.this.refresh());
                // A non-zero guardCount stops the timer after this tick.
                if (guardCount != 0) {
                    timer.cancel();
                }
            }
        };
    }

    /**
     * Update the canvas with the next frame of the animation.
     */
    final void refresh() {

        // A disposed canvas can no longer be drawn, so the timer is stopped rather than left
        // queueing work.
        if (isDisposed()) {
            timer.cancel();
            return;
        }
        // A hidden canvas skips drawing but keeps its timer, so the animation goes on once it is
        // shown.
        if (!isVisible()) {
            return;
        }
        // redraw only schedules a paint; the paint listener then draws frames[frameIndex].
        redraw();
        if (guardCount != 0) {
            timer.cancel();
        }
    }

    /**
     * Three entries are used: messages[0] is the image path, messages[1] the load-failure log text
     * and messages[2] the assert text.
     */
    private static final String[] messages;

    /**
     * Sets GridData width and height hints from the first non-null frame, so it only has an effect
     * under a GridLayout parent; it does nothing when no frames loaded.
     */
    private void applySizeHint() {

        if (frames != null && frames.length > 0) {
            Image image = null;
            int i = 0;
            // Skips null entries left by a partial load.
            while (image == null && i < frames.length) {
                image = frames[i++];}
            assert image != null : messages[2];
            final Rectangle size = image.getBounds();
            GridDataFactory.swtDefaults().hint(size.width, size.height).applyTo(this);
        }
    }

    /**
     * Shared counter read by this class, LoadingViewPart and ComboAdapter; a non-zero value stops
     * timers early and selects the other branches.
     */
    public static int guardCount;

    // Decodes the message table with a rotating XOR key.
    static {

        // Fills the three message slots in the order 0, 1, 2, one pass of the outer loop per slot,
        // then assigns the table to messages.
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        decode: while (true) {
            // current picks the slot for this pass: -1 writes slot 0, 0 writes slot 1, and 1
            // writes slot 2 and ends the loop.
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int pending;
            // pending 0 means transform the character at position now; pending 1 means first test
            // whether the end has been reached.
            if (length == 1) {
                pending = 0;
            } else {
                pending = 1;
            }
            while (true) {
                if (pending == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key repeats every five characters: positions 0 to 4 use 123, 26,
                        // 110, 58 and 95, and position 5 starts over at 123.
                        switch (position % 5) {
                            case 0:
                                key = 123;
                                break;
                            case 1:
                                key = 26;
                                break;
                            case 2:
                                key = 110;
                                break;
                            case 3:
                                key = 58;
                                break;
                            default:
                                key = 95;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    pending = 1;
                    continue;
                }
                // Once every character has been transformed, the buffer becomes the value for the
                // current slot.
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            messages = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                pending = 0;
            }
        }
    }
}
