/*
 * Robolectric tests of the app's helpers: UIUtils threading, measures and image loading, the
 * UMStatistic calls, the home page beans parsed from JSON, FastBlur, and the custom image views.
 * Image files are written below root, where the helpers look before falling back to the shipped
 * assets. Recorder replaces drawing with a record, so the tests can check which bitmap a view drew
 * and where.
 */
package com.obvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvovik.global.tools.UIUtils;
import com.obvovik.global.tools.UMStatistic;
import com.obvovik.index.activity.HomePagesActivity;
import com.obvovik.index.bean.HomeKuaijieBean;
import com.obvovik.index.bean.HomePageBean;
import com.obvovik.index.bean.HomePagesBean;
import com.obvovik.index.cview.GaosiImageview;
import com.obvovik.index.cview.RectImageview;
import com.obvovik.index.cview.ScaleImageView;
import com.obvovik.yasi2.R;
import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;
import com.obvovik.zcw.utils.FastBlur;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The directory that canshu.GetWriteSdCard picks from the data roots given index 0; store
     * writes below it.
     */
    private final String root = canshu.GetWriteSdCard(new sdcard().GetInitDir(), 0);

    /** A canvas that keeps the bitmaps drawn on it. */
    static class Recorder extends Canvas {
        /**
         * Each entry holds the bitmap together with its position, or with its source and
         * destination rects.
         */
        final List<Object[]> drawn = new ArrayList<>();

        Recorder() {
            // A real backing bitmap keeps the canvas valid, even though the overridden calls never
            // touch it.
            super(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap b, float left, float top, Paint paint) {
            drawn.add(new Object[] {b, left, top});
        }

        @Override
        public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
            drawn.add(new Object[] {b, src, dst});
        }
    }

    private void store(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Copies the avatar resource, which the assertions show is 20 px wide, against 24 px for
        // the shipped asset.
        Files.copy(getClass().getResourceAsStream("/images/avatar.png"), file.toPath());
    }

    private int width(ImageView view) {
        // This only works while the view holds a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void uiUtilsRunsOnTheMainThreadAtOnceAndPostsFromAnother() throws Exception {
        List<String> ran = new ArrayList<>();
        // On the main thread the task runs before runOnUIThread returns.
        UIUtils.runOnUIThread(() -> ran.add("main"));
        assertEquals(Arrays.asList("main"), ran);
        Thread other = new Thread(() -> UIUtils.runOnUIThread(() -> ran.add(Thread.currentThread().getName())));
        other.setName("worker");
        other.start();
        other.join();
        // From another thread the task is only posted, so nothing new has run after join until the
        // main looper idles. It then runs under the test's own thread name, which is the main
        // thread.
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Thread.currentThread().getName(), ran.get(1));
    }

    @Test
    public void uiUtilsConvertsMeasuresAndReadsResources() {
        assertEquals(Color.WHITE, UIUtils.getColor(android.R.color.white));
        assertEquals(app.mContext.getResources().getDisplayMetrics().widthPixels, UIUtils.getScreenW());
        assertTrue(UIUtils.getScreenH() > UIUtils.getScreenW());
        assertEquals(UIUtils.dp2px(10), Math.round(10 * app.mContext.getResources().getDisplayMetrics().density));
        // dp2px followed by px2dp brings 10 dp back to 10.
        assertEquals(10, UIUtils.px2dp(UIUtils.dp2px(10)));
        assertTrue(UIUtils.getStringArr(android.R.array.emailAddressTypes).length > 0);
        assertTrue(UIUtils.getXMLView(R.layout.activity_setting).findViewById(R.id.setting_logout) != null);
    }

    @Test
    public void uiUtilsSetsImagesFromTheStoreElseTheAssetsAndBlurs() throws Exception {
        ImageView view = new ImageView(app.mContext);
        // With nothing stored, 1.png comes from the assets and is 24 px wide.
        UIUtils.setImage("1.png", view, true);
        assertEquals(24, width(view));
        store("home/db.tmp/kuaijie/2.png");
        // After store, the 20 px file in home/db.tmp/kuaijie is used instead of the asset.
        UIUtils.setImage("2.png", view, false);
        assertEquals(20, width(view));

        // The course overload looks under taocan/<course>/image, so only storing
        // taocan/1/image/1.png switches it to the 20 px file.
        UIUtils.setImage("1.png", "1", view);
        assertEquals(24, width(view));
        store("taocan/1/image/1.png");
        UIUtils.setImage("1.png", "1", view);
        assertEquals(20, width(view));

        RelativeLayout parent = new RelativeLayout(app.mContext);
        // The view gets a RelativeLayout parent before setLogo, and the result of setLogo is read
        // back from the view's layout params.
        parent.addView(view);
        UIUtils.setLogo("official.png", view);
        assertEquals(UIUtils.dp2px(240), view.getLayoutParams().width);
        assertEquals(UIUtils.dp2px(80), view.getLayoutParams().height);

        UIUtils.setGaosiImageview(R.drawable.w, view);
        assertEquals(30, width(view));
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
    }

    @Test
    public void myShotCutsOffTheStatusBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bitmap shot = UIUtils.myShot(activity);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The expected height is the display height less frame.top, the strip above the visible
        // frame.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight() - frame.top, shot.getHeight());
    }

    @Test
    public void umStatisticSendsEachEventTypeWithoutAKey() {
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        // There are no assertions, so the test passes as long as no call throws, including the one
        // with a null map and the one with the unknown type 9.
        UMStatistic.postUMEvent(app.mContext, UMStatistic.Event_Class, "open", null, 0);
        UMStatistic.postUMEvent(app.mContext, UMStatistic.Event_Class, "open", map, 0);
        UMStatistic.postUMEvent(app.mContext, UMStatistic.Event_Value, "time", map, 3);
        UMStatistic.postUMEvent(app.mContext, 9, "none", null, 0);
    }

    @Test
    public void homeKuaijieBeanListsThisPackagesShortcutsInTheirOrder() throws Exception {
        HomeKuaijieBean bean = new HomeKuaijieBean(app.mContext);
        // The shortcuts of this package come in the order "2" then "1", and the bean list follows
        // that order: the 雅思口语 course first and course 1 second.
        assertEquals(Arrays.asList("2", "1"), bean.kuaijie);
        assertEquals("雅思口语", bean.beanArrayList.get(0).title);
        assertEquals("1", bean.beanArrayList.get(1).courseID);

        // A kuaijie.txt that names only another package leaves this one with no shortcuts and no
        // bean list.
        canshu.writeStrToFile("{\"other.app\": [\"1\"]}", root + "/home/db.tmp/kuaijie.txt");
        bean = new HomeKuaijieBean(app.mContext);
        assertTrue(bean.kuaijie.isEmpty());
        assertNull(bean.beanArrayList);
    }

    @Test
    public void homeBeansFlattenGroupsIntoHeaderAndDetailRows() {
        String detail = "{\"courseIcon\":\"i\",\"courseID\":\"5\",\"type\":2,\"title1\":\"a\",\"title2\":\"b\",\"title3\":\"c\"}";
        // Unlike detail, this entry has no type and no second or third title.
        String partial = "{\"courseIcon\":\"i\",\"courseID\":\"6\",\"title1\":\"x\"}";
        HomePageBean page = new HomePageBean("{\"business\":{\"packageName\":\"p\",\"packageID\":[\"a\",\"b\"],\"data\":["
                + "{\"topIcon\":\"t0\",\"details\":[" + detail + "," + partial + "]},{\"topIcon\":\"t1\",\"details\":[" + detail + "]}]}}");
        // Two groups flatten to five rows: header, detail, partial, header, detail.
        assertEquals(5, page.datas.size());
        assertEquals(-100, page.datas.get(0).imagetype);
        assertEquals("-1", page.datas.get(0).courseID);
        assertEquals(2, page.datas.get(1).imagetype);
        assertEquals(0, page.datas.get(2).imagetype);
        assertNull(page.datas.get(2).title1);
        Map<Object, Object> scroll = new HashMap<>(page.scrollviewmap);
        // scrollviewmap maps each group to its header row: group 0 starts at row 0 and group 1 at
        // row 3.
        assertEquals(Map.of(0, 0, 1, 3), scroll);
        // listmap keys run one above the row index: keys 1 to 3 are rows 0 to 2 of group 0, and
        // keys 4 and 5 are rows 3 and 4 of group 1.
        assertEquals(Map.of(1, 0, 2, 0, 3, 0, 4, 1, 5, 1), new HashMap<Object, Object>(page.listmap));
        // Only the first package id is shown.
        assertTrue(page.packageid.get(0).isShow);
        assertFalse(page.packageid.get(1).isShow);

        HomePagesBean pages = new HomePagesBean(homeJson());
        // The shipped home JSON gives four cells; cell 0 is a -100 header with no list, and
        // scrollviewmap puts group 1 at cell 2.
        assertEquals(4, pages.data.size());
        assertEquals("-100", pages.data.get(0).cellType);
        assertNull(pages.data.get(0).cellList);
        assertEquals("1", pages.data.get(1).cellList.get(0).courseID);
        assertEquals(Map.of(0, 0, 1, 2), new HashMap<Object, Object>(pages.scrollviewmap));
    }

    /** The home JSON that the app ships. */
    private static String homeJson() {
        try {
            // HOME_FILE without its first character is used as the asset path.
            return new String(app.mContext.getAssets().open(HomePagesActivity.HOME_FILE.substring(1)).readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fastBlurMixesNeighbouringPixels() {
        Bitmap b = Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 10; x++) {
            b.setPixel(x, 0, x < 5 ? Color.BLACK : Color.WHITE);
        }
        // With false, b is copied, so b stays black while the copy changes; with radius 2, pixel 4
        // averages to 102 and both ends keep their pure colours.
        Bitmap blurred = FastBlur.doBlur(b, 2, false);
        assertEquals(Color.BLACK, b.getPixel(4, 0));
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertEquals(Color.rgb(102, 102, 102), blurred.getPixel(4, 0));
        assertEquals(Color.WHITE, blurred.getPixel(9, 0));
        // With true and a mutable b (createBitmap returns one), doBlur blurs b itself and returns
        // the same object.
        assertEquals(b, FastBlur.doBlur(b, 2, true));
        assertNotEquals(Color.BLACK, b.getPixel(4, 0));
    }

    @Test
    public void viewsDrawTheirBlurredOrComposedCopies() {
        GaosiImageview gaosi = new GaosiImageview(app.mContext);
        gaosi.setImageBitmap(Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888));
        gaosi.layout(0, 0, 50, 40);
        Recorder canvas = new Recorder();
        gaosi.draw(canvas);
        // The last drawBitmap call is the blurred copy: 30 px wide and stretched over the whole 50
        // × 40 view.
        Object[] blurred = canvas.drawn.get(canvas.drawn.size() - 1);
        assertEquals(30, ((Bitmap) blurred[0]).getWidth());
        assertEquals(new Rect(0, 0, 50, 40), blurred[2]);
        gaosi.setImageDrawable(new ColorDrawable(Color.RED));
        // A drawable that is not a bitmap must draw without throwing.
        gaosi.draw(canvas);

        RectImageview rect = new RectImageview(app.mContext, null);
        rect.layout(0, 0, 60, 80);
        canvas = new Recorder();
        rect.draw(canvas);
        assertTrue(canvas.drawn.isEmpty());
        rect.setImageBitmap(Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888));
        // Setting the bitmap marks the view dirty, so it is redrawn.
        assertTrue(rect.isDirty());
        rect.draw(canvas);
        Object[] composed = canvas.drawn.get(0);
        // A 30 px composed bitmap is drawn with its 30 × 40 corner scaled up to fill the 60 × 80
        // view.
        assertEquals(30, ((Bitmap) composed[0]).getWidth());
        assertEquals(new Rect(0, 0, 30, 40), composed[1]);
        assertEquals(new Rect(0, 0, 60, 80), composed[2]);
    }

    @Test
    public void scaleImageViewStacksZoomableImagesAndATapCallsBack() {
        ScaleImageView overlay = new ScaleImageView(app.mContext);
        List<String> calls = new ArrayList<>();
        overlay.setCallBack(() -> calls.add("removeView"));
        overlay.setBitMap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        overlay.setBitMap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Two setBitMap calls leave three children, and the test works on the last one.
        assertEquals(3, overlay.getChildCount());
        ImageView image = (ImageView) overlay.getChildAt(2);
        image.layout(0, 0, 400, 400);

        long t = SystemClock.uptimeMillis();
        // Two pointers with ids 0 and 1; a new PointerProperties has id 0.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // A pinch: pointer 0 goes down, then pointer 1 goes down 100 px to its right (150 and
        // 250). The pair then spreads to 120 px, then 200 px, then 1200 px (-400 and 800) before
        // pointer 1 lifts; 1 << 8 puts pointer index 1 into the action.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 150, 250}, {MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 150, 250},
                {MotionEvent.ACTION_MOVE, 140, 260}, {MotionEvent.ACTION_MOVE, 100, 300}, {MotionEvent.ACTION_MOVE, -400, 800},
                {MotionEvent.ACTION_POINTER_UP | 1 << 8, -400, 800}};
        for (int[] step : steps) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = step[1];
            b.x = step[2];
            a.y = b.y = 200;
            // Only the first event has one pointer; every other event carries both.
            int count = step[0] == MotionEvent.ACTION_DOWN ? 1 : 2;
            // Each event comes 50 ms after the one before.
            image.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, step[0], count, ids,
                    new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The spread grows twelvefold, from 100 px to 1200 px, yet the asserted scale is 4 on top
        // of the fit, so the zoom stops at 4x.
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(10 * 4f, m[Matrix.MSCALE_X], 0.01f); // fit-center scales 40 px to 400: 10x, then zoomed up to 4x

        // A tap on the image runs the removeView callback exactly once.
        image.performClick();
        assertEquals(Arrays.asList("removeView"), calls);
    }
}
