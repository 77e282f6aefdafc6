// Stand-in for the Nebula animation library: moves a control from one point to another over a time span.
package org.eclipse.nebula.cwt.animation.effects;

import org.eclipse.nebula.cwt.animation.movement.ElasticOut;
import org.eclipse.swt.widgets.Control;

public class MoveControl {

    private final Control control;
    private final int startX, endX, startY, endY;
    private final long lengthMillis;
    private final ElasticOut movement;
    private final Runnable onStop;
    private final Runnable onCancel;

    public MoveControl(Control control, int startX, int endX, int startY, int endY, long lengthMillis,
            ElasticOut movement, Runnable onStop, Runnable onCancel) {
        this.control = control;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.lengthMillis = lengthMillis;
        this.movement = movement;
        this.onStop = onStop;
        this.onCancel = onCancel;
    }

    public Control getControl() {
        return control;
    }

    public long getLength() {
        return lengthMillis;
    }

    /** Places the control at the given elapsed time; returns false once the move is done. */
    public boolean applyEffect(long elapsedMillis) {
        double fraction = movement.getValue(Math.min(1.0, (double) elapsedMillis / Math.max(1, lengthMillis)));
        control.setLocation((int) Math.round(startX + (endX - startX) * fraction),
                (int) Math.round(startY + (endY - startY) * fraction));
        return elapsedMillis < lengthMillis;
    }

    public void stopped() {
        if (onStop != null) {
            onStop.run();
        }
    }

    public void cancelled() {
        if (onCancel != null) {
            onCancel.run();
        }
    }
}
