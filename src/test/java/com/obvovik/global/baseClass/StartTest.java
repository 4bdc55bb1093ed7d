/*
 * Robolectric tests for the start-up path. The root activity shows guide pages on a first start
 * and a splash on later starts, and both lead to HomePagesActivity. The home then lists courses,
 * asks before leaving on back, and exposes header and status-bar setters. Activities are built
 * with Robolectric's setup, which creates, starts and resumes them. Navigation is checked by
 * reading the next started Intent from the activity's shadow, not by running the target activity.
 * Work that finishes later is awaited by polling with Env.until.
 */
package com.obvovik.global.baseClass;

import static com.obvovik.Env.put;
import static com.obvovik.Env.until;
import static com.obvovik.Env.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.Env;
import com.obvovik.index.activity.HomePagesActivity;
import com.obvovik.yasi2.DirLoad;
import com.obvovik.yasi2.R;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Directory list from sdcard().GetInitDir(). Tests write seed files under its first entry and
     * pass the whole list to the canshu lookups.
     */
    private final List<String> roots = new sdcard().GetInitDir();

    @Before
    public void fresh() throws Exception {
        // Env.fresh runs before every test, so each one starts from the same environment.
        Env.fresh();
    }

    private int background(View v) {
        // Robolectric records the resource id a drawable was created from. An indicator dot's
        // state is therefore compared by id, point_select or point_normal, rather than by pixels.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Waits for the activity, or one of its threads, to start the next one. */
    private Intent next(Activity activity) {
        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local. getNextStartedActivity takes the intent off the shadow's queue, so the
        // first non-null result must be stored here and cannot be read again.
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theFirstStartShowsTheGuidePagesWhoseButtonsOpenTheHome() {
        // No start-count file has been seeded, so RootViewActivity takes the first-start branch
        // and creates newFeatureFragment.
        RootViewActivity root = Robolectric.buildActivity(RootViewActivity.class).setup().get();
        View page = root.newFeatureFragment.getView();
        ViewPager pager = page.findViewById(R.id.newfeature_pager);
        LinearLayout dots = page.findViewById(R.id.point_container);
        // There are three guide pages and one indicator dot per page, and the first dot starts
        // selected.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.point_select, background(dots.getChildAt(0)));

        // Passing false for smooth scrolling makes the page change take effect at once. The dots
        // have therefore already moved from index 0 to index 2 when the next asserts run.
        pager.setCurrentItem(2, false);
        assertEquals(R.drawable.point_normal, background(dots.getChildAt(0)));
        assertEquals(R.drawable.point_select, background(dots.getChildAt(2)));
        // The start button is found by position: the second child of the pager's last child view.
        Button start = (Button) ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).getChildAt(1);
        assertEquals("开始学习", start.getText());
        // getTextSize reports pixels. The xhdpi qualifier on this test fixes the density, so the
        // expected 16 holds only at that density.
        assertEquals(16f, start.getTextSize(), 0);
        start.performClick();
        assertEquals(HomePagesActivity.class.getName(), next(root).getComponent().getClassName());
        // The root must finish after starting the home so that it leaves the back stack.
        assertTrue(root.isFinishing());
    }

    @Test
    public void aLaterStartShowsTheSplashThenTheHomeAndCountsEachStart() {
        // Seeding this file under the first root with "3" makes the following builds take the
        // later-start branch.
        canshu.writeStrToFile("3", roots.get(0) + "/umeng_FuFeiYeQiDongCiShu");
        // This first build is discarded; it only counts one start, so the second build below sees
        // two starts.
        Robolectric.buildActivity(RootViewActivity.class).setup();
        RootViewActivity root = Robolectric.buildActivity(RootViewActivity.class).setup().get();
        assertNotNull(root.splashFragment.getView().findViewById(R.id.splashqudaologo));
        assertEquals(null, root.newFeatureFragment);
        // Two builds gave a start number of 2, so each start adds exactly one. The seeded file is
        // consumed, and CheckFilePath returns an empty path when a file exists under no root.
        assertEquals("2", canshu.getStrFromFile(roots, "/umeng_startNumber"));
        assertEquals("", canshu.CheckFilePath("/umeng_FuFeiYeQiDongCiShu", roots));
        assertEquals(HomePagesActivity.class.getName(), next(root).getComponent().getClassName());
    }

    @Test
    public void theSplashShowsTheChannelLogoThenOpensTheHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView logo = splash.findViewById(R.id.splashqudaologo);
        // Intrinsic width depends on density, and this test sets no qualifier, so 240 is the width
        // at Robolectric's default density.
        assertEquals(240, logo.getDrawable().getIntrinsicWidth());
        // The splash opens the home from a step that finishes later, so both the intent and the
        // finishing are polled rather than read once.
        assertEquals(HomePagesActivity.class.getName(), next(splash).getComponent().getClassName());
        until(splash::isFinishing);
    }

    @Test
    public void theHomeShowsItsHeaderAndCoursesAndACourseOpensItsDirectory() throws Exception {
        // Provides the two objects the home fetches on start. One is a zip whose entry is expected
        // at /home/db.tmp/kuaijie.txt; the other is the pay XML expected at /product.pay. Both are
        // checked at the end of the test.
        put("Feiyi/home/home.zip", zip("home/db.tmp/kuaijie.txt", "{}"));
        put("Www/home/payxml", "<pay/>");
        HomePagesActivity home = Robolectric.buildActivity(HomePagesActivity.class).setup().get();
        // With nothing selected, NowClass is 1, 2, none, and DirLoad below receives the same list.
        assertEquals(Arrays.asList("1", "2", "none"), home.NowClass);
        assertEquals(1, home.headerImage.getDrawable().getLevel());
        assertEquals("雅思学习", home.tv_title.getText());
        // A raw ACTION_DOWN at (1, 1) goes through the setting image's touch handling, which swaps
        // in set2_sel while it is pressed.
        home.setting.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.set2_sel, shadowOf(home.setting.getDrawable()).getCreatedFromResId());

        LinearLayout list = home.findViewById(R.id.home_list);
        assertEquals("听力", ((TextView) list.getChildAt(0)).getText());
        assertEquals("雅思听力  基础", ((TextView) list.getChildAt(1)).getText());
        list.getChildAt(1).performClick();
        // Row 0 is a section title, so row 1 is the first course. Clicking it starts DirLoad with
        // Cid 1 and the current NowClass list.
        Intent dir = shadowOf(home).getNextStartedActivity();
        assertEquals(DirLoad.class.getName(), dir.getComponent().getClassName());
        assertEquals("1", dir.getStringExtra("Cid"));
        assertEquals(home.NowClass, dir.getStringArrayListExtra("NowClass"));

        // The two Osstemp markers show that both background fetches have finished; only then are
        // their written contents checked.
        until(() -> canshu.CheckFilePath("/Osstemp/payTmp", roots) != "" && canshu.CheckFilePath("/Osstemp/homeTmp", roots) != "");
        assertEquals("{}", canshu.getStrFromFile(roots, "/home/db.tmp/kuaijie.txt"));
        assertEquals("<pay/>", canshu.getStrFromFile(roots, "/product.pay"));
    }

    @Test
    public void backAsksBeforeLeavingAndStaysOnNo() {
        HomePagesActivity home = Robolectric.buildActivity(HomePagesActivity.class).setup().get();
        // The KeyEvent is null, so onKeyDown has to decide from the key code alone.
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出学习", shadowOf(dialog).getTitle());
        // The negative button only closes the dialog, so the home must stay open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());
        assertEquals("是的", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void theHomeBaseSetsItsHeaderBarAndViewPagerImages() {
        HomePagesActivity home = Robolectric.buildActivity(HomePagesActivity.class).setup().get();
        View header = home.findViewById(R.id.viewgroup);
        // These setters come from the home's base class and act on the header group R.id.viewgroup
        // and its title view.
        home.setPageTitleText("新标题");
        home.setPageTitleColor(Color.RED);
        TextView title = home.findViewById(R.id.tv_title);
        assertEquals("新标题", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        // Hiding the header gives INVISIBLE, not GONE, so the header keeps its layout space.
        home.setTopVisible(false);
        assertEquals(View.INVISIBLE, header.getVisibility());
        home.setTopVisible(true);
        assertEquals(View.VISIBLE, header.getVisibility());
        // Both setTopBgColor and changeBgColor replace the header background with a ColorDrawable,
        // and the later call wins.
        home.setTopBgColor(Color.GREEN);
        assertEquals(Color.GREEN, ((ColorDrawable) header.getBackground()).getColor());
        home.changeBgColor(Color.BLUE);
        assertEquals(Color.BLUE, ((ColorDrawable) header.getBackground()).getColor());

        // initBitmap fills two top images and one bottom image, and the first top bitmap is 40 px
        // wide.
        home.initBitmap();
        assertEquals(2, home.bitmaps_top.size());
        assertEquals(1, home.bitmaps_bottom.size());
        assertEquals(40, home.bitmaps_top.get(0).getWidth());
        home.settingTarLinearLayoutStyle();
        // The tar view's height must equal the status-bar height passed through dip2px.
        // FLAG_TRANSLUCENT_STATUS must be set so content can reach behind the status bar.
        assertEquals(canshu.dip2px(home, canshu.getStatusBarHeight(home)), home.findViewById(R.id.tar).getLayoutParams().height);
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
    }
}
