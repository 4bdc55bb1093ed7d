/*
 * Sets up process-wide statics when the application starts, which happens before any activity.
 * Other classes therefore read mContext, mHandlers, the thread ids and oss only after this runs.
 * It also starts xUtils, sets the data folder name in canshu and caches the data roots in
 * ProjectInfo.
 */
package com.obvovik.yasi2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.obvovik.global.projectInfo.ProjectInfo;

import org.xutils.x;

/**
 * The application: holds the main-thread context, handler and thread id that UIUtils relies on,
 * and the OSS client of the bucket "appbbs". The data paths are set here, before any screen runs.
 */
public class app extends Application {

	public static Context mContext;
	public static Handler mHandlers;
	public static int mainThreadId;
	public static int myPid;
	public static OSSClient oss;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mHandlers = new Handler();
		// Taken in onCreate, so this is the main thread's id.
		mainThreadId = android.os.Process.myTid();
		myPid = android.os.Process.myPid();
		x.Ext.init(this);

		canshu.Path_Main = ProjectInfo.getDataPath();
		ProjectInfo.NowSdPath = new sdcard(this).GetInitDir();

		// The endpoint is a setting (res/values/settings.xml)
		oss = new OSSClient(this, getString(R.string.oss_endpoint),
				new OSSPlainTextAKSKCredentialProvider(getString(R.string.oss_key_id), getString(R.string.oss_key_secret)));
	}
}
