/*
 * Forwards analytics events to Umeng MobclickAgent by type: Event_Class sends a counting event,
 * with attributes when postMap is non-null, and Event_Value sends the attributes together with
 * postValue. Any other type is ignored.
 */
package com.obvovik.global.tools;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMStatistic {

    public static final int Event_Class = 0;
    public static final int Event_Value = 1;

    public static void postUMEvent(Context mContext,int type,String postId,HashMap postMap,int postValue)
    {
        switch (type)
        {
            case Event_Class:
                if(postMap == null)
                {
                    MobclickAgent.onEvent(mContext,postId);
                }else
                {
                    MobclickAgent.onEvent(mContext,postId,postMap);
                }
                break;
            case Event_Value:
                // postValue is used only in this case, and postMap is passed as given, even when
                // null.
                MobclickAgent.onEventValue(mContext, postId, postMap, postValue);

                break;
            default:
                break;
        }
    }
}
