/*
 * Shows a splash with a channel-specific logo, stamps the start dates and updates the launch-count
 * files, then opens HomePagesActivity after one second and closes itself. The timer created in
 * openMain is cancelled in onDestroy.
 */
package com.obvovik.global.baseClass;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.obvovik.global.matedata.Constant;
import com.obvovik.global.tools.FileUtils;
import com.obvovik.global.tools.UIUtils;
import com.obvovik.index.activity.HomePagesActivity;
import com.obvovik.yasi2.R;
import com.obvovik.yasi2.canshu;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 *     闪屏页面
 *
 */

public class SplashActivity extends BaseActivity {

    private ImageView back_image;
    //渠道Logo
    private ImageView logo_image;

    private static List<NameValuePair> postParams;

    /**
     * Created only in openMain; onDestroy calls cancel on it, so openMain has to have run in
     * onCreate first.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logo_image = (ImageView)findViewById(R.id.splashqudaologo);
        back_image = (ImageView)findViewById(R.id.splashbackImage);
        Constant.inidate = new Date();
        Constant.splashdate = new Date();
        setLogoImage();
        openMain();

        FileUtils.setNumToFile("umeng_startNumber");
        FileUtils.deleteFile("umeng_FuFeiYeQiDongCiShu");
    }


    private void setLogoImage(){
        // The logo file name is the channel code plus ".png"; for example, code "abc" loads
        // "abc.png".
        String NowQudao = canshu.getChannelCode(this,true);
        UIUtils.setLogo(NowQudao+".png",logo_image);
    }


    /**
     * After 1000 ms opens the home page and closes the splash screen. The task runs on the Timer's
     * own thread, not the UI thread; leaving the splash before then cancels it.
     */
    public void openMain(){
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, HomePagesActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        };
        timer = new Timer();
        timer.schedule(task,1000);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending one-second task so a destroyed splash does not start the home screen.
        timer.cancel();
    }

}
