/*
 * A card for focus navigation that gives feedback at an edge. When focusSearch finds no view in
 * the pressed direction, the card shakes along that axis before returning. Left and right shake it
 * horizontally; up, down and any other direction shake it vertically.
 */
package com.zalterix.appstore.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class MyCardView extends CardView {

    public MyCardView(@NonNull Context context) {
        this(context, null);
    }

    public MyCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, androidx.cardview.R.attr.cardViewStyle);
    }

    public MyCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    public View focusSearch(int direction) {
        View nextFocus = super.focusSearch(direction);
        if (nextFocus != null) {
            return nextFocus;
        } else {
            switch (direction) {
                case View.FOCUS_LEFT:
                case View.FOCUS_RIGHT:
                    shakeHorizontal(this);
                    break;
                case View.FOCUS_UP:
                case View.FOCUS_DOWN:
                default:
                    shakeVertical(this);
            }
        }
        // Searches again after the animation starts and returns that result, so callers still get
        // the framework's answer for this direction.
        return super.focusSearch(direction);
    }

    /**
     * 使控件产生水平抖动的动画效果
     */
    private void shakeHorizontal(final View view) {
        if (view == null) {
            return;
        }

        // Moves 0 to 6 px along x. With CycleInterpolator(4) the offset follows a sine wave
        // between -6 and 6 px, four times in 500 ms (about 125 ms per cycle), and ends back at 0.
        Animation animation = new TranslateAnimation(0, 6, 0, 0);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }


    /**
     * 使控件产生垂直抖动的动画效果
     */
    private void shakeVertical(final View view) {
        if (view == null) {
            return;
        }

        // Uses the same amplitude, cycle count and duration as the horizontal shake, but on the y
        // axis.
        Animation animation = new TranslateAnimation(0, 0, 0, 6);
        animation.setDuration(500);
        animation.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(animation);
    }
}
