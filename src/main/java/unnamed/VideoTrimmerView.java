package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles that mark the part of a video to keep, as fractions of its length from
 * 0 to 1. The kept part stays between the minimum and maximum differences.
 */
public class VideoTrimmerView extends View {

    /**
     * Told when the marked part changes.
     */
    public interface Delegate {
        default void onRangeChanged(float leftProgress, float rightProgress) {
        }
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Delegate delegate = new Delegate() {
    };
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private float minProgressDiff = 0f;
    private float maxProgressDiff = 1f;
    private boolean draggingLeft;

    public VideoTrimmerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFF9E9E9E);
        rangePaint.setColor(0xFF2196F3);
        setMinimumHeight((int) (handleRadius * 4));
    }

    /**
     * The video whose part is marked; it names the bar for accessibility.
     */
    public void setVideoPath(Uri videoUri) {
        setContentDescription(videoUri == null ? null : videoUri.toString());
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The shortest part that can be kept. The marked part grows to it from the left handle.
     */
    public void setMinProgressDiff(float minProgressDiff) {
        this.minProgressDiff = minProgressDiff;
        setRange(leftProgress, Math.max(rightProgress, leftProgress + minProgressDiff));
    }

    /**
     * The longest part that can be kept. The marked part shrinks to it from the right handle.
     */
    public void setMaxProgressDiff(float maxProgressDiff) {
        this.maxProgressDiff = maxProgressDiff;
        setRange(leftProgress, Math.min(rightProgress, leftProgress + maxProgressDiff));
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    private void setRange(float left, float right) {
        leftProgress = Math.max(0f, Math.min(left, 1f));
        rightProgress = Math.max(leftProgress, Math.min(right, 1f));
        delegate.onRangeChanged(leftProgress, rightProgress);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (handleRadius * 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - 2 * handleRadius;
        float y = getHeight() / 2f;
        canvas.drawRect(handleRadius, y - 2, handleRadius + width, y + 2, trackPaint);
        float left = handleRadius + leftProgress * width;
        float right = handleRadius + rightProgress * width;
        canvas.drawRect(left, y - 4, right, y + 4, rangePaint);
        canvas.drawCircle(left, y, handleRadius, rangePaint);
        canvas.drawCircle(right, y, handleRadius, rangePaint);
    }

    /**
     * Drags the handle nearest the touch; the other handle follows when the part would leave the
     * allowed lengths.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * handleRadius;
        if (width <= 0) {
            return false;
        }
        float progress = Math.max(0f, Math.min((event.getX() - handleRadius) / width, 1f));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(progress - leftProgress) < Math.abs(progress - rightProgress);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    float left = Math.min(progress, 1f - minProgressDiff);
                    float right = Math.max(Math.min(rightProgress, left + maxProgressDiff), left + minProgressDiff);
                    setRange(left, right);
                } else {
                    float right = Math.max(progress, minProgressDiff);
                    float left = Math.min(Math.max(leftProgress, right - maxProgressDiff), right - minProgressDiff);
                    setRange(left, right);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
