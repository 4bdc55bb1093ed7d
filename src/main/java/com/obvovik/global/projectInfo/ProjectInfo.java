/*
 * Answers build and user questions from the application context in app.mContext, so it works only
 * after the application has been created. The signed-in user id lives in the private preferences
 * file "user" under the key "userid". setUserId writes or removes it, and getUserId reads it back.
 */
package com.obvovik.global.projectInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.obvovik.yasi2.app;

import java.util.List;

/**
 * Facts about this build and the signed-in user.
 */
public class ProjectInfo {

    /**
     * The data roots, external storage first. Set by the application before any screen runs.
     */
    public static List<String> NowSdPath;

    // 存储根目录下的数据文件夹
    public static String getDataPath() {
        return "/yasi2";
    }

    public static String getVersionName() {
        try {
            return app.mContext.getPackageManager()
                    .getPackageInfo(app.mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields "" instead of throwing.
            return "";
        }
    }

    /**
     * Returns the literal "" when nobody is signed in: callers compare with == "".
     */
    public static String getUserId() {
        String id = user().getString("userid", "");
        return id.isEmpty() ? "" : id;
    }

    /**
     * An empty id signs the user out.
     */
    public static void setUserId(String id) {
        // A null id throws NullPointerException here. Removing the key, rather than storing "",
        // makes getUserId fall back to its "" default.
        if (id.isEmpty()) {
            user().edit().remove("userid").commit();
        } else {
            user().edit().putString("userid", id).commit();
        }
    }

    private static SharedPreferences user() {
        return app.mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }
}
