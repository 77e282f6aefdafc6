// Stand-in for the Nebula animation library (not served by any registry): an elastic ease-out curve.
package org.eclipse.nebula.cwt.animation.movement;

public class ElasticOut {

    /** Maps the elapsed fraction (0..1) of the animation to the covered fraction of the distance. */
    public double getValue(double t) {
        if (t <= 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        double period = 0.3;
        return Math.pow(2, -10 * t) * Math.sin((t - period / 4) * (2 * Math.PI) / period) + 1;
    }
}
