package in.miberel.radagast.widgets.anim_button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Button that changes size, corner radius, colours and text to the {@link Params} it is given,
 * animated over the given duration. Its look before the first morph is the one set in the layout.
 * While touch is blocked, touches are swallowed, so the button can't be pressed mid-action.
 */
public class MorphingButton extends Button {

    private final GradientDrawable drawableNormal = new GradientDrawable();
    private final GradientDrawable drawablePressed = new GradientDrawable();
    private final StateListDrawable background = new StateListDrawable();
    @ColorInt private int color;
    private float cornerRadius;
    private boolean touchBlocked;
    @Nullable private ValueAnimator morphAnimator;

    public MorphingButton(Context context) {
        this(context, null);
    }

    public MorphingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        background.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
        background.addState(new int[]{}, drawableNormal);
    }

    /**
     * Morphs from the current look; a morph still running is stopped where it is first. A width
     * or height of 0 keeps the current size; a duration of 0 applies the params at once.
     */
    public void morph(@NonNull Params params) {
        morph(params, null);
    }

    /**
     * As {@link #morph(Params)}, then runs onEnd once the params are reached; a morph stopped by a
     * newer one doesn't run it.
     */
    protected void morph(@NonNull final Params params, @Nullable final Runnable onEnd) {
        if (morphAnimator != null) {
            // Cleared first, so the stopped morph's end listener sees it was replaced.
            ValueAnimator running = morphAnimator;
            morphAnimator = null;
            running.cancel();
        }
        // Callers may have set a plain background colour; the morph starts from it.
        Drawable current = getBackground();
        final int fromColor = current instanceof ColorDrawable ? ((ColorDrawable) current).getColor() : color;
        final float fromRadius = current instanceof ColorDrawable ? 0 : cornerRadius;
        final int fromWidth = getWidth();
        final int fromHeight = getHeight();
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        drawablePressed.setColor(params.colorPressed);
        drawablePressed.setCornerRadius(params.cornerRadius);
        drawableNormal.setColor(fromColor);
        drawableNormal.setCornerRadius(fromRadius);
        setBackground(background);
        // The text would not fit while the button shrinks; the params' text comes at the end.
        setText(null);

        ValueAnimator.AnimatorUpdateListener step = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation == null ? 1f : animation.getAnimatedFraction();
                color = (int) argbEvaluator.evaluate(fraction, fromColor, params.color);
                cornerRadius = fromRadius + (params.cornerRadius - fromRadius) * fraction;
                drawableNormal.setColor(color);
                drawableNormal.setCornerRadius(cornerRadius);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams != null && (params.width > 0 || params.height > 0)) {
                    if (params.width > 0) {
                        layoutParams.width = (int) (fromWidth + (params.width - fromWidth) * fraction);
                    }
                    if (params.height > 0) {
                        layoutParams.height = (int) (fromHeight + (params.height - fromHeight) * fraction);
                    }
                    setLayoutParams(layoutParams);
                }
            }
        };

        if (params.duration == 0) {
            step.onAnimationUpdate(null);
            finishMorph(params, onEnd);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(params.duration);
        animator.addUpdateListener(step);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A morph stopped by a newer one leaves the end to the newer one.
                if (morphAnimator == animator) {
                    morphAnimator = null;
                    finishMorph(params, onEnd);
                }
            }
        });
        morphAnimator = animator;
        animator.start();
    }

    private void finishMorph(Params params, @Nullable Runnable onEnd) {
        setText(params.text);
        if (onEnd != null) {
            onEnd.run();
        }
    }

    public void blockTouch() {
        touchBlocked = true;
    }

    public void unblockTouch() {
        touchBlocked = false;
    }

    protected boolean isTouchBlocked() {
        return touchBlocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchBlocked || super.onTouchEvent(event);
    }

    /**
     * What a morph changes the button to. Built with {@link #create()} and the chained setters.
     */
    public static class Params {
        private int duration;
        private int cornerRadius;
        private int width;
        private int height;
        @ColorInt private int color;
        @ColorInt private int colorPressed;
        @Nullable private String text;

        private Params() {
        }

        public static Params create() {
            return new Params();
        }

        /** In milliseconds. */
        public Params duration(int duration) {
            this.duration = duration;
            return this;
        }

        /** In pixels. */
        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /** In pixels. */
        public Params width(int width) {
            this.width = width;
            return this;
        }

        /** In pixels. */
        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(@ColorInt int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params text(@Nullable String text) {
            this.text = text;
            return this;
        }
    }
}
