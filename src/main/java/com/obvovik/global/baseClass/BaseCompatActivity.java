package com.obvovik.global.baseClass;

import android.app.Activity;

/**
 * 首页基类的父类
 */
public class BaseCompatActivity extends Activity {
}
