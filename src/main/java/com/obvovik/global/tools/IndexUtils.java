/*
 * Builds storage keys for the home and package zips through an eagerly created singleton.
 */
package com.obvovik.global.tools;

/**
 * OSS keys of the home and package zips, beside the course files under Feiyi/class/.
 */
public class IndexUtils {

    private static IndexUtils instance = new IndexUtils();

    public static IndexUtils getInstance() {
        return instance;
    }

    // 首页数据包，解压到数据根目录
    public String getHomeName() {
        return "Feiyi/home/home.zip";
    }

    // 套餐数据包，解压到 /taocan/<id>
    public String getTaoCanName(String taoid) {
        // The id "12" gives "Feiyi/taocan/12.zip".
        return "Feiyi/taocan/" + taoid + ".zip";
    }
}
