/*
 * Uses an Animation with no transformation as a timer that cycles "Searching" through one to three
 * trailing dots on a TextView, restarting itself until STOP_ANIMATION is set.
 */
package si.selredex.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Text animation for some transition
 */
public class TextAnimation extends Animation implements Animation.AnimationListener {

    public static boolean STOP_ANIMATION = false;
    private static final long ANIMATION_DURATION = 700;
    private TextView manipulated;
    private int DOT_COUNT = 0;

    public TextAnimation(TextView victim) {
        this.manipulated = victim;
        manipulated.setText("Searching");
        // A repeat count of 4 gives five 700 ms passes per run and four repeat callbacks.
        this.setRepeatCount(4);
        this.setDuration(ANIMATION_DURATION);
        this.setFillAfter(true);
        this.setInterpolator(new AccelerateInterpolator());
        this.setAnimationListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!STOP_ANIMATION) {
            this.start();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        DOT_COUNT++;
        // The fourth repeat resets the text, and DOT_COUNT carries over between restarts.
        if (DOT_COUNT == 4) {
            DOT_COUNT = 0;
            manipulated.setText("Searching");
        } else {
            manipulated.append(".");
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Starting clears the stop flag, so the flag only works if it is set while a run is in
        // progress.
        STOP_ANIMATION = false;
    }

}
