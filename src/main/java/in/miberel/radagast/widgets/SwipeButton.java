package in.miberel.radagast.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.miberel.radagast.widgets.anim_button.IndeterminateProgressButton;
import in.miberel.radagast.widgets.anim_button.SwipeButtonCustomItems;

/**
 * Swipe to confirm: while the finger drags right, a gradient fills the button behind its text;
 * letting go after dragging across {@link #CONFIRM_FRACTION} of the width confirms, anything less
 * puts the button back. A confirm shows the post-confirmation colour and text, blocks touch until
 * {@link #unblockTouch()} and calls {@link SwipeButtonCustomItems#onSwipeConfirm()}.
 * The items must be set before the button can be touched.
 */
public class SwipeButton extends IndeterminateProgressButton {

    /** Share of the width the finger has to travel to confirm; the fill is full there. */
    private static final float CONFIRM_FRACTION = 0.8f;

    private final Paint fillPaint = new Paint();
    private SwipeButtonCustomItems items;
    private float downX;
    private float fillWidth;
    @Nullable private CharSequence textBeforePress;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeButtonCustomItems(SwipeButtonCustomItems items) {
        this.items = items;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchBlocked()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A scrolling parent must not take the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getX();
                textBeforePress = getText();
                if (items.getButtonPressText() != null) {
                    setText(items.getButtonPressText());
                }
                fillPaint.setShader(new LinearGradient(0, 0, getWidth(), 0,
                        new int[]{items.getGradientColor1(), items.getGradientColor2(), items.getGradientColor3()},
                        null, Shader.TileMode.CLAMP));
                setFill(0);
                break;
            case MotionEvent.ACTION_MOVE:
                setFill(event.getX() - downX);
                break;
            case MotionEvent.ACTION_UP:
                if (event.getX() - downX >= getWidth() * CONFIRM_FRACTION) {
                    confirm();
                } else {
                    putBack();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                putBack();
                break;
        }
        return true;
    }

    private void setFill(float travelled) {
        fillWidth = Math.max(0, Math.min(getWidth(), travelled / CONFIRM_FRACTION));
        invalidate();
    }

    private void putBack() {
        setText(textBeforePress);
        setFill(0);
    }

    private void confirm() {
        setFill(0);
        setBackgroundColor(items.getPostConfirmationColor());
        if (items.getActionConfirmText() != null) {
            setText(items.getActionConfirmText());
        } else {
            setText(textBeforePress);
        }
        // Blocked before the callback, so a callback that resets the button can unblock it.
        blockTouch();
        items.onSwipeConfirm();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fillWidth > 0) {
            canvas.drawRect(0, 0, fillWidth, getHeight(), fillPaint);
        }
        super.onDraw(canvas);
    }
}
