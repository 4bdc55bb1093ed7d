/*
 * Fetches objects from the "appbbs" OSS bucket and reports progress and results to the caller's
 * Handler as Message codes. The AsyncTask uses the style given at construction to choose between
 * an update check and the pay-info fetch, and both run in the inner basic class. basic first sends
 * a HEAD request and builds a stamp from the object's last-modified time plus its length. It
 * starts a GET only when no stored stamp path is found or the stored stamp differs. The GET writes
 * the stream to disk and unzips style-1 downloads, and the new stamp is saved only after that
 * write succeeds.
 */
package com.obvovik.global.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class OssDownload extends AsyncTask<String,Integer,String> {
	/**
	 * Only values 1 and 2 start any work in doInBackground; the four-argument constructor leaves
	 * it at 0.
	 */
	int NowDownStyle = 0;//1:检测更新，2：产品支付

	public basic myFunction;

	public OssDownload(Context context,List<String> sdList,int DownStyle,int cid,int uid,String taoid,Handler handler1,String VerString){
		// All request state lives in this basic instance, so doInBackground only has to call into
		// it.
		myFunction = new basic(context,sdList,cid,uid,taoid,VerString,handler1);
		NowDownStyle = DownStyle;
	}

	public OssDownload(Context context,String fromPath,String toPath,String VerString){
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("url:", "state==1");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {

		// Both calls only start an asynchronous HEAD request and return at once, so returning null
		// here does not mean the download has finished; results arrive later through the handler.
		Log.d("url:", "state==2");
		if(NowDownStyle == 1){
			myFunction.CheckUpdate();
		}else if(NowDownStyle == 2){
			myFunction.GetProductINFO();
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	public static void postChengji(ChengjiManager.scoreCallBack mCallback)
	{
		// These static helpers only forward to ChengjiManager and touch no download state.
		ChengjiManager.postChengji(mCallback);
	}

	public static void getChengji(ChengjiManager.scoreCallBack mCallback)
	{
		ChengjiManager.getChengji(mCallback);
	}

/**
 * 文件下载管理类
 */
class basic{
	Context myContext;
	List<String> SdCards = null;
	/**
	 * Handles of the most recent HEAD and GET requests, kept so cancelTask can stop whichever is
	 * running.
	 */
	OSSAsyncTask headertask;
	OSSAsyncTask contenttask;
	int NowCid = 0;
	int NowUid = 0;

	String NowVer = "";//该地址文件下载的后面的文件版本号
	String Now_taocanid = "";
	Handler handlerToMain = null;

	public basic(Context context,List<String> SdList,int cid,int uid,String taoid,String VerString,Handler handler1)
	{
		myContext = context;
		SdCards = SdList;
		NowCid = cid;
		NowUid = uid;
		Now_taocanid = taoid;
		NowVer = VerString;
		handlerToMain = handler1;
	}


	//功能：检测更新
	void CheckUpdate(){

		// A non-empty taocan id takes priority over cid and uid. For example, with cid 5, uid 0
		// and an empty id, Mod_Down fetches "Feiyi/class/5/mod.zip"; with uid 3 instead, Unit_Down
		// fetches "Feiyi/class/5/3.zip" and unzips it into the "/5/abb" folder.
		if(!"".equals(Now_taocanid)){
			//为套餐
			Taocan_Down();
		}else if(NowCid == 0){
			//为首页
			Home_Down();
		}else{
			if(NowUid == 0){
				//为模块跳转
				Mod_Down();
			}else{
				Unit_Down();
			}
		}

	}

	//首页下载
	void Home_Down(){
		// The first path is looked up on the cards to find a stored stamp; the second is the
		// relative name the new stamp is written to after a successful download.
		String oldVerFile = canshu.CheckFilePath("/Osstemp"+"/"+"homeTmp", SdCards);
		String tempFileName = "/Osstemp"+"/"+"homeTmp";

		String NowOSSUrl = IndexUtils.getInstance().getHomeName();

		DownStart(NowOSSUrl,canshu.GetWriteSdCard(SdCards,5),1,oldVerFile,tempFileName);
	}

	void Taocan_Down(){
		// The stamp key joins cid, uid and taocan id. For example, cid 0, uid 0 and id "7" give
		// "/Osstemp/0_0_7".
		String oldVerFile = canshu.CheckFilePath("/Osstemp"+"/"+NowCid+"_"+NowUid+"_"+Now_taocanid, SdCards);
		String tempFileName = "/Osstemp"+"/"+NowCid+"_"+NowUid+"_"+Now_taocanid;

		String NowOSSUrl = IndexUtils.getInstance().getTaoCanName(Now_taocanid);

		DownStart(NowOSSUrl,canshu.GetWriteSdCard(SdCards,5)+"/taocan/"+Now_taocanid,1,oldVerFile,tempFileName);
	}

	void Mod_Down(){
		String oldVerFile = canshu.CheckFilePath("/Osstemp"+"/"+NowCid+"_"+NowUid+"_"+Now_taocanid, SdCards);
		String tempFileName = "/Osstemp"+"/"+NowCid+"_"+NowUid+"_"+Now_taocanid;

		String NowOSSUrl = "Feiyi/class/"+NowCid+"/mod.zip";

		DownStart(NowOSSUrl,canshu.GetWriteSdCard(SdCards,5)+"/"+NowCid,1,oldVerFile,tempFileName);
	}

	void Unit_Down(){
		String oldVerFile = canshu.CheckFilePath("/Osstemp"+"/"+NowCid+"_"+NowUid+"_"+Now_taocanid, SdCards);
		String tempFileName = "/Osstemp"+"/"+NowCid+"_"+NowUid+"_"+Now_taocanid;

		String NowOSSUrl = "Feiyi/class/"+NowCid+"/"+NowUid+".zip";

		DownStart(NowOSSUrl,canshu.GetWriteSdCard(SdCards,5)+"/"+NowCid+"/abb",1,oldVerFile,tempFileName);
	}


	//支付
	void GetProductINFO(){
		String oldVerFile = canshu.CheckFilePath("/Osstemp"+"/"+"payTmp", SdCards);
		String tempFileName = "/Osstemp"+"/"+"payTmp";
		String NowOSSUrl = "Www/home/payxml";

		// Style 2 saves the object directly as product.pay and skips unzipping, so completion is
		// reported with code 23 instead of 21.
		DownStart(NowOSSUrl,canshu.GetWriteSdCard(SdCards,1)+"/product.pay",2,oldVerFile,tempFileName);
	}

	//传增文件的位置和目标路径以及文件标识位。
	void DownStart(final String Down_url,final String fileSaveTo,final int iStyle,final String oldVerFile,final String tempFileName){
		// HEAD fetches only metadata, so the stamp comparison costs no content transfer.
		HeadObjectRequest head = new HeadObjectRequest("appbbs",Down_url);
		headertask = app.oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
			@Override
			public void onSuccess(HeadObjectRequest headObjectRequest, HeadObjectResult headObjectResult) {

				ObjectMetadata data = headObjectResult.getMetadata();
				Date lastModified = data.getLastModified();
				long length = data.getContentLength();

				// The stamp is the date text followed by the length in bytes. A change to either
				// value triggers a fresh download.
				String tempFileStr = lastModified.toString() + length;
				if(oldVerFile.equals("")){
					downloadFile(Down_url,fileSaveTo,iStyle,tempFileName);
				}else{
					String tempStr = HttpRequestTool.readfromFile(oldVerFile);

					// A matching stamp means the object is unchanged since the last successful
					// write, so code 22 is sent and no GET is issued.
					if(!tempStr.equals(tempFileStr)){
						downloadFile(Down_url,fileSaveTo,iStyle,tempFileName);
					}else{
						Message msg = new Message();
						msg.what = 22;//当前以最新数据
						handlerToMain.sendMessage(msg);
					}
				}
			}
			@Override
			public void onFailure(HeadObjectRequest headObjectRequest, ClientException e, ServiceException e1) {
				// A failed HEAD request ends the flow here with code -11, and no GET is attempted.
				Message msg = new Message();
				msg.what = -11;//下载失败
				handlerToMain.sendMessage(msg);
			}
		});

	}

/**
 * 下载文件
 * @param fromFilepath
 * 		远程文件路径
 * @param toFilepath
 * 		本地文件路径
 */
public void downloadFile(final String fromFilepath, final String toFilepath,final int iStyle,final String tempFileName) {
// 构造下载文件请求
	GetObjectRequest get = new GetObjectRequest("appbbs", fromFilepath);
// 异步调用
	contenttask = app.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
		@Override
		public void onSuccess(GetObjectRequest request, GetObjectResult result) {

			ObjectMetadata data = result.getMetadata();
			Date lastModified = data.getLastModified();
			long length = data.getContentLength();

			String tempFileStr = lastModified.toString() + length;

			// Only the last path segment is passed on, so "/Osstemp/5_3_" gives "5_3_". For style
			// 1 this names the temporary zip.
			String[] pathArr = tempFileName.split("/");
			String pathname = pathArr[pathArr.length-1];
			boolean success = WriteZipToLocalFile(result,toFilepath,iStyle,pathname);
			// The stamp is written only after a successful write or unzip. A failure keeps the old
			// stamp, so the next check downloads again.
			if(success){
				FileUtils.writeStringFilePath(tempFileStr,tempFileName);
			}

		}
		@Override
		public void onFailure(GetObjectRequest getObjectRequest, ClientException clientException, ServiceException serviceException) {
// 请求异常
			if (clientException != null) {
				clientException.printStackTrace();
			}
			if (serviceException != null) {
				Log.e("ErrorCode", serviceException.getErrorCode());
				Log.e("RequestId", serviceException.getRequestId());
				Log.e("HostId", serviceException.getHostId());
				Log.e("RawMessage", serviceException.getRawMessage());
			}
			// Either exception argument may be null; whatever the cause, the caller gets code -11.
			Message msg = new Message();
			msg.what = -11;//下载失败
			handlerToMain.sendMessage(msg);
		}
	});

}

	//取消下载
	public void cancelTask() {

		// Either request may not have been started yet, hence the null checks.
		if(headertask != null){
			headertask.cancel();
		}

		if(contenttask != null){
			contenttask.cancel();
		}
	}


/**
 *
 *  这里进行对得到的数据进行解压缩：
 *
 */
public  boolean WriteZipToLocalFile(GetObjectResult result,String tofilepath,int iStyle,String tempFileName) {

	boolean isUnzipSuccess = true;
	InputStream inputStream = result.getObjectContent();
	byte[] buffer = new byte[2048];
	int bytesRead;

	try {
		// The first chunk is read before the loop. An empty stream returns -1, the loop is
		// skipped, and an empty file is written.
		bytesRead = inputStream.read(buffer, 0, buffer.length);
// buffering the stream since we don't know the size
		try {
			String fileWrite = "";
			// Style 1 writes a temporary zip on card index 5 named after the stamp key; style 2
			// writes straight to the target. Any other style leaves the path empty, so opening the
			// stream throws and the catch reports -11.
			if(iStyle == 1){
				fileWrite = canshu.GetWriteSdCard(SdCards,5) + "/" + tempFileName +".zip";
			}else if(iStyle == 2){
				fileWrite = tofilepath;
			}

			int count =0;
			OutputStream os = new FileOutputStream(fileWrite);

			while (bytesRead > 0) {
				try {
					os.write(buffer, 0, bytesRead);
					count += bytesRead;
					bytesRead = inputStream.read(buffer, 0, buffer.length);
					// Percentage of bytes written so far, rounded to the nearest integer. For
					// example, 1024 of 4096 bytes gives 25, sent as 1025, so progress codes run
					// from 1000 to 1100.
					int progress = (int) Math.rint(((float)count / result.getMetadata().getContentLength())*100f);
					Message msg = new Message();
					msg.what = 1000 + progress;
					handlerToMain.sendMessage(msg);
/**
 * 这里的bytesRead是每次得到的byte数目；
 *
 */

				} catch (FileNotFoundException e) {
					e.printStackTrace();

				}
			}
			os.close();
			inputStream.close();

			//下载完毕，这里发送一个消息表示下载完毕
			if(iStyle == 1){
				// The zip is unzipped into tofilepath and the temporary zip is deleted afterwards,
				// whether or not the unzip worked.
				isUnzipSuccess = FileUtils.unzip(fileWrite, tofilepath);
				Message msg = new Message();
				msg.what = isUnzipSuccess ? 21 : -11;//下载完成，解压失败为下载错误
				handlerToMain.sendMessage(msg);
				canshu.deleteFolderFile(fileWrite,true);
			}else if(iStyle == 2){
				Message msg = new Message();
				msg.what = 23;//下载完成
				handlerToMain.sendMessage(msg);
			}


		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = -11;//下载错误
			handlerToMain.sendMessage(msg);

			isUnzipSuccess = false;
			Log.d("url:", "download is wrong");
		}
	} catch (IOException e) {
		// Reached only when the first read fails; later I/O errors are caught by the inner
		// handler.
		e.printStackTrace();
		Message msg = new Message();
		msg.what = -11;//下载错误
		handlerToMain.sendMessage(msg);

		isUnzipSuccess = false;
		Log.d("url:", "download is wrong");
	}

	// Returns false after any caught exception or a failed unzip; for style 2 it is true once the
	// file is written.
	return isUnzipSuccess;
}
}

}
