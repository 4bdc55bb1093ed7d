/*
 * Fetches objects from the "appbbs" bucket through the shared client app.oss, keeps local copies
 * under the data path, and reports through OssCenterCallBack. Each download path stores a marker
 * in a file named after the target plus ".temp". The marker is the object's last-modified text
 * followed by its content length, and a later fetch whose metadata gives the same marker counts as
 * unchanged. Ossdownload checks metadata with a head request, then routes to the text, zip or
 * image download. getOssString and execute first serve a local or assets copy and then start the
 * network download, so one callback can hear from both. Image results from a worker thread reach
 * their callback through a Handler.
 */
package com.obvovik.global.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.sdcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class OSSRequestTool {

    /**
     * Created lazily by getInstance, which checks for null both outside and inside a lock on the
     * class, so concurrent first callers build one instance.
     */
    private static OSSRequestTool instance = null;
    /**
     * Written only by the worker thread in execute, from sdcard.GetInitDir; the other methods use
     * local lists of the same name instead.
     */
    public List<String> NowSdPath;

    /**
     * Before the first instance is built, sets canshu.Path_Main from ProjectInfo.getDataPath and
     * creates the /home/allURL and /home/image directories if they are absent. Later calls return
     * the same instance without touching the disk.
     */
    public static OSSRequestTool getInstance(){
        if (instance == null){
            synchronized (OSSRequestTool.class){
                if (instance == null){
                    //查看data路径是否存在
                    sdcard isd = new sdcard();
                    List<String> NowSdPath = isd.GetInitDir();
                    canshu.Path_Main=ProjectInfo.getDataPath();
                    String txtpath =canshu.getFilePath(NowSdPath, "/home/allURL");
                    String imagepath =canshu.getFilePath(NowSdPath, "/home/image");

                    File destDir = new File(txtpath);
                    File imageDir = new File(imagepath);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    if(!imageDir.exists()){
                        imageDir.mkdirs();
                    }

                    // The constructor runs the handler field's initializer here, so that Handler
                    // is bound to the looper of the thread making this first call.
                    instance = new OSSRequestTool();

                }
            }
        }
        return instance;
    }
    /**
     * Decides whether to fetch by comparing the remote marker with the local marker at
     * "/"+filename+".temp". The remote marker comes from a head request, which fetches only
     * metadata. fileType must be "txt", "zip" or "image"; with any other value, no callback fires
     * when a fetch is due.
     */
    public void Ossdownload(final String fromFilepath, final String filename, final String fileType, final OssCenterCallBack callback){
        HeadObjectRequest head = new HeadObjectRequest("appbbs",fromFilepath);
        app.oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest headObjectRequest, HeadObjectResult headObjectResult) {
                ObjectMetadata data = headObjectResult.getMetadata();
                Date lastModified = data.getLastModified();
                long length = data.getContentLength();
                // For a 2048-byte object the marker is the Date's toString text with "2048"
                // appended, so both the time and the size must match for the local copy to count
                // as current.
                String tempFileStr = lastModified.toString()+length;

                sdcard isd = new sdcard();
                List<String> NowSdPath = isd.GetInitDir();
                canshu.Path_Main=ProjectInfo.getDataPath();
                String tempFilePath = "/"+filename+".temp";
                String dir =canshu.CheckFilePath(tempFilePath, NowSdPath);

                // An empty path from CheckFilePath means no marker exists yet, so the object is
                // fetched without any comparison.
                if(dir.equals("")){
                    if (fileType.equals("txt")) {
                        downloadOssString(fromFilepath, filename, callback);
                    }else if (fileType.equals("zip")){
                        downloadFileZip(fromFilepath, filename, callback);
                    } else if (fileType.equals("image")) {
                        downloadOssfile(fromFilepath, filename, callback);
                    }
                } else {
                    // readfromFile returns the stored marker text, which is compared as one whole
                    // string.
                    String tempStr = HttpRequestTool.readfromFile(dir);
                    if (!tempStr.equals(tempFileStr)) {
                        if (fileType.equals("txt")) {
                            downloadOssString(fromFilepath, filename, callback);
                        } else if (fileType.equals("zip")) {
                            downloadFileZip(fromFilepath, filename, callback);
                        } else if (fileType.equals("image")) {
                            downloadOssfile(fromFilepath, filename, callback);
                        }
                    } else {
                        // The markers match, so this reports the Integer 1, not a String, and no
                        // download starts.
                        callback.successCallback(1);
                    }
                }
            }

            @Override
            public void onFailure(HeadObjectRequest headObjectRequest, ClientException clientException, ServiceException serviceException) {
                 // Passes the client exception's text when there is one, otherwise the service
                 // exception's; if both are null, the message is the string "null".
                 callback.failureCallback(String.valueOf(clientException != null ? clientException : serviceException));
            }
        });
    }

    //首先从本地获取String文件
    public void getOssString(final String fromFilepath,final String filename,final OssCenterCallBack callback){
        // 先读本地，没有就读assets，然后从网络下载更新到本地


        sdcard isd = new sdcard();
        List<String> NowSdPath = isd.GetInitDir();
        canshu.Path_Main=ProjectInfo.getDataPath();
        // filename is expected to start with "/". The assets fallback below strips the first
        // character, so "/a/b.txt" opens asset "a/b.txt".
        String inPath =canshu.CheckFilePath(filename, NowSdPath);
        String tmpStr="";

        if(inPath.equals("")){//如果本地没有文件
            try {
                InputStream in2 = UIUtils.getContext().getResources().getAssets()
                        .open(filename.substring(1));
                // The whole asset is read with a single read into a buffer sized by available().
                int length = in2.available();
                byte[] buffer = new byte[length];
                in2.read(buffer);
                tmpStr = EncodingUtils.getString(buffer, "UTF-8");
                in2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else{
            Log.d("url:","Get 文件--ok!!");
            try {
                File file = new File(inPath);
                FileInputStream fin = new FileInputStream(file);
                // Same one-read approach as the assets branch; for a local file, available() gives
                // the bytes remaining.
                int length = fin.available();
                Log.d("url:","len is:"+length);
                byte[] buffer = new byte[length];
                fin.read(buffer);
                tmpStr = EncodingUtils.getString(buffer, "UTF-8");
                fin.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty string goes to emptyCallback, whether the file was empty or the read failed.
        // Either way the network download below still runs and may call the same callback again.
        if(tmpStr.equals("")){
            callback.emptyCallback("");
        }else {
            callback.successCallback(tmpStr);
        }

        // Runs whatever the local result was, and its outcome arrives later through the
        // asynchronous OSS callback.
        downloadOssString(fromFilepath,filename,callback);

    }

    //获取当前文件的最后更新时间用于判断是否最新
    public void downloadOssString(final String fromFilepath,final String filename,final OssCenterCallBack callback){

        // Fetches the whole object first and compares markers afterwards, unlike Ossdownload. The
        // body is therefore transferred even when the local copy turns out to be current.
        GetObjectRequest get = new GetObjectRequest("appbbs",fromFilepath);

        app.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                ObjectMetadata data = result.getMetadata();
                Date lastModified = data.getLastModified();
                long length = data.getContentLength();
                String tempFileStr = lastModified.toString()+length;

                sdcard isd = new sdcard();
                List<String> NowSdPath = isd.GetInitDir();
                canshu.Path_Main=ProjectInfo.getDataPath();
                String tempFilePath = filename+".temp";

                String dir =canshu.CheckFilePath(tempFilePath, NowSdPath);

                if(dir.equals("")){
                    // The content is written before the marker, so the marker is only set once a
                    // write has succeeded.
                    if(WriteTxtToLocalFile(result,filename,callback)){
                        FileUtils.writeStringInTempFile(tempFileStr,filename+".temp");
                    }
                } else {
                    String tempStr = HttpRequestTool.readfromFile(dir);
                    // On a changed marker, WriteTxtToLocalFile rewrites the file and passes its
                    // content to successCallback, and only then is the new marker saved.
                    if (!tempStr.equals(tempFileStr)) {
                        if(WriteTxtToLocalFile(result,filename,callback)){
                            FileUtils.writeStringInTempFile(tempFileStr,filename+".temp");
                        }
                    }else{
                        //文件无更新
                        callback.emptyCallback("");
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException!= null) {
                    clientException.printStackTrace();
                }

                // Failures report an empty message; only the client exception is printed.
                callback.failureCallback("");
            }
        });
    }

    /**
     * The content goes to the callback by reading the saved file back from disk, not from the
     * stream. Returns whether the file was written.
     */
    public boolean WriteTxtToLocalFile(GetObjectResult result, String filename, OssCenterCallBack callback){

        // 得到文件内容的输入流
        InputStream inputStream = result.getObjectContent();
        // Copies in 2048-byte chunks. The first chunk is read before the target file is touched,
        // so an IOException there leaves any existing file in place and goes to failureCallback.
        byte[] buffer = new byte[2048];

        try {
            int bytesRead = inputStream.read(buffer, 0, buffer.length);
            try {
                sdcard isd = new sdcard();
                List<String> NowSdPath = isd.GetInitDir();
                canshu.Path_Main=ProjectInfo.getDataPath();
                // The target path comes from canshu.getFilePath for filename as given, with no "/"
                // prefix added, unlike the zip writer.
                String dir =canshu.getFilePath(NowSdPath,filename);


                File file = new File(dir);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // An existing file is removed through canshu.deleteFolderFile and then
                    // recreated empty before writing.
                    canshu.deleteFolderFile(dir,true);
                    file.createNewFile();
                }
                // 保存文件
                OutputStream os = new FileOutputStream(file);
                // The loop stops when read returns -1 at end of stream, or 0. If the first read
                // already returns -1, the result is an empty file and the method still returns
                // true.
                while (bytesRead > 0) {
                    try {
                        os.write(buffer, 0, bytesRead);
                        bytesRead = inputStream.read(buffer, 0, buffer.length);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // FileOutputStream is unbuffered, so the written bytes are already in the file
                // when it is read back here before close.
                String content = HttpRequestTool.readfromFile(file.getPath());
                callback.successCallback(content);

                os.close();
                inputStream.close();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure after the first read reports failureCallback and falls through to
                // return false.
                callback.failureCallback("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.failureCallback("");
        }
        return false;
    }

    /**
     * Carries results from the worker thread in execute to the callback on this Handler's thread.
     * Each message's obj is its own call's {callback, bitmap}. what 0 means a bitmap was decoded,
     * 1 means nothing could be decoded, 2 means failure.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Object[] call = (Object[]) msg.obj;
            OssCenterCallBack changeImage = (OssCenterCallBack) call[0];
            // execute sends only what 0 and 1; case 2 has no sender in this class.
            switch (msg.what){
                case 0:
                    changeImage.successCallback(call[1]);
                    break;
                case 1:
                    changeImage.emptyCallback("");
                    break;
                case 2:
                    changeImage.failureCallback("");
                    break;
            }
        }
    };

    //加载image
    public void execute( final String fromFilepath,final String filename,final String tao_id, final OssCenterCallBack changeImage){
        // The local lookup runs on a new thread, so file or asset decoding stays off the caller's
        // thread. downloadOssfile below starts at once without waiting, so the callback may hear
        // from the local decode and the network in either order.
        new Thread(){
            public void run() {
                sdcard isd = new sdcard();
                NowSdPath = isd.GetInitDir();
                Bitmap bitmap = null;
                // Looks first for "/taocan/" + tao_id + "/image/" + filename in the data
                // directories. The assets fallback opens the same path without the leading "/".
                String inPath1 =canshu.CheckFilePath("/taocan/" + tao_id+"/image/"+filename, NowSdPath);
                if(inPath1 == ""){
                    try {
                        InputStream in2 = UIUtils.getContext().getResources().getAssets()
                                .open("taocan/"+tao_id+ "/image/"+filename);

                        // decodeStream returns null rather than throwing when the bytes are not a
                        // decodable image, which leads to what 1 below.
                        bitmap = BitmapFactory.decodeStream(in2);
                        in2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // 本地文件存在，取本地文件
                    try {
                        File file = new File(inPath1);
                        FileInputStream fin = new FileInputStream(file);
                        bitmap = BitmapFactory.decodeStream(fin);
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Posting to handler means successCallback receives the Bitmap on the handler's
                // looper thread rather than on this worker thread.
                if (bitmap != null) {
                    handler.obtainMessage(0, new Object[]{changeImage, bitmap}).sendToTarget();
                } else {
                    handler.obtainMessage(1, new Object[]{changeImage, null}).sendToTarget();
                }
            }
        }.start();


        //从网络上加载最新的图片

        downloadOssfile(fromFilepath, filename, changeImage);


    }


    // 获取image并且写入本地
    public void downloadOssfile(String fromFilepath,final String filename, final OssCenterCallBack callback){

        // Uses the same fetch-then-compare marker check as downloadOssString, so the image body is
        // always transferred.
        GetObjectRequest get = new GetObjectRequest("appbbs", fromFilepath);

        app.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                ObjectMetadata data = result.getMetadata();
                Date lastModified = data.getLastModified();
                long length = data.getContentLength();
                String tempFileStr = lastModified.toString()+length;

                sdcard isd = new sdcard();
                List<String> NowSdPath = isd.GetInitDir();
                canshu.Path_Main=ProjectInfo.getDataPath();
                String tempFilePath = filename+".temp";

                String dir =canshu.CheckFilePath(tempFilePath, NowSdPath);

                if(dir.equals("")){
                    // Success here reaches the callback only through the marker file, which is
                    // written only when the image is; a failed write goes to failureCallback.
                    if(WriteImageToLocalFile(result,filename,callback)){
                        FileUtils.writeStringInTempFile(tempFileStr,filename+".temp");
                    }
                } else {
                    String tempStr = HttpRequestTool.readfromFile(dir);
                    if (!tempStr.equals(tempFileStr)) {
                        if(WriteImageToLocalFile(result,filename,callback)){
                            FileUtils.writeStringInTempFile(tempFileStr,filename+".temp");
                        }
                    }else{
                        //文件无更新
                        callback.emptyCallback("");
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // Logs the service error code, request id, host id and raw message; the
                    // callback gets only an empty message.
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                callback.failureCallback("");
            }
        });
    }

    // 图片存在本地
    public boolean WriteImageToLocalFile(GetObjectResult result, String filename, OssCenterCallBack callback){

        // 得到文件内容的输入流
        InputStream inputStream = result.getObjectContent();
        // Same chunked copy as WriteTxtToLocalFile, but success is silent: only failures reach the
        // callback.
        byte[] buffer = new byte[2048];

        try {
            int bytesRead = inputStream.read(buffer, 0, buffer.length);
            try {
                sdcard isd = new sdcard();
                List<String> NowSdPath = isd.GetInitDir();
                canshu.Path_Main=ProjectInfo.getDataPath();
                String dir =canshu.getFilePath(NowSdPath,filename);


                File file = new File(dir);
                if (!file.exists()) {
                    try {
                        file.createNewFile();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    canshu.deleteFolderFile(dir,true);
                    file.createNewFile();
                }
                // 保存文件
                OutputStream os = new FileOutputStream(file);
                while (bytesRead > 0) {
                    try {
                        os.write(buffer, 0, bytesRead);
                        bytesRead = inputStream.read(buffer, 0, buffer.length);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                os.close();
                inputStream.close();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both catch blocks fall through to here, so every failure path reports failureCallback
        // and returns false.
        callback.failureCallback("");
        return false;
    }

    // 获取Zip并且写入本地
    public void downloadFileZip(String fromFilepath,final String filename, final OssCenterCallBack callback){

        // Makes no marker check of its own: Ossdownload decides beforehand, and this method always
        // rewrites and unpacks the zip.
        GetObjectRequest get = new GetObjectRequest("appbbs", fromFilepath);

        app.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                sdcard isd = new sdcard();
                List<String> NowSdPath = isd.GetInitDir();
                canshu.Path_Main=ProjectInfo.getDataPath();

                // The zip is saved at "/"+filename and unpacked into the directory getFilePath
                // gives for "/".
                String zipFile = canshu.getFilePath(NowSdPath, "/"+filename);
                String unzipFile = canshu.getFilePath(NowSdPath, "/");

                ObjectMetadata data = result.getMetadata();
                Date lastModified = data.getLastModified();
                long length = data.getContentLength();
                String tempFileStr = lastModified.toString()+length;

                // Order matters: write the zip, record the marker, unpack, then delete the zip.
                // The marker keeps later Ossdownload calls from fetching again even though the zip
                // itself is gone. A failed write has already gone to failureCallback.
                if(!WriteZipToLocalFile(result,filename,callback)){
                    return;
                }
                FileUtils.writeStringInTempFile(tempFileStr,filename+".temp");

                // The boolean returned by FileUtils.unzip alone decides between success and
                // failure below.
                boolean unzipped = FileUtils.unzip(zipFile, unzipFile);

                //删除Zip包
                canshu.deleteFolderFile(zipFile, true);
                // Reports the String "0" once unpacked. A zip that can't be unpacked loses its
                // marker and fails.
                if(unzipped){
                    callback.successCallback("0");
                }else{
                    // With the marker gone, the next Ossdownload call finds no marker and
                    // downloads the zip again.
                    FileUtils.deleteFile(filename+".temp");
                    callback.failureCallback("");
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Same logging and empty failure message as the image download.
                callback.failureCallback("");
            }
        });
    }

    // 获取Zip并且写入本地
    public boolean WriteZipToLocalFile(GetObjectResult result, String filename, OssCenterCallBack callback){

        // 得到文件内容的输入流
        InputStream inputStream = result.getObjectContent();
        byte[] buffer = new byte[2048];

        try {
            int bytesRead = inputStream.read(buffer, 0, buffer.length);
            try {
                sdcard isd = new sdcard();
                List<String> NowSdPath = isd.GetInitDir();
                canshu.Path_Main=ProjectInfo.getDataPath();
                // Unlike the text and image writers, this prefixes "/" to filename, matching the
                // zipFile path downloadFileZip unpacks from.
                String dir =canshu.getFilePath(NowSdPath,"/"+filename);

                File file = new File(dir);
                if (!file.exists()) {
                    try {
                        file.createNewFile();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    canshu.deleteFolderFile(dir,true);
                    file.createNewFile();
                }
                // 保存文件
                int count=0 ;
                OutputStream os = new FileOutputStream(file);
                while (bytesRead > 0) {
                    try {
                        os.write(buffer, 0, bytesRead);
                        //下载进度
                        count += bytesRead;
                        bytesRead = inputStream.read(buffer, 0, buffer.length);
                        // Percent of the content length written so far. For example, 4096 of 10000
                        // bytes gives 40.96, which Math.rint rounds to 41. A value is sent after
                        // each chunk, including the last. A content length of 0 after data has
                        // arrived gives Infinity, which the int cast turns into Integer.MAX_VALUE.
                        float CurrentProgress = (float) count / result.getMetadata().getContentLength()*100;
                        int currentsize = (int) Math.rint(CurrentProgress);
                        callback.progressCallback(currentsize);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                os.close();
                inputStream.close();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only on failure; success is reported by downloadFileZip after unpacking, not
        // here.
        callback.failureCallback("");
        return false;
    }

    /**
     * successCallback receives an Object. It may be a String for text, a Bitmap from execute, the
     * String "0" after a zip is unpacked, or the Integer 1 from Ossdownload when nothing changed.
     * progressCallback is called only while a zip is being saved.
     */
    public interface OssCenterCallBack {
        void successCallback(Object result);
        void progressCallback(int currentsize);
        void failureCallback(String error);
        void emptyCallback(String str);
    }
}
