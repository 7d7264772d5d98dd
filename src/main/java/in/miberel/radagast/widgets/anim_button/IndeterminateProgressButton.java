package in.miberel.radagast.widgets.anim_button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * MorphingButton that can morph into a busy indicator: a spinning arc drawn inside it until the
 * next morph.
 */
public class IndeterminateProgressButton extends MorphingButton {

    /** Time of one turn of the arc, in milliseconds. */
    private static final int TURN_MILLIS = 1000;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean progressing;
    private long progressStart;

    public IndeterminateProgressButton(Context context) {
        this(context, null);
    }

    public IndeterminateProgressButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Morphs to a button of the given colour, corner radius and size (pixels) with no text and
     * blocks touch; once there, the arc spins in progressColor. A later morph ends the spinning;
     * touch stays blocked until {@link #unblockTouch()}.
     */
    public void morphToProgress(@ColorInt int color, @ColorInt int progressColor, int radius,
                                int width, int height, int duration) {
        progressPaint.setColor(progressColor);
        blockTouch();
        morph(Params.create()
                .duration(duration)
                .cornerRadius(radius)
                .width(width)
                .height(height)
                .color(color)
                .colorPressed(color), new Runnable() {
            @Override
            public void run() {
                progressing = true;
                progressStart = SystemClock.uptimeMillis();
                invalidate();
            }
        });
    }

    @Override
    protected void morph(@NonNull Params params, @Nullable Runnable onEnd) {
        progressing = false;
        super.morph(params, onEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressing) {
            float stroke = Math.min(getWidth(), getHeight()) / 12f;
            float size = Math.min(getWidth(), getHeight()) - 4 * stroke;
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            arcBounds.set(left, top, left + size, top + size);
            progressPaint.setStrokeWidth(stroke);
            float startAngle = (SystemClock.uptimeMillis() - progressStart) % TURN_MILLIS * 360f / TURN_MILLIS;
            canvas.drawArc(arcBounds, startAngle, 90, false, progressPaint);
            postInvalidateOnAnimation();
        }
    }
}
