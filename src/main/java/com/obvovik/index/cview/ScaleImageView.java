/*
 * Full-size overlay layout: initView adds a black view at half opacity as a backdrop. Each
 * setBitMap call adds a TouchImageView holding the bitmap with a maximum zoom of 4, on top of the
 * views already there. Tapping an added image calls callBack.removeView().
 */
package com.obvovik.index.cview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ScaleImageView extends RelativeLayout {
    public interface callBack {
        public void removeView();
    }

    /**
     * Must be set, directly or through setCallBack, before an image is tapped, since the click
     * handler calls it without a null check.
     */
    public callBack callBack;

    public ScaleImageView(Context context) {
        super(context, null);
        initView(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View bgview = new View(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgview.setBackgroundColor(Color.parseColor("#000000"));

        bgview.setAlpha(0.5f);
        addView(bgview, params1);

    }

    public void setBitMap(Bitmap bitmap) {
        TouchImageView imageview = new TouchImageView(getContext());
        imageview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.removeView();
            }
        });
        imageview.setImageBitmap(bitmap);
        imageview.setMaxZoom(4f);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageview, param);
    }


    public void setCallBack(callBack callBack) {
        this.callBack = callBack;
    }

}
