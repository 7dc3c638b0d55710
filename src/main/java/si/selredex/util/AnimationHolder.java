package si.selredex.util;

import android.view.animation.Animation;

/**
 * Placeholder for animation helper
 */

public class AnimationHolder {

    /**
     * Placeholder for translate animation
     *
     * @param toLeft translate to left or right
     * @param toUp   translate to up
     * @return always null
     */
    public static Animation getTranslateAnimation(boolean toLeft, boolean toUp) {
        // Callers always get null here and must check the result before handing it to a view.
        return null;
    }

    /**
     * Placeholder for rotation animation
     *
     * @param toLeft translate to left or right
     * @param toUp   translate to up
     * @return always null
     */
    public static Animation getRotationAnimation(boolean toLeft, boolean toUp) {
        // Same contract as the translate variant: both flags are ignored.
        return null;
    }
}
