/*
 * A signature pad that draws strokes into an offscreen white bitmap, made at the view's size on
 * first use; onDraw only copies that bitmap to the screen. A size change drops the bitmap and
 * every stroke on it. touched tracks whether anything was drawn since the last clear or resize.
 * Saving writes the bitmap as a PNG, optionally cropped to the drawn area.
 */
package com.evranix.poll.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evranix.poll.common.BitmapUtil;

import java.io.IOException;

/**
 * 手写签名板：手指划过处画出笔迹，可清除，可保存为 PNG。
 */
public class SignatureView extends View {
    private static final int BACKGROUND = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap cache;
    private Canvas cacheCanvas;
    private float lastX, lastY;
    private boolean touched = false;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public boolean getTouched() {
        return touched;
    }

    private Canvas canvas() {
        if (cache == null) {
            // createBitmap refuses zero sizes, which the view has before layout; a 1x1 bitmap made
            // then stays until the next onSizeChanged.
            cache = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                Bitmap.Config.ARGB_8888);
            cache.eraseColor(BACKGROUND);
            cacheCanvas = new Canvas(cache);
        }
        return cacheCanvas;
    }

    public void clear() {
        if (cache != null)
            cache.eraseColor(BACKGROUND);
        touched = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The next touch or save makes a new white bitmap at the new size.
        cache = null;
        touched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canvas().drawPoint(x, y, paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // UP draws the last segment too, from the point saved by the previous event.
                canvas().drawLine(lastX, lastY, x, y, paint);
                break;
            default:
                // Other actions, such as cancel, are left unhandled and don't mark the pad
                // touched.
                return false;
        }
        lastX = x;
        lastY = y;
        touched = true;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cache != null)
            canvas.drawBitmap(cache, 0, 0, null);
    }

    /**
     * Writes the pad as a PNG to path; with clearBlank, only the drawn area plus blank pixels of
     * margin on each side.
     */
    public Uri saveSignature(String path, boolean clearBlank, int blank) throws IOException {
        // Makes sure a bitmap exists, so an untouched pad saves as a plain white image.
        canvas();
        Bitmap bitmap = cache;
        if (clearBlank)
            bitmap = cropDrawn(bitmap, blank);
        Uri uri = BitmapUtil.savePng(path, bitmap);
        if (uri == null)
            throw new IOException("PNG not written: " + path);
        return uri;
    }

    private static Bitmap cropDrawn(Bitmap bitmap, int blank) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Any pixel that is not opaque white counts as ink, anti-aliased stroke edges
                // included.
                if (pixels[y * w + x] != BACKGROUND) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // With no ink at all, the bitmap is saved whole.
        if (right < 0)
            return bitmap;
        // Margins are clamped to the bitmap. Example: a 200x100 pad with ink from x 50 to 80 and y
        // 40 to 60, and blank 10, gives left 40, top 30, right 90, bottom 70 and a 51x41 crop.
        left = Math.max(left - blank, 0);
        top = Math.max(top - blank, 0);
        right = Math.min(right + blank, w - 1);
        bottom = Math.min(bottom + blank, h - 1);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
