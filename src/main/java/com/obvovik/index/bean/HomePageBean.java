/*
 * Flattens a home-page JSON "business" object into one display list: each "data" group adds a
 * header row from its "topIcon", followed by one HomeBeanDetailsCourse per "details" element.
 * scrollviewmap and listmap record how flat positions relate to groups, and packageid marks only
 * the first ID as shown. Any JSON error ends parsing and keeps what was filled so far.
 */
package com.obvovik.index.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageBean {
    public ArrayList<HomeBeanDetailsCourse> datas;
    public ArrayList<PackageIDbean> packageid;
    public String packageName;
    /**
     * These counters are used only while building the maps: scrollPosition is the 0-based datas
     * index of the next row, and listPosition is the 1-based index of the last row added.
     */
    int scrollPosition = 0;
    int listPosition = 0;
    /**
     * Maps each group index to the datas index of its header, while listmap maps each row's
     * 1-based position to its group. Example: groups with 2 and 1 details give datas [H,D,D,H,D],
     * scrollviewmap {0:0, 1:3} and listmap {1:0, 2:0, 3:0, 4:1, 5:1}.
     */
    public HashMap scrollviewmap = new HashMap();
    public HashMap listmap = new HashMap();

    public class HomeBeanDetailsCourse {
        public int imagetype;
        public String courseID;
        public String courseIcon;
        public String title1;
        public String title2;
        public String title3;

        /**
         * Fields are read in the order courseIcon, courseID, type, title1, title2, title3; a
         * missing key silently ends reading, leaving later fields null or 0.
         */
        public HomeBeanDetailsCourse(JSONObject jsonobjectdetailbean) {
            try {
                this.courseIcon = jsonobjectdetailbean.getString("courseIcon");
                this.courseID = jsonobjectdetailbean.getString("courseID");
                this.imagetype = jsonobjectdetailbean.getInt("type");
                this.title1 = jsonobjectdetailbean.getString("title1");
                this.title2 = jsonobjectdetailbean.getString("title2");
                this.title3 = jsonobjectdetailbean.getString("title3");
            } catch (JSONException e) {
            }
        }

        public HomeBeanDetailsCourse() {
        }
    }

    // packageid
    public class PackageIDbean {
        public String packageID;
        public boolean isShow;
    }

    public HomePageBean(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONObject jsonobjectbusiness = jsonObject
                    .getJSONObject("business");
            packageName = jsonobjectbusiness.getString("packageName");

            /**** packageid ****/
            JSONArray jsonarrayPackageID = jsonobjectbusiness
                    .getJSONArray("packageID");
            packageid = new ArrayList<>();
            for (int j = 0; j < jsonarrayPackageID.length(); j++) {
                PackageIDbean packageid_bean = new PackageIDbean();
                // Each element must be a JSON string, because the cast throws ClassCastException,
                // which the JSONException handler does not catch.
                packageid_bean.packageID = (String) jsonarrayPackageID.get(j);
                if (j == 0) {
                    packageid_bean.isShow = true;
                } else {
                    packageid_bean.isShow = false;
                }
                packageid.add(packageid_bean);
            }

            JSONArray jsonarraydata = jsonobjectbusiness.getJSONArray("data");
            datas = new ArrayList<HomeBeanDetailsCourse>();

            for (int i = 0; i < jsonarraydata.length(); i++) {

                JSONObject jsonobjectdata = jsonarraydata.getJSONObject(i);
                scrollviewmap.put(i, scrollPosition);

                // Header rows take only the icon from JSON; every header shares the fixed values
                // -100 for imagetype, "-1" for courseID and the literal titles.
                HomeBeanDetailsCourse homebeanall = new HomeBeanDetailsCourse();
                homebeanall.courseIcon = jsonobjectdata
                        .getString("topIcon");
                homebeanall.imagetype = -100;
                homebeanall.title1 = "title1";
                homebeanall.title2 = "title2";
                homebeanall.title3 = "title3";
                homebeanall.courseID = "-1";
                datas.add(homebeanall);

                listPosition++;
                listmap.put(listPosition, i);
                scrollPosition++;

                JSONArray jsonarraydetails = jsonobjectdata
                        .getJSONArray("details");

                for (int j = 0; j < jsonarraydetails.length(); j++) {
                    listPosition++;
                    scrollPosition++;
                    listmap.put(listPosition, i);
                    JSONObject jsonobjectdetailbean = jsonarraydetails
                            .getJSONObject(j);

                    HomeBeanDetailsCourse coursesbean = new HomeBeanDetailsCourse(jsonobjectdetailbean);

                    datas.add(coursesbean);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
