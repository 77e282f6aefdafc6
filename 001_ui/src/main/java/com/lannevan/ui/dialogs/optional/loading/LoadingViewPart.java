/*
 * Animates a view's title image with the loading frames shared with LoaderAnimation and switches
 * to a fixed idle image when stopped. A daemon timer advances frameIndex every 100 ms, and each
 * tick queues a title update onto the UI thread. setAnimating starts or stops that timer.
 */
package com.lannevan.ui.dialogs.optional.loading;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.ImageConstants;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public abstract class LoadingViewPart extends ViewPart {
    Boolean animating = true;
    private Timer timer;
    final Display display = PlatformUI.getWorkbench().getDisplay();

    /**
     * Calls setAnimating(true) so a timer exists before any later setAnimating(false) cancels it;
     * when equalityToggle is set, guardCount becomes the value read here plus one.
     */
    public LoadingViewPart() {
        int guard = LoaderAnimation.guardCount;
        frames = LoaderAnimation.loadFrames();
        idleImage = ImageConstants.L;
        setAnimating(true);
        if (AbstractItemModel.equalityToggle)
            LoaderAnimation.guardCount = ++guard;
    }

    final Image[] frames;
    final Image idleImage;
    int frameIndex;

    public void setAnimating(Boolean b) {
        // A null argument counts as false.
        animating = b != null ? b : false;

        if (!animating) {
            timer.cancel();
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(new Runnable() {
                public void run() {
                    setTitleImage(idleImage);
                }
            });
            // Stopping returns here only while guardCount is zero; otherwise a new timer is
            // scheduled below.
            if (LoaderAnimation.guardCount == 0) return;
        }

        timer = new Timer(true);
        timer.schedule(this.createAnimationTask(), 100, 100);
    }

    private TimerTask createAnimationTask() {
        return new TimerTask() {
            public void run() {
                // Wraps the index over the frame count, e.g. 3 of 4 frames becomes 0.
                frameIndex = (frameIndex + 1) % frames.length;
                if (display.isDisposed()) {
                    return;
                }
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when this runs on the UI thread, so a stop between the
                        // tick and this run still ends with the idle image.
                        if (animating) {
                            setTitleImage(frames[frameIndex]);
                            if (LoaderAnimation.guardCount == 0) {
                                return;
                            }
                        }
                        setTitleImage(idleImage);
                    }
                });
            }
        };
    }
}
