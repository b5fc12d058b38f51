/*
 * Keeps the frame in bitmap coordinates and maps it to view pixels only while drawing or dragging,
 * so a crop is cut straight from the frame. setInitialFrameScale, setCustomRatio and
 * adjustImageBitmap may come in any order; each recomputes the frame, which takes effect once a
 * bitmap is set. Dragging moves the frame without resizing it and clamps it inside the photo, and
 * getCroppedBitmap cuts the framed region from the rotated photo.
 */
package com.lansatec.sunsights.commissioningapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a photo turned upright and a crop frame over it, which the user drags to place. The frame
 * keeps the custom ratio (the photo's own ratio when none is set) and starts at the initial frame
 * scale of the largest such frame, centred. The frame is kept in the photo's pixels.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    /**
     * 1 means the frame fills the largest area that keeps the ratio.
     */
    private float frameScale = 1f;
    /**
     * 0 in either one means no custom ratio.
     */
    private int ratioWidth, ratioHeight;
    private final RectF frame = new RectF();
    private final RectF imageRect = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * Last touch point, in view pixels.
     */
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 140 of 255 dims the area outside the frame.
        shadePaint.setColor(Color.argb(140, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // 3 dp, converted to pixels with the screen density.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setInitialFrameScale(float scale) {
        // E.g. 1.5 becomes 1 and 0.05 becomes 0.1.
        frameScale = Math.max(0.1f, Math.min(1f, scale));
        resetFrame();
    }

    public void setCustomRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        resetFrame();
    }

    public void adjustImageBitmap(Bitmap source, ExifInterface exif) {
        int degrees;
        // Orientations other than the three rotations, mirrored ones included, leave the photo as
        // it is.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A 90 or 270 rotation swaps width and height, e.g. 4000x3000 becomes 3000x4000.
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        bitmap = source;
        resetFrame();
    }

    public Bitmap getCroppedBitmap() {
        // Rounded and clamped so the region lies inside the bitmap and is at least 1 px, e.g. left
        // 10.4 and width 799.6 on an 800-wide photo give left 10, width 790.
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        // E.g. 3000x4000 with 800:600: 3000*600 is not above 4000*800, so height = 3000*600/800 =
        // 2250; at scale 0.8 the frame is 2400x1800 at left 300, top 1100.
        if (ratioWidth > 0 && ratioHeight > 0) {
            if (width * ratioHeight > height * ratioWidth) {
                width = height * ratioWidth / ratioHeight;
            } else {
                height = width * ratioHeight / ratioWidth;
            }
        }
        width *= frameScale;
        height *= frameScale;
        float left = (bitmap.getWidth() - width) / 2f, top = (bitmap.getHeight() - height) / 2f;
        frame.set(left, top, left + width, top + height);
        invalidate();
    }

    /** Scale from the photo's pixels to the view's, with the photo centred in the view. */
    private float viewScale() {
        // Fits the photo inside the view, e.g. 3000x4000 in a 1080x1440 view gives 0.36.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2f;
        // Also sets imageRect, which onDraw and the drag code read only after calling this.
        imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = viewScale();
        canvas.drawBitmap(bitmap, null, imageRect, null);
        float left = imageRect.left + frame.left * scale, top = imageRect.top + frame.top * scale;
        float right = imageRect.left + frame.right * scale, bottom = imageRect.top + frame.bottom * scale;
        // Four bands shade above, below, left and right of the frame, then the outline is drawn.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, shadePaint);
        canvas.drawRect(imageRect.left, bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, top, left, bottom, shadePaint);
        canvas.drawRect(right, top, imageRect.right, bottom, shadePaint);
        canvas.drawRect(left, top, right, bottom, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = viewScale();
                // View pixels become photo pixels, then are clamped so the frame stays inside,
                // e.g. at left 50 a dx of -80 becomes -50.
                float dx = (event.getX() - lastX) / scale, dy = (event.getY() - lastY) / scale;
                dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
                frame.offset(dx, dy);
                // Updated even when clamped, so moving back takes effect at once.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                // Other actions are consumed too, so the move events of the gesture keep coming.
                return true;
        }
    }
}
