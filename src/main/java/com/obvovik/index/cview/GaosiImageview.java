/*
 * onDraw lets ImageView draw first. For a BitmapDrawable it then copies the bitmap, shrinks and
 * blurs it in blurImageAmeliorate through FastBlur.doBlur, and paints the result over the
 * remembered defaultWidth by defaultHeight area. The copy, scaling and blur are repeated on every
 * draw.
 */
package com.obvovik.index.cview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvovik.zcw.utils.FastBlur;

/**
 * ImageView that paints a blurred, downscaled copy of its bitmap over the normal drawing, stretched
 * to the view's first size.
 */
public class GaosiImageview extends ImageView {
    /**
     * Set at the first draw where the view has a nonzero size and never updated afterwards, so
     * later resizes keep the overlay at the first size.
     */
    private int defaultWidth = 0;

    private int defaultHeight = 0;

    public GaosiImageview(Context context) {
        super(context);
    }

    public GaosiImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GaosiImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();

        if (drawable != null && this.getWidth() != 0 && this.getHeight() != 0) {
            if (this.defaultWidth == 0) {
                this.defaultWidth = getWidth();
            }
            if (this.defaultHeight == 0) {
                this.defaultHeight = getHeight();
            }
            int widthMeasureSpec = MeasureSpec.UNSPECIFIED;
            int heightMeasureSpec = MeasureSpec.UNSPECIFIED;

            measure(widthMeasureSpec, heightMeasureSpec);
            // Only a BitmapDrawable has a bitmap to blur; nine-patch, colour, shape and other
            // drawables are skipped.
            if (!(drawable instanceof BitmapDrawable)) {
                return;
            }
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            // The blur works on a mutable ARGB_8888 copy rather than on the drawable's own bitmap.
            Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap headerimage = blurImageAmeliorate(bitmap); // 高斯模糊
            canvas.drawBitmap(headerimage, null, new Rect(0, 0, this.defaultWidth, this.defaultHeight), null);
        }

    }

    // 高斯模糊
    private Bitmap blurImageAmeliorate(Bitmap bmp) {
        int scaleRatio = 3;// 图片压缩倍数
        int blurRadius = 8;// 模糊程度半径
        // Each side is divided by 3 with integer division, e.g. 300x240 becomes 100x80 before
        // blurring and is stretched back when drawn. A side under 3 px becomes 0, which
        // createScaledBitmap rejects with IllegalArgumentException.
        Bitmap blurBitmap = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / scaleRatio, bmp.getHeight() / scaleRatio, false);
        blurBitmap = FastBlur.doBlur(blurBitmap, blurRadius, true);
        return blurBitmap;
    }

}
