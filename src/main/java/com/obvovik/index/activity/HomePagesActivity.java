/*
 * The home screen, which fills a vertical list from the home JSON. downloadFile and loadHomePage
 * override hooks of BaseHomeCompatActivity. loadHomePage asks OSSRequestTool for the JSON, and on
 * success the text becomes a HomePagesBean that showHome turns into rows on the UI thread. Group
 * cells make gray title rows, while course cells make tappable rows that open the course directory
 * through OpenDirWin.
 */
package com.obvovik.index.activity;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.global.baseClass.BaseHomeCompatActivity;
import com.obvovik.global.tools.OSSRequestTool;
import com.obvovik.global.tools.OssDownload;
import com.obvovik.global.tools.UIUtils;
import com.obvovik.index.bean.HomePagesBean;
import com.obvovik.yasi2.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *     首页：课程列表
 *
 */
@ContentView(R.layout.activity_home)
public class HomePagesActivity extends BaseHomeCompatActivity {

    // 首页数据：本地 /home/allURL/home.json，没有则读 assets，然后从 OSS 更新
    public static final String HOME_FILE = "/home/allURL/home.json";
    public static final String HOME_KEY = "Feiyi/home/allURL/home.json";

    @ViewInject(R.id.home_list)
    private LinearLayout home_list;

    /**
     * Receives the product-info download's messages; none needs an answer here.
     */
    private Handler payHandler = new Handler();

    @Override
    protected void downloadFile() {
        // Starts an OssDownload task over the data roots, with its messages going to payHandler.
        new OssDownload(this, NowSdPath, 2, 0, 0, "", payHandler, verInfo).execute("");
    }

    @Override
    protected void loadHomePage() {
        OSSRequestTool.getInstance().getOssString(HOME_KEY, HOME_FILE, new OSSRequestTool.OssCenterCallBack() {
            @Override
            public void successCallback(final Object result) {
                // showHome changes views, which Android allows only on the main thread, so the
                // work is posted to the UI thread whatever thread the callback arrives on.
                UIUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        showHome(new HomePagesBean((String) result));
                    }
                });
            }

            // Progress, failure and empty results are ignored, leaving whatever the list already
            // shows.
            @Override
            public void progressCallback(int currentsize) {
            }

            @Override
            public void failureCallback(String error) {
            }

            @Override
            public void emptyCallback(String str) {
            }
        });
    }

    /**
     * One row an entry of the bean's data: a group row ("-100") with its topIcon as its title,
     * then a row a course with its titles; tapping a course opens its directory.
     */
    private void showHome(HomePagesBean bean) {
        // Without data the list is left exactly as it was.
        if (bean.data == null) {
            return;
        }
        if (bean.packageName != null) {
            setPageTitleText(bean.packageName);
        }
        // Clearing first means a second successful load rebuilds the list instead of appending to
        // it.
        home_list.removeAllViews();
        for (HomePagesBean.HomeBeantype cell : bean.data) {
            // For example, a cell {"-100", topIcon "Listening"} followed by one cell with two
            // courses gives three rows: the gray "Listening" row and two course rows.
            if ("-100".equals(cell.cellType)) {
                // row() already adds the view to the list, so the returned view is used only to
                // set the gray background. Group rows get no click listener.
                TextView group = row(cell.topIcon);
                group.setBackgroundColor(Color.parseColor("#e0e0e0"));
                continue;
            }
            for (final HomePagesBean.HomeBeanDetailsCourse course : cell.cellList) {
                // Two spaces separate the course's titles, e.g. "Unit 1  Listening".
                TextView row = row(course.title1 + "  " + course.title2);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenDirWin(course.courseID);
                    }
                });
            }
        }
    }

    /**
     * Builds a dark 16sp text row with 12dp padding on every side and appends it to home_list as a
     * side effect.
     */
    private TextView row(String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(Color.parseColor("#222222"));
        row.setTextSize(16);
        int pad = UIUtils.dp2px(12);
        row.setPadding(pad, pad, pad, pad);
        home_list.addView(row);
        return row;
    }
}
