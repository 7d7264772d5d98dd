package in.miberel.radagast.widgets.anim_button;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

/**
 * What a SwipeButton shows while it is swiped and once the swipe is confirmed, and what it does
 * then. The setters chain.
 */
public abstract class SwipeButtonCustomItems {

    @ColorInt private int gradientColor1;
    @ColorInt private int gradientColor2;
    @ColorInt private int gradientColor3;
    @ColorInt private int postConfirmationColor;
    @Nullable private String buttonPressText;
    @Nullable private String actionConfirmText;

    /**
     * Called once the button has been swiped all the way across.
     */
    public abstract void onSwipeConfirm();

    /** Start, middle and end colours of the fill that follows the finger. */
    public SwipeButtonCustomItems setGradientColor1(@ColorInt int gradientColor1) {
        this.gradientColor1 = gradientColor1;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor2(@ColorInt int gradientColor2) {
        this.gradientColor2 = gradientColor2;
        return this;
    }

    public SwipeButtonCustomItems setGradientColor3(@ColorInt int gradientColor3) {
        this.gradientColor3 = gradientColor3;
        return this;
    }

    /** Background once the swipe is confirmed. */
    public SwipeButtonCustomItems setPostConfirmationColor(@ColorInt int postConfirmationColor) {
        this.postConfirmationColor = postConfirmationColor;
        return this;
    }

    /** Text while the button is held; without it the button keeps its text. */
    public SwipeButtonCustomItems setButtonPressText(@Nullable String buttonPressText) {
        this.buttonPressText = buttonPressText;
        return this;
    }

    /** Text once the swipe is confirmed; without it the button keeps its text. */
    public SwipeButtonCustomItems setActionConfirmText(@Nullable String actionConfirmText) {
        this.actionConfirmText = actionConfirmText;
        return this;
    }

    public int getGradientColor1() {
        return gradientColor1;
    }

    public int getGradientColor2() {
        return gradientColor2;
    }

    public int getGradientColor3() {
        return gradientColor3;
    }

    public int getPostConfirmationColor() {
        return postConfirmationColor;
    }

    @Nullable
    public String getButtonPressText() {
        return buttonPressText;
    }

    @Nullable
    public String getActionConfirmText() {
        return actionConfirmText;
    }
}
