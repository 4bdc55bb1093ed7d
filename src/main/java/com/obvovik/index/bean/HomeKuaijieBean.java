/*
 * Loads the home screen's shortcut list. The constructor reads two JSON texts, each from a path
 * that canshu.CheckFilePath resolves against the directories from sdcard.GetInitDir, or else from
 * the bundled assets. It then takes the course IDs listed under the running app's package name,
 * and findBean matches them against the course table into beanArrayList. All work happens in the
 * constructor, and read or parse errors are only printed.
 */
package com.obvovik.index.bean;

import android.content.Context;
import android.util.Log;

import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeKuaijieBean {

    public ArrayList<String> kuaijie;
    /**
     * One bean per match found by findBean, ordered first by shortcut ID and then by position in
     * the course table.
     */
    public ArrayList<CousesKuaijieBean> beanArrayList;

    public List<String> NowSdPath = new ArrayList<>();

    public HomeKuaijieBean(Context application) {

        sdcard sd = new sdcard();
        // This replaces the list created at the field declaration, so that initial empty list is
        // never used here.
        NowSdPath = sd.GetInitDir();

        String jsonString = "";

        // When CheckFilePath returns an empty path, the shortcut JSON comes from the APK assets
        // under the same relative path without the leading slash; any other result is opened as a
        // file.
        String kuaijie_url = canshu.CheckFilePath("/home/db.tmp/kuaijie.txt", NowSdPath);
        if (kuaijie_url.equals("")) {

            try {
                InputStream inputStream = application.getResources().getAssets().open("home/db.tmp/kuaijie.txt");

                // The stream is read into one buffer sized by available() and decoded as UTF-8; if
                // opening or reading throws, jsonString stays empty and the parse below throws.
                int len = inputStream.available();
                Log.d("url:", "len is:" + len);

                byte[] mybyte = new byte[len];

                inputStream.read(mybyte);
                jsonString = EncodingUtils.getString(mybyte, "UTF-8");
                inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {

            Log.d("url:", "Get 文件--ok!!");

            try {
                File fin = new File(kuaijie_url);
                FileInputStream inputStream = new FileInputStream(fin);

                int len = inputStream.available();
                Log.d("url:", "len is:" + len);

                byte[] mybyte = new byte[len];

                inputStream.read(mybyte);
                jsonString = EncodingUtils.getString(mybyte, "UTF-8");
                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String jsonString1 = "";
        // The course table is found the same way as the shortcut file; if reading fails,
        // jsonString1 stays empty and findBean's parse throws, leaving beanArrayList empty.
        String canbiao_url = canshu.CheckFilePath("/home/db.tmp/canbiao", NowSdPath);
        if (canbiao_url.equals("")) {
            try {
                InputStream inputStream = application.getResources().getAssets().open("home/db.tmp/canbiao");

                int len = inputStream.available();
                Log.d("url:", "len is:" + len);

                byte[] mybyte = new byte[len];

                inputStream.read(mybyte);

                jsonString1 = EncodingUtils.getString(mybyte, "UTF-8");
                inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {

            Log.d("url:", "Get 文件--ok!!");

            try {
                File fin = new File(canbiao_url);
                FileInputStream inputStream = new FileInputStream(fin);

                int len = inputStream.available();
                Log.d("url:", "len is:" + len);

                byte[] mybyte = new byte[len];

                inputStream.read(mybyte);
                jsonString1 = EncodingUtils.getString(mybyte, "UTF-8");
                inputStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // kuaijie is created before parsing, so it is an empty list rather than null when a file is
        // missing or malformed. beanArrayList stays null if parsing fails before findBean runs.
        kuaijie = new ArrayList<>();

        try {
            /**得到所有的快捷入口**/
            JSONObject jsonObject = new JSONObject(jsonString);
            String packageName = app.mContext.getPackageName();
            // The shortcut file is keyed by the running app's package name. A missing key throws
            // here, leaving kuaijie empty and beanArrayList null.
            JSONArray jsonArray = jsonObject.getJSONArray(packageName);

            for (int i = 0; i < jsonArray.length(); i++) {
                kuaijie.add(jsonArray.getString(i));
            }

            findBean(jsonString1, kuaijie);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each shortcut ID against every "data" entry of every group in the table's "array",
     * adding a bean for each equal courseID. Example: IDs ["b","a"] and groups
     * [{data:[a,b]},{data:[b]}] give beans b, b, a, one per match in ID order. A JSON error stops
     * the scan and keeps the beans already added.
     */
    private ArrayList<CousesKuaijieBean> findBean(String str, ArrayList<String> kuaijieID) {
        // Assigned before parsing, so once findBean runs the field is non-null even for an empty
        // or malformed table.
        beanArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayT;
            JSONObject jsonObject = new JSONObject(str);
            jsonArrayT = jsonObject.getJSONArray("array");
            for (int j = 0; j < kuaijieID.size(); j++) {
                String kuaijieIDstr = kuaijieID.get(j);

                for (int i = 0; i < jsonArrayT.length(); i++) {
                    JSONObject jsonObjectData = jsonArrayT.getJSONObject(i);
                    JSONArray jsonArrayData = jsonObjectData.getJSONArray("data");

                    for (int k = 0; k < jsonArrayData.length(); k++) {
                        JSONObject jsonObjectbean = jsonArrayData.getJSONObject(k);
                        String courseID = jsonObjectbean.getString("courseID");

                        if (courseID.equals(kuaijieIDstr)) {
                            CousesKuaijieBean cousesKuaijieBean = new CousesKuaijieBean(jsonObjectbean);

                            beanArrayList.add(cousesKuaijieBean);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return beanArrayList;
    }


    public class CousesKuaijieBean {

        /**
         * Keys are read in declaration order and the first missing one ends the assignments:
         * without "color", the color, icon and courseID fields stay null while title and subtitle
         * are set.
         */
        public CousesKuaijieBean(JSONObject jsonObject) {
            try {
                this.title = jsonObject.getString("title");
                this.subtitle = jsonObject.getString("subtitle");
                this.color = jsonObject.getString("color");
                this.icon = jsonObject.getString("icon");
                this.courseID = jsonObject.getString("courseID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String title;
        public String subtitle;
        public String color;
        public String icon;
        public String courseID;
    }

}
