/*
 * Shows a swipeable intro made of one full-screen page per entry in imgs, with a row of dots
 * marking the current page. Each page but the last has a "跳过" button in the top-right corner, and
 * the last page has a "开始学习" button near the bottom. Both buttons call pushHomesActivity on the
 * hosting RootViewActivity. Pages and dots are built once in onCreateView, and the adapter reuses
 * those same layouts.
 */
package com.obvovik.global.baseClass;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvovik.global.tools.UIUtils;
import com.obvovik.yasi2.R;

import java.util.ArrayList;
import java.util.List;

/**
 *     新特性显示Fragment
 *
 */
public class NewFeatureFragment extends Fragment implements  ViewPager.OnPageChangeListener {

    private static final String TAG = "MainActivity";
    private ViewPager mPager;
    private List<RelativeLayout> mListData;
    private LinearLayout m_pointContainer;
    /**
     * Points to the first dot when the view is created; onPageSelected redraws all dots itself.
     */
    private View currentPoint;// 前一个点


    /**
     * Its length sets both the number of pages and the number of dots.
     */
    int[] imgs = new int[]{R.drawable.w, R.drawable.e, R.drawable.q};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The container supplies the context, so onCreateView expects a non-null parent.
        View rootView = View.inflate(container.getContext(), R.layout.activity_newfeature, null);
        mPager = (ViewPager) rootView.findViewById(R.id.newfeature_pager);
        m_pointContainer = (LinearLayout) rootView.findViewById(
                R.id.point_container);
        mListData = new ArrayList<RelativeLayout>();
        for (int i = 0; i < imgs.length; i++) {
            RelativeLayout layout = new RelativeLayout(getContext
                    ());
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            // 图片显示
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(imgs[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(iv, new RelativeLayout.LayoutParams(

                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // 创建按钮
            Button btn = new Button(getContext());
            RelativeLayout.LayoutParams params ;

            btn.setOnClickListener(new MyClick());
            // dp2px gives pixels, so the size is set in COMPLEX_UNIT_PX.
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(8));
            if (i == imgs.length - 1) {

                // 最后一个页面
                btn.setBackgroundResource(R.drawable.newfeature_btn);
                btn.setText("开始学习");
                btn.setPadding(0, 0, 0, 0);
                btn.setTextColor(Color.parseColor("#ffffff"));

                params = new RelativeLayout.LayoutParams(UIUtils.dp2px(164), UIUtils.dp2px(31));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int screenH = UIUtils.getScreenH();
                // The button's top sits 50 dp above the screen bottom. If dp2px(50) is 150 on a
                // 1920 px screen, topMargin is 1770, and a 31 dp (93 px) button ends at 1863.
                params.topMargin = screenH - UIUtils.dp2px(50);

            } else {
                // 不是最后一个页面
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = UIUtils.dp2px(26);
                int screenW = UIUtils.getScreenW();
                btn.setText("跳过");
                // Measuring before layout gives the width needed to right-align through
                // leftMargin. With screenW 1080, dp2px(26) = 78 and a 200 px button, leftMargin is
                // 802, so the button ends 78 px from the right edge.
                btn.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int btnWidth = btn.getMeasuredWidth();
                params.leftMargin = screenW - UIUtils.dp2px(26) - btnWidth;
                btn.setTextColor(Color.parseColor("#222222"));
                btn.setBackgroundColor(Color.parseColor("#00000000"));
            }

            layout.addView(btn, params);

            mListData.add(layout);


            // 准备指示点
            View point = new View(getContext());
            point.setBackgroundResource(R.drawable.point_normal);
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                    UIUtils.dp2px(8), UIUtils.dp2px(8));
            // Only the first dot starts selected; the others get a 10 px gap, given in raw pixels
            // rather than dp.
            if (i != 0) {
                ll_params.leftMargin = 10;
            } else {
                point.setBackgroundResource(R.drawable.point_select);
                currentPoint = point;
            }
            m_pointContainer.addView(point, ll_params);


        }
        // 创建适配器
        mPager.setAdapter(new MyAdapter());
        // The fragment itself receives page changes, which drive the dot highlighting.
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(0);
        return rootView;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Pages are not created on demand: instantiateItem adds the prebuilt layout for that position
     * to mPager, and destroyItem removes the same object.
     */
    class MyAdapter extends PagerAdapter {

        // 返回页面数
        @Override
        public int getCount() {

            return mListData != null ? mListData.size() : 0;
        }

        // 判断 view 和 返回的 object 是否是同一个对象
        @Override
        public boolean isViewFromObject(View view, Object object) {

            // The layout object itself is the key, so identity is the check.
            return view == object;
            // object == instantiateItem()返回的值
        }

        // container - viewpager 自身
        // position - 第几个页面
        // 用于创建对应页面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            RelativeLayout layout = mListData.get(position);
            // 自己添加到 Viewpager 里面
            mPager.addView(layout);

            // 返回的 object, 作为 isViewFromObject()返回的 object
            return layout;

        }

        // 从 ViewPager 中移除对应位置的页面
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            RelativeLayout layout = mListData.get(position);
            mPager.removeView(layout);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Dots and pages are one to one, so the dot at index position is selected and every other
        // dot is reset.
        int count = m_pointContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = m_pointContainer.getChildAt(i);
            view.setBackgroundResource(position == i ? R.drawable.point_select : R.drawable.point_normal);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The host must be RootViewActivity; any other activity makes this cast throw
            // ClassCastException.
            RootViewActivity rootViewActivity = (RootViewActivity) NewFeatureFragment.this.getActivity();
            rootViewActivity.pushHomesActivity();
        }
    }

}
