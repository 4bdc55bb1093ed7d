/*
 * Parses a home-page JSON "business" object into page styling strings, a packageID list and a flat
 * data list of HomeBeantype rows. Each "data" group adds a header row with cellType "-100", its
 * topIcon and no cellList. It then adds one row per "details" entry, whose cellList holds a
 * HomeBeanDetailsCourse for each "insideData" element. scrollviewmap and listmap are filled from
 * the same counters as rows are added, and a JSONException ends parsing with whatever was filled
 * so far.
 */
package com.obvovik.index.bean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePagesBean {
    public String packageName;
    public String classID;
    public String topBackgroundColor;
    public String bottomBackgroundColor;
    public String topArrowIcon;
    public String midArrowIcon;
    public ArrayList<String> packageID;
    public ArrayList<HomeBeantype> data;
    /**
     * scrollPosition is the 0-based data index of the next row; after each step, listPosition is
     * the 1-based index of the last row added.
     */
    int scrollPosition = 0;
    int listPosition = 0;
    /**
     * Maps each group index to the data index of its header row, while listmap maps every row's
     * 1-based position to its group. Example: detail counts 1 and 2 give data [H,R,H,R,R],
     * scrollviewmap {0:0, 1:2} and listmap {1:0, 2:0, 3:1, 4:1, 5:1}.
     */
    public HashMap scrollviewmap = new HashMap();
    public HashMap listmap = new HashMap();

    public class HomeBeanDetailsCourse {
        public String imagetype;
        public String courseID;
        public String courseIcon;
        public String title1;
        public String title2;
        public String title3;

        /**
         * Keys are read in the order courseIcon, title1, title2, courseID, type, title3, and the
         * first missing key silently skips the rest, leaving them null; here "type" is kept as a
         * string.
         */
        public HomeBeanDetailsCourse(JSONObject jsonobjectdetailbean) {
            try {
                this.courseIcon = jsonobjectdetailbean.getString("courseIcon");
                this.title1 = jsonobjectdetailbean.getString("title1");
                this.title2 = jsonobjectdetailbean.getString("title2");
                this.courseID = jsonobjectdetailbean.getString("courseID");
                this.imagetype = jsonobjectdetailbean.getString("type");
                this.title3 = jsonobjectdetailbean.getString("title3");
            } catch (JSONException e) {
            }
        }

    }

    public class HomeBeantype {
        public String cellType;
        public String topIcon;
        /**
         * This is null for header rows and set only on rows built from a "details" entry.
         */
        public ArrayList<HomeBeanDetailsCourse> cellList;

    }

    public HomePagesBean(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            JSONObject jsonobjectbusiness = jsonObject
                    .getJSONObject("business");
            packageName = jsonobjectbusiness.getString("packageName");
            classID = jsonobjectbusiness.getString("classID");
            topBackgroundColor = jsonobjectbusiness
                    .getString("topBackgroundColor");
            bottomBackgroundColor = jsonobjectbusiness
                    .getString("bottomBackgroundColor");
            topArrowIcon = jsonobjectbusiness.getString("topArrowIcon");
            midArrowIcon = jsonobjectbusiness.getString("midArrowIcon");

            /**** packageid ****/
            JSONArray jsonarrayPackageID = jsonobjectbusiness
                    .getJSONArray("packageID");
            packageID = new ArrayList<>();
            for (int j = 0; j < jsonarrayPackageID.length(); j++) {
                packageID.add(jsonarrayPackageID.getString(j));
            }

            data = new ArrayList<>();

            JSONArray jsonarraydata = jsonobjectbusiness.getJSONArray("data");
            for (int i = 0; i < jsonarraydata.length(); i++) {
                scrollviewmap.put(i, scrollPosition);
                JSONObject jsonobjectdata = jsonarraydata.getJSONObject(i);
                HomeBeantype homebeantype = new HomeBeantype();
                homebeantype.cellType = "-100";
                homebeantype.topIcon = jsonobjectdata.getString("topIcon");

                data.add(homebeantype);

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
                    // Detail rows take cellType from JSON and leave topIcon null; an empty
                    // insideData still yields an empty, non-null cellList.
                    HomeBeantype homebeantypes = new HomeBeantype();
                    homebeantypes.cellType = jsonobjectdetailbean.getString("cellType");
                    JSONArray jsonArrayinsideData = jsonobjectdetailbean.getJSONArray("insideData");

                    homebeantypes.cellList = new ArrayList<>();
                    for (int k = 0; k < jsonArrayinsideData.length(); k++) {
                        JSONObject jsonObjectinsidebean = jsonArrayinsideData.getJSONObject(k);
                        HomeBeanDetailsCourse homeBeanDetailsCourse = new HomeBeanDetailsCourse(jsonObjectinsidebean);
                        homebeantypes.cellList.add(homeBeanDetailsCourse);
                    }

                    data.add(homebeantypes);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
