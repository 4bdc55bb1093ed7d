/*
 * Draws a composed picture. The constructors decode the index_yd_book drawable as the background,
 * and setImageBitmap stores a foreground. Each onDraw calls toConformBitmap to lay a half-size
 * foreground on a one-third-size background, then stretches the result over the view. Because
 * setImageBitmap bypasses ImageView, super.onDraw only draws a drawable set some other way.
 */
package com.obvovik.index.cview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvovik.index.fragment.utils;
import com.obvovik.yasi2.R;

public class RectImageview extends ImageView {
    private Paint paint;
    private Bitmap bg;
    private Bitmap qg;
    private Context context;

    /**
     * Returns the foreground exactly as last passed to setImageBitmap, not the composed result.
     */
    public Bitmap getQg() {
        return qg;
    }

    /**
     * Replaces the ImageView setter: the bitmap is only stored, never passed to the superclass,
     * and a redraw is requested.
     */
    @Override
    public void setImageBitmap(Bitmap qg) {
        this.qg = qg;
        invalidate();
    }

    public RectImageview(Context context) {
        super(context);
        this.context = context;
        this.bg = BitmapFactory.decodeResource(getResources(), R.drawable.index_yd_book);
    }

    public RectImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        this.bg = BitmapFactory.decodeResource(getResources(), R.drawable.index_yd_book);
    }

    public RectImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        this.bg = BitmapFactory.decodeResource(getResources(), R.drawable.index_yd_book);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // nothing to compose until a foreground bitmap is set
        if (this.qg != null && this.bg != null) {
            Bitmap bitmap_end = toConformBitmap(this.bg, this.qg);
            // The whole composed bitmap is stretched over the view.
            Rect rectSrc = new Rect(0, 0, bitmap_end.getWidth(), bitmap_end.getHeight());
            Rect rectDest = new Rect(0, 0, this.getWidth(), this.getHeight());
            canvas.drawBitmap(bitmap_end, rectSrc, rectDest, null);
        }
    }

    /**
     * Returns null only when background is null, which onDraw already excludes. Both inputs are
     * scaled with filtering into new bitmaps: a 300x420 background becomes about 100x140 and a
     * 120x160 foreground becomes 60x80. The foreground is then drawn with its top-left corner
     * offset by utils.dip2px(context, 6.5f) on each axis. This composition is rebuilt on every
     * draw.
     */
    private Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }

        int bgWidth = background.getWidth();

        int bgHeight = background.getHeight();

        int fgWidth = foreground.getWidth();

        int fgHeight = foreground.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(0.3333f, 0.3333f);
        background = Bitmap.createBitmap(background, 0, 0, bgWidth, bgHeight, matrix, true);
        matrix = new Matrix();

        matrix.postScale(0.5f, 0.5f);
        foreground = Bitmap.createBitmap(foreground, 0, 0, fgWidth, fgHeight, matrix, true);
        Canvas canvas = new Canvas(background);
        canvas.drawBitmap(foreground, utils.dip2px(this.context, 6.5f), utils.dip2px(this.context, 6.5f), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return background;
    }
}
