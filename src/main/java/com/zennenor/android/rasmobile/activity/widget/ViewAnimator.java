/*
 * Static helpers that fade a view while sliding it, combining both in one AnimationSet over 500
 * ms. Offsets are fractions of the view's own width or height, and the view's visibility is never
 * changed.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class ViewAnimator {
    public static void animateFadeTranslate(View v, float fadeFrom, float fadeTo, float translateFromX, float translateToX, float translateFromY, float translateToY) {
        AnimationSet anim = new AnimationSet(false);

        AlphaAnimation fadeAnim = new AlphaAnimation(fadeFrom, fadeTo);
        anim.addAnimation(fadeAnim);

        Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, translateFromX, Animation.RELATIVE_TO_SELF, translateToX, 
                                                     Animation.RELATIVE_TO_SELF, translateFromY, Animation.RELATIVE_TO_SELF, translateToY);
        anim.addAnimation(transAnim);

        anim.setDuration(500);
        v.startAnimation(anim);
    }

    public static void fadeSlideHorizontal(View v, boolean show, int x) {
        // x counts view widths: x = 1 makes the view slide in from one full width to the right
        // when shown, and slide one width to the right when hidden.
        float offset = 1.0f * x;

        if (show) {
        	animateFadeTranslate(v, 0.0f, 1.0f, offset, 0.0f, 0.0f, 0.0f);
        } else {
        	animateFadeTranslate(v, 1.0f, 0.0f, 0.0f, offset, 0.0f, 0.0f);
        }
    }

    public static void fadeSlideVertical(View v, boolean show, int y) {
        // The offset is negated, so a positive y moves the view upward: y = 1 enters from one
        // height above and leaves by moving one height up.
        float offset = 1.0f * y;

        if (show) {
        	animateFadeTranslate(v, 0.0f, 1.0f, 0.0f, 0.0f, -offset, 0.0f);
        } else {
        	animateFadeTranslate(v, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -offset);
        }
    }
}
