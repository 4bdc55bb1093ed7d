/*
 * Holds two shared start-up timestamps as public mutable statics.
 */
package com.obvovik.global.matedata;

import java.util.Date;

public class Constant {
    // 启动时间
    public static Date inidate;
    // 闪屏显示时间
    public static Date splashdate;
}
