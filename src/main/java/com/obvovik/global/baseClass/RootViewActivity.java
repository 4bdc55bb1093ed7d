/*
 * Works as the launcher container that chooses between the new-feature guide and the splash
 * fragment. If the activity is relaunched by bringing an existing task forward, it finishes at
 * once. Otherwise it stamps the start dates, updates the launch-count files and compares the
 * version name saved in the "version" preferences with the current one. A differing value,
 * including the empty first-run default, shows NewFeatureFragment and saves the new version; a
 * matching value shows SplashViewFragment. pushHomesActivity swaps this activity for the home
 * screen.
 */
package com.obvovik.global.baseClass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obvovik.global.matedata.Constant;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.global.tools.FileUtils;
import com.obvovik.index.activity.HomePagesActivity;
import com.obvovik.yasi2.R;

import java.util.Date;

/**
 *     根页面（启动页面的容器）
 *
 */
public class RootViewActivity extends BaseFragmentActivity {

    private FragmentTransaction fc;
    private FragmentManager fm;

    public NewFeatureFragment newFeatureFragment;
    public SplashViewFragment splashFragment;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag means an existing task was brought forward, so this extra instance closes
        // without building any UI.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!= 0) {
            finish();
        }else {
            setContentView(R.layout.activity_rootview);
            Constant.inidate = new Date();
            Constant.splashdate =  new Date();
            FileUtils.setNumToFile("umeng_startNumber");
            FileUtils.deleteFile("umeng_FuFeiYeQiDongCiShu");

            // 读取保存在 SharedPreferences 中的版本号
            SharedPreferences preferences = getSharedPreferences("version", MODE_PRIVATE);
            // The "" default makes the first launch differ from the current version, unless that
            // version name is also empty.
            String oldVersion = preferences.getString("versionName", "");
            String currentVersionName = ProjectInfo.getVersionName();

            fm = getSupportFragmentManager();
            fc = fm.beginTransaction();

            //如果是第一次进入该应用，版本号为空，两版本号不一致
            //将最新版本号，保存到 SharedPreferences 中
            //进入新特性页面
            if (!oldVersion.equals(currentVersionName)) {
                newFeatureFragment = new NewFeatureFragment();
                fc.add(R.id.spalash_content, newFeatureFragment);
                fc.show(newFeatureFragment);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("versionName", currentVersionName); //更新导航页显示版本
                // The version is saved before the guide is shown, so the next launch shows the
                // splash even if the user leaves the guide early.
                editor.commit();
            }else {
                splashFragment = new SplashViewFragment();
                fc.add(R.id.spalash_content, splashFragment);
                fc.show(splashFragment);
            }

            fc.commit();
        }
    }



    /**
     * Called from NewFeatureFragment's buttons; finishing keeps the launcher out of the back
     * stack.
     */
    public void pushHomesActivity(){
        Intent intent = new Intent (this, HomePagesActivity.class);
        this.startActivity(intent);
        this.finish();
    }
}
