/*
 * Shows the splash layout with a logo chosen by channel code, then after one second asks the
 * hosting RootViewActivity to open the home page. A java.util.Timer drives the delay: onCreateView
 * schedules it and onDestroyView cancels it. The fragment must therefore be hosted by a
 * RootViewActivity, and the timer exists only between these two calls.
 */
package com.obvovik.global.baseClass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvovik.global.tools.UIUtils;
import com.obvovik.yasi2.R;
import com.obvovik.yasi2.canshu;

import java.util.Timer;
import java.util.TimerTask;

/**
 *     闪屏Fragment：RootViewActivity 非首次启动时显示，1 秒后进入首页
 *
 */
public class SplashViewFragment extends Fragment {

    private Timer timer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_splash, container, false);
        ImageView logo_image = (ImageView) rootView.findViewById(R.id.splashqudaologo);
        // The logo file name is the lower-case channel code plus ".png", so channel "ABC" gives
        // "abc.png". With no channel the name is just ".png".
        UIUtils.setLogo(canshu.getChannelCode(getContext(), true) + ".png", logo_image);

        // As SplashActivity: after 1000 ms, on the Timer's own thread, the root opens the home page,
        // unless the splash is left before then.
        final RootViewActivity rootViewActivity = (RootViewActivity) getActivity();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                rootViewActivity.pushHomesActivity();
            }
        }, 1000);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling drops the pending task, so leaving the splash within the second does not push
        // the home page from a dead fragment.
        timer.cancel();
    }
}
