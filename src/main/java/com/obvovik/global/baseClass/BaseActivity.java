package com.obvovik.global.baseClass;

import android.app.Activity;

/**
 * 普通页面基类
 */
public class BaseActivity extends Activity {
}
