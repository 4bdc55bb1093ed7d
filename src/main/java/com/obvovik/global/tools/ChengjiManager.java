/*
 * Syncs the local score file with object storage through the shared client app.oss, in bucket
 * "appbbs". Both transfers first check that someone is signed in and then run asynchronously,
 * reporting once through a scoreCallBack. The not-signed-in failure is reported at once on the
 * caller's thread. Uploads send the file's whole text, and downloads overwrite the local file with
 * the object's text. createTempChengjiFile makes sure a local file exists before either is used.
 */
package com.obvovik.global.tools;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.chengji;
import com.obvovik.yasi2.sdcard;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Moves the signed-in user's score file (chengji.FILE) to and from the bucket, under
 * Feiyi/chengji/<user id>. The callbacks run on the OSS SDK's thread.
 */
public class ChengjiManager {

    public interface scoreCallBack {
        void successCallback(String success);
        void failureCallback(String failure);
    }

    private static String key(String userId) {
        // User id "42" maps to "Feiyi/chengji/42.txt".
        return "Feiyi/chengji/" + userId + ".txt";
    }

    private static List<String> roots() {
        // The roots are fetched anew on every call, not cached.
        return new sdcard().GetInitDir();
    }

    // 上传成绩；未登录或出错时 failureCallback
    public static void postChengji(final scoreCallBack callback) {
        String userId = ProjectInfo.getUserId();
        if (userId == "") {
            callback.failureCallback("未登录");
            return;
        }
        // A missing score file reads as "", so an empty object is uploaded rather than a failure
        // reported.
        byte[] scores = canshu.getStrFromFile(roots(), chengji.FILE).getBytes(StandardCharsets.UTF_8);
        PutObjectRequest put = new PutObjectRequest("appbbs", key(userId), scores);
        app.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // On success the caller gets the stored object's ETag, not the uploaded text.
                callback.successCallback(result.getETag());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The client-side exception is reported in preference to the service one. If both
                // were null, the reported text would be "null".
                callback.failureCallback(String.valueOf(clientException != null ? clientException : serviceException));
            }
        });
    }

    // 取回成绩，写入本地成绩文件
    public static void getChengji(final scoreCallBack callback) {
        String userId = ProjectInfo.getUserId();
        if (userId == "") {
            callback.failureCallback("未登录");
            return;
        }
        GetObjectRequest get = new GetObjectRequest("appbbs", key(userId));
        app.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // The try-with-resources closes the object stream even when the local write fails.
                try (InputStream in = result.getObjectContent()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    // The download replaces the local file under the writable root, or under the
                    // first root when none is writable. On success the caller receives the text
                    // itself.
                    if (canshu.writeStrToFile(text, canshu.getFilePath(roots(), chengji.FILE))) {
                        callback.successCallback(text);
                    } else {
                        callback.failureCallback("write failed");
                    }
                } catch (IOException e) {
                    callback.failureCallback(e.toString());
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.failureCallback(String.valueOf(clientException != null ? clientException : serviceException));
            }
        });
    }

    // 成绩文件不存在时创建空文件
    public static void createTempChengjiFile() {
        // An empty file is written only when no root holds one, so an existing score file is never
        // truncated here.
        if (canshu.CheckFilePath(chengji.FILE, roots()) == "") {
            canshu.writeStrToFile("", canshu.getFilePath(roots(), chengji.FILE));
        }
    }
}
