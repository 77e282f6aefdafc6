// Stand-in for the Nebula animation library: runs an effect on the display's timer until it ends.
package org.eclipse.nebula.cwt.animation;

import org.eclipse.nebula.cwt.animation.effects.MoveControl;
import org.eclipse.swt.widgets.Display;

public class AnimationRunner {

    private static final int FRAME_MILLIS = 20;

    public void runEffect(MoveControl effect) {
        Display display = effect.getControl().getDisplay();
        long start = System.currentTimeMillis();
        Runnable frame = new Runnable() {
            @Override
            public void run() {
                if (effect.getControl().isDisposed()) {
                    effect.cancelled();
                    return;
                }
                if (effect.applyEffect(System.currentTimeMillis() - start)) {
                    display.timerExec(FRAME_MILLIS, this);
                } else {
                    effect.stopped();
                }
            }
        };
        display.asyncExec(frame);
    }
}
