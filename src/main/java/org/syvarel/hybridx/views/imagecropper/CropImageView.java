/*
 * Holds the crop frame in the bitmap's own pixel coordinates. onDraw maps the frame to the screen
 * with the same fit-and-centre matrix that draws the bitmap, and touch moves are divided by that
 * scale before they move the frame. Dragging only moves the frame and never resizes it, and
 * getCroppedImage cuts it straight out of the bitmap.
 */
package org.syvarel.hybridx.views.imagecropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image with a rectangular crop frame, kept inside the image, that the user drags into
 * place; guidelines split the frame in thirds.
 */
public class CropImageView extends View {
    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    /** The frame in the image's own pixels. */
    private final RectF frame = new RectF();
    private Guidelines guidelines;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The frame is 80% of the image's shorter side, of the given shape (square when 0), centred. */
    public void setImageBitmap(Bitmap bitmap, int aspectX, int aspectY) {
        this.bitmap = bitmap;
        // Example: a 1000x600 image with no aspect starts at width 800, too tall for 480 as a
        // square, so the frame becomes 480x480 at (260, 60); with a 16:9 aspect it stays 800x450
        // at (100, 75).
        float ratio = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 1f;
        float width = bitmap.getWidth() * 0.8f;
        float height = width / ratio;
        if (height > bitmap.getHeight() * 0.8f) {
            height = bitmap.getHeight() * 0.8f;
            width = height * ratio;
        }
        frame.set(0, 0, width, height);
        frame.offset((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
        invalidate();
    }

    /** The framed part of the image, scaled to width x height when both are given. */
    public Bitmap getCroppedImage(int width, int height) {
        // Frame edges are rounded to whole pixels, and each size is at least 1, so createBitmap
        // always gets an area of at least one pixel.
        Bitmap cropped = Bitmap.createBitmap(bitmap, Math.round(frame.left), Math.round(frame.top),
                Math.max(1, Math.round(frame.width())), Math.max(1, Math.round(frame.height())));
        if (width > 0 && height > 0) {
            return Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        return cropped;
    }

    private float scale() {
        // Fit scale is the smaller of the two ratios, so the whole image shows. Example: a
        // 1080x1500 view and a 1000x600 image give min(1.08, 2.5) = 1.08.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = scale();
        matrix.setScale(scale, scale);
        // Centres the scaled image; in the example above it sits (1500 - 648) / 2 = 426 px from
        // the top.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, matrix, null);
        RectF shown = new RectF();
        matrix.mapRect(shown, frame);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(4);
        canvas.drawRect(shown, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = shown.left + shown.width() * i / 3;
                float y = shown.top + shown.height() * i / 3;
                canvas.drawLine(x, shown.top, x, shown.bottom, paint);
                canvas.drawLine(shown.left, y, shown.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Screen movement divided by the scale gives movement in image pixels.
            float dx = (event.getX() - lastX) / scale();
            float dy = (event.getY() - lastY) / scale();
            // Clamps the step so the frame stops at the image edge. Example: with the left edge at
            // 260, a step of -300 becomes -260 and puts the left edge at 0.
            dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        // Every event, including the first touch, records the position, so each move is measured
        // from the event before it.
        lastX = event.getX();
        lastY = event.getY();
        // Consuming the first touch is what makes the view receive the move events that follow.
        return true;
    }
}
