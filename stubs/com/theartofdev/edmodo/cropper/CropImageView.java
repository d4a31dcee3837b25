// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper), which is not served.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Shows an image with its crop area: the largest centred area of the requested aspect ratio (or
 * the whole image), as a rectangle or an oval, with optional guidelines. getCroppedImage cuts it out.
 */
public class CropImageView extends ImageView {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /**
     * The outcome of a crop: the cropped image, the image it came from, or what went wrong.
     */
    public static class CropResult {
        private final Uri uri;
        private final Uri originalUri;
        private final Exception error;

        public CropResult(Uri uri, Uri originalUri, Exception error) {
            this.uri = uri;
            this.originalUri = originalUri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
        shadePaint.setColor(0x88000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        invalidate();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        invalidate();
    }

    /** The crop area in image pixels. */
    public Rect getCropRect() {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (!fixAspectRatio || aspectX <= 0 || aspectY <= 0) return new Rect(0, 0, width, height);
        int cropWidth = width;
        int cropHeight = Math.round((float) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round((float) height * aspectX / aspectY);
        }
        final int left = (width - cropWidth) / 2;
        final int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /** The crop area cut out of the image; outside an oval it is transparent. */
    public Bitmap getCroppedImage() {
        final Rect rect = getCropRect();
        final Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        if (cropShape != CropShape.OVAL) return cropped;
        final Bitmap oval = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(oval);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, rect.width(), rect.height()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return oval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        final RectF area = new RectF(getCropRect());
        getImageMatrix().mapRect(area);
        area.offset(getPaddingLeft(), getPaddingTop());
        final Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(area, Path.Direction.CW);
            canvas.drawPath(outside, shadePaint);
            canvas.drawOval(area, framePaint);
        } else {
            outside.addRect(area, Path.Direction.CW);
            canvas.drawPath(outside, shadePaint);
            canvas.drawRect(area, framePaint);
        }
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                final float x = area.left + area.width() * i / 3;
                final float y = area.top + area.height() * i / 3;
                canvas.drawLine(x, area.top, x, area.bottom, framePaint);
                canvas.drawLine(area.left, y, area.right, y, framePaint);
            }
        }
    }
}
