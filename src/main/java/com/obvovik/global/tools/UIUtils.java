/*
 * Static helpers for screen metrics, unit conversion, threading and image loading, all resolving
 * resources through the shared context in app.mContext. runOnUIThread compares the current thread
 * id with app.mainThreadId and posts to the app handler otherwise. The image setters decode
 * bitmaps from assets or from a file found on storage and set them on an ImageView. If an
 * exception occurs, the error is printed and the view is not updated. Both setImage variants
 * reassign the shared ProjectInfo.NowSdPath on every call before looking up files.
 */
package com.obvovik.global.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;
import com.obvovik.zcw.utils.FastBlur;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//日常常用的工具类API
public class UIUtils {

    public static boolean isIsshow2 = false;

    // 获取Color.XX
    public static int getColor(int colorId) {
        return getContext().getResources().getColor(colorId);
    }


    public static int getScreenW() {
        WindowManager wm = (WindowManager) UIUtils.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels; getScreenH returns the height the same way.
        return  wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenH(){
        WindowManager wm = (WindowManager) UIUtils.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        return  wm.getDefaultDisplay().getHeight();
    }

    public static View getXMLView(int layout) {
        return View.inflate(getContext(), layout, null);
    }

    public static Context getContext() {
        return app.mContext;
    }

    public static Handler handler() {
        return app.mHandlers;
    }

    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns. Otherwise it is queued
        // on the handler, so callers cannot rely on it having run yet.
        if (isInMainThread()) {
            runnable.run();
        }else {
            handler().post(runnable);
        }
    }

    private static boolean isInMainThread() {
        int tid = android.os.Process.myTid();
        return tid == app.mainThreadId;
    }

    public static int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(int pix){
        float density = getContext().getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, which truncates to
        // 33.
        return (int) (pix / density + 0.5f);

    }

    public static String[] getStringArr(int arr) {
        return getContext().getResources().getStringArray(arr);
    }


    //截屏方法
    public static Bitmap myShot(Activity activity){
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();
        //状态栏高度
        Rect rectStatus = new Rect();
        view.getWindowVisibleDisplayFrame(rectStatus);
        // The top of the visible frame is used as the status bar height, and the copy starts below
        // it. For example, a 1080x1920 screen with a top of 63 gives a 1080x1857 bitmap.
        int statusBarHeights = rectStatus.top;
        //屏幕宽高
        Display display = activity.getWindowManager().getDefaultDisplay();
        int widths = display.getWidth();
        int heights = display.getHeight();

        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,statusBarHeights, widths, heights - statusBarHeights);
        // The drawing cache is released after the crop is taken from it.
        view.destroyDrawingCache();

       return bmp;
    }


    //快捷图片设置
    public static void setImage(String filename, ImageView imageView, boolean isFromAssets){

        sdcard isd = new sdcard();
        ProjectInfo.NowSdPath = isd.GetInitDir();
        // The asset branch uses the same relative path without the leading slash; inPath1 is used
        // only by the file branch.
        String inPath1 = canshu.CheckFilePath("/home/db.tmp/kuaijie/"+filename, ProjectInfo.NowSdPath);
        if(isFromAssets){
            InputStream in2 = null;
            try {
                in2 = getContext().getResources().getAssets().open("home/db.tmp/kuaijie/"+filename);
                Bitmap bitmap = BitmapFactory.decodeStream(in2);
                in2.close();
                imageView.setImageBitmap(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                File file = new File(inPath1);
                FileInputStream fin = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fin);
                fin.close();
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    //手机版本logo设置
    public static void setLogo(String filename, ImageView imageView){

        InputStream in2 = null;
        try {
            in2 = getContext().getResources().getAssets().open("shoufa/"+filename);
            Bitmap bitmap = BitmapFactory.decodeStream(in2);
            in2.close();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int ww = UIUtils.dp2px(240);//目标大小
            // Keeps the bitmap's aspect ratio at a width of 240 dp. A 600x300 image gives
            // 300*240/600 = 120 dp of height, and integer division truncates any fraction.
            int ratio = height * 240 /width;
            int hh = UIUtils.dp2px(ratio);//比例计算目标长度

            RelativeLayout.LayoutParams RL = new RelativeLayout.LayoutParams(ww,hh);
            RL.addRule(RelativeLayout.CENTER_HORIZONTAL);
            RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // These rules center the view horizontally and pin it 50 dp above the parent's bottom;
            // they apply only if the parent is a RelativeLayout.
            RL.bottomMargin = UIUtils.dp2px(50);

            imageView.setLayoutParams(RL);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //通过传递的参数，得到套餐图片数据
    public static void setImage(String filename,String tao_id,ImageView imageView){

        sdcard isd = new sdcard();
        ProjectInfo.NowSdPath = isd.GetInitDir();

        String inPath1 = canshu.CheckFilePath("/taocan/"+ tao_id + "/image/"+filename, ProjectInfo.NowSdPath);

        // An empty lookup result falls back to the bundled asset under the same taocan-relative
        // path.
        if("".equals(inPath1)){
            InputStream in2 = null;
            try {
                in2 = getContext().getResources().getAssets().open("taocan/"+ tao_id + "/image/"+filename);
                Bitmap bitmap = BitmapFactory.decodeStream(in2);
                in2.close();
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                File file = new File(inPath1);
                FileInputStream fin = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fin);
                fin.close();
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    public static void setGaosiImageview(int imgid,ImageView imageView){
        Bitmap bitmap = BitmapFactory.decodeResource(UIUtils.getContext().getResources(), imgid);
        Bitmap blurBitmap;// 先缩放图片，是内存开销更小
        // The image is shrunk to a third before blurring, so 900x600 becomes 300x200 (integer
        // division) and radius 8 then acts on the smaller bitmap.
        int scaleRatio = 3;
        int blurRadius = 8;

        blurBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scaleRatio,
                bitmap.getHeight() / scaleRatio, false);// 再进行高斯模糊处理
        blurBitmap = FastBlur.doBlur(blurBitmap, blurRadius, true);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(blurBitmap);
    }
}
