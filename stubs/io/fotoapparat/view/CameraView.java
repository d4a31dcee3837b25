// Stands in for Fotoapparat's CameraView (io.fotoapparat.view), which is not served: the view the camera preview is drawn on.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a SurfaceView sized to the preview: with crop it covers this view, otherwise it fits
 * inside it.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private final List<Runnable> whenReady = new ArrayList<>();
    private boolean surfaceReady;
    private int previewWidth;
    private int previewHeight;
    private boolean crop = true;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    public SurfaceHolder getHolder() {
        return surfaceView.getHolder();
    }

    /**
     * Runs action on the main thread once the surface exists; at once when it already does.
     */
    public void whenSurfaceReady(Runnable action) {
        post(() -> {
            if (surfaceReady) {
                action.run();
            } else {
                whenReady.add(action);
            }
        });
    }

    /**
     * The preview's size as it shows on screen (already turned to the display).
     */
    public void setPreviewSize(int width, int height, boolean crop) {
        post(() -> {
            previewWidth = width;
            previewHeight = height;
            this.crop = crop;
            requestLayout();
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int childWidth = width;
        int childHeight = height;
        if (previewWidth > 0 && previewHeight > 0 && width > 0 && height > 0) {
            float scale = crop
                    ? Math.max((float) width / previewWidth, (float) height / previewHeight)
                    : Math.min((float) width / previewWidth, (float) height / previewHeight);
            childWidth = Math.round(previewWidth * scale);
            childHeight = Math.round(previewHeight * scale);
        }
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        surfaceView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        surfaceView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        List<Runnable> actions = new ArrayList<>(whenReady);
        whenReady.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
