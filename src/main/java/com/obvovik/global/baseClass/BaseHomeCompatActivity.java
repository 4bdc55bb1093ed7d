/*
 * Serves as the abstract base for home screens that share one header (avatar, settings icon,
 * title) and one bottom bar. onCreate injects the views, keeps the screen on and sizes the
 * status-bar spacer. It then loads the storage paths, version and user id from ProjectInfo and
 * makes sure a .nomedia file exists. If there is enough space it starts the home-page download,
 * wires the header buttons and reads the course ids from the asset "p" into NowClass. Only then
 * does it hand over to the subclass's loadHomePage. Login state is re-read after every returning
 * child screen, and the back key asks before ending the whole process.
 */
package com.obvovik.global.baseClass;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.global.tools.ChengjiManager;
import com.obvovik.global.tools.OssDownload;
import com.obvovik.global.tools.UIUtils;
import com.obvovik.index.fragment.utils;
import com.obvovik.yasi2.DirLoad;
import com.obvovik.yasi2.Login;
import com.obvovik.yasi2.R;
import com.obvovik.yasi2.app;
import com.obvovik.yasi2.canshu;
import com.obvovik.yasi2.setting;
import com.obvovik.zcw.ui.view.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*   首页基类
 *   包含界面初始化  1. 文件下载  2.学员验证
 *   主界面生成(头布局即顶部布局的建立、底部导航栏的建立)
 *   按钮点击事件
 *   onback事件
 */

public abstract class BaseHomeCompatActivity extends BaseCompatActivity {

	/**
	 * Starts empty and is refreshed from ProjectInfo in loadChildParams and onActivityResult; an
	 * empty value selects the logged-out paths in showHeaderLogin, isLoginCallBack and
	 * isSettingCallBack.
	 */
	public String userID="";

	public String verInfo="";
	/**
	 * Storage roots taken from ProjectInfo; check_media, judge_disk, showHeaderLogin and
	 * isSettingCallBack all search or write under these, so it must be set before they run.
	 */
	public List<String> NowSdPath;
	protected Bitmap bitmap;
	private Context mContext;
	protected Bitmap userImageTX;

	/**
	 * Asset file names listed by initBitmap; each index matches the same index in bitmaps_top /
	 * bitmaps_bottom.
	 */
	protected String[] bitmapspath_top;
	protected String[] bitmapspath_bottom;

	protected List<Bitmap>  bitmaps_top;
	protected List<Bitmap> bitmaps_bottom;


	/**
	 * Spacer above the header whose height onCreate sets from the status bar height.
	 */
	@ViewInject(R.id.rl_status_bar)
	private RelativeLayout rl_status_bar;

	@ViewInject(R.id.tar) //底部菜单布局
	protected LinearLayout tar_linearLayout;

	@ViewInject(R.id.main_login) //头部学员布局图标
	protected RoundImageView headerImage;

	@ViewInject(R.id.setting) //头部设置图标
	protected ImageView setting;

	@ViewInject(R.id.tv_title) //头部标题
	protected TextView tv_title;

	@ViewInject(R.id.viewgroup)//头部布局
	protected LinearLayout viewgroup;

	//需要跨方法的添加的必须提出来
	protected List<String> NowClass = new ArrayList<String>(); //ID存放数组

	/**
	 * Request code for the Login screen; onActivityResult handles it apart from every other code.
	 */
	protected int WIN_NO_login=12;

	/**
	 * Request code for the settings screen; onActivityResult treats it like any non-login code and
	 * re-reads the user id.
	 */
	protected int WIN_NO_setting=15;

	/**
	 * Shared by both exit-dialog buttons: only the positive button acts; the other falls to
	 * default and the dialog just closes.
	 */
	DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
				case AlertDialog.BUTTON_POSITIVE:

					// The screen is finished at once, and the process is killed in both callbacks,
					// so the app ends whether the score upload succeeds or fails.
					BaseHomeCompatActivity.this.finish();
					OssDownload.postChengji(new ChengjiManager.scoreCallBack() {
						@Override
						public void successCallback(String success) {
							android.os.Process.killProcess(app.myPid);
							System.exit(0);
						}
						@Override
						public void failureCallback(String failure) {
							BaseHomeCompatActivity.this.finish();
							android.os.Process.killProcess(app.myPid);
							System.exit(0);
						}
					});

					break;
				default:
					break;
			}
		}
	};


	private static List<NameValuePair> postParams;

	/**
	 * Passed to OssDownload. No message code is handled, so anything posted to it is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
					default:
						break;
				}
			}
		}

	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any @ViewInject field is touched; rl_status_bar is used a few lines
		// below.
		x.view().inject(this);
		mContext = this;
		//保持页面常亮，不会进入锁屏或睡眠状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// On KitKat and later the spacer gets the status bar height passed through canshu.dip2px;
		// on older versions it gets height 0 and takes no room.
		int statusBarHeight = canshu.getStatusBarHeight(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			RelativeLayout.LayoutParams statBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, canshu.dip2px(this,statusBarHeight));
			rl_status_bar.setLayoutParams(statBarLp);
		}else {
			RelativeLayout.LayoutParams statBarLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
			rl_status_bar.setLayoutParams(statBarLp);
		}
		// Has to come before check_media and judge_disk, which read NowSdPath and verInfo set
		// here.
		loadChildParams();

		//在SD卡目录下创建.nomedia文件
		check_media();
		judge_disk();  //检查存储空间并下载文件
		initButtonId(); //初始化按钮监听事件

		// Fills NowClass before loadHomePage, so subclasses can rely on the course ids being
		// present.
		GetHomeID();

		//调用子类的加载首页页面
		loadHomePage();
	}

	/**
	 * 设置底部导航布局的样式
	 */
	protected void settingTarLinearLayoutStyle(){
		// On KitKat and later makes the status bar translucent and sizes the bottom bar to the
		// status bar height; when tar_linearLayout is null the resize is skipped.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 设置底部导航布局为对应状态栏高度
			int statusBarHeight = canshu.getStatusBarHeight(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, utils.dip2px(getApplicationContext(),statusBarHeight));
            if (tar_linearLayout != null){
            	tar_linearLayout.setLayoutParams(layoutParams);
            }
		}
	}


	/**
	 * Called by judge_disk only when the storage check passes, right after the home-page
	 * OssDownload task has started.
	 */
	protected abstract void downloadFile();


	/**
	 * Called last in onCreate, after views, user data, downloads and NowClass are set up.
	 */
	protected abstract void loadHomePage();


	/**
	 * Copies the data path into the static canshu.Path_Main, which other code reads, and then
	 * shows the avatar or the default icon depending on userID.
	 */
	public void loadChildParams(){

		canshu.Path_Main = ProjectInfo.getDataPath();
		verInfo = ProjectInfo.getVersionName();
		userID = ProjectInfo.getUserId();
		NowSdPath = ProjectInfo.NowSdPath;

		if (userID!=""){
			showHeaderLogin(true);
		}else{
			showHeaderLogin(false);
		}

	}

	/**
	 * The avatar opens Login or settings depending on userID, and the settings icon opens
	 * settings.
	 */
	private void initButtonId(){

		headerImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   isLoginCallBack(userID);
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				   isSettingCallBack(userID);
			}
		});

		setting.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v,MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
				   		setting.setImageResource(R.drawable.set2_sel);
						break;
					case MotionEvent.ACTION_UP:
				   		setting.setImageResource(R.drawable.set2);
						break;
				}
				// Leaving the touch unconsumed lets the click listener above still fire after the
				// pressed image swap.
				return false;
			}
		});
	}


	/**
	 * Parse errors are only printed, so a missing or broken asset leaves NowClass as it was.
	 */
	private void GetHomeID(){
		String fileName = "p";
		try {
			InputStream in  = getResources().getAssets().open(fileName);
			LoadXML(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void LoadXML(InputStream xmlData){
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which
			// XMLContentHandler.endElement compares against "string".
			spf.setNamespaceAware(true);

			SAXParser saxParser = spf.newSAXParser();
			XMLContentHandler handler = new XMLContentHandler();
			saxParser.parse(xmlData, handler);
			Log.d("url",  "load xml yessss!");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("url", "load xml false!");
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==WIN_NO_login){
			if(resultCode==RESULT_OK){
				int LoginST = data.getIntExtra("loginST",-1);
				if(LoginST==1){
					userID = ProjectInfo.getUserId();
					showHeaderLogin(true);
				}else{
					showHeaderLogin(false);
				}
			}
		}else{
			userID = ProjectInfo.getUserId();
			if (userID!=""){
				showHeaderLogin(true);
			}else{
				showHeaderLogin(false);
			}
		}
	}


	/**
	 * true: looks for "/im_err" under NowSdPath and shows the decoded image; if no file is found,
	 * the header keeps its current image. false: shows sbar3 at drawable level 1.
	 */
	protected void showHeaderLogin(boolean isShow){
		Toast.makeText(this,"isshow:"+String.valueOf(isShow),Toast.LENGTH_SHORT).show();
		if(isShow){
			String tmpFile = canshu.CheckFileInSdCard(NowSdPath,"/im_err");

			if(tmpFile != ""){
				userImageTX = BitmapFactory.decodeFile(tmpFile);

				// The decoded bitmap is kept in userImageTX and applied through
				// UIUtils.runOnUIThread.
				UIUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						headerImage.setImageBitmap(userImageTX);
					}
				});
			}
		}else{
			headerImage.setImageResource(R.drawable.sbar3);
			headerImage.getDrawable().setLevel(1);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AlertDialog isExit=new AlertDialog.Builder(this).create();
			isExit.setTitle("退出学习");
			isExit.setMessage("您确定要退出学习吗？");
			isExit.setButton("是的",listener);
			isExit.setButton2("不退出",listener);
			isExit.show();
		}
		return false;
	}

	/**
	 * Writes ".nomedia" only when canshu.CheckFilePath finds none under NowSdPath; the target
	 * folder comes from canshu.GetWriteSdCard(NowSdPath, 1).
	 */
	private void check_media(){
		String tmpStr = canshu.CheckFilePath("/.nomedia",NowSdPath);
		if(tmpStr == ""){
			tmpStr = canshu.GetWriteSdCard(NowSdPath,1);
			canshu.writeStrToFile("nomedia",tmpStr + "/.nomedia");
		}

	}


	/**
	 * Opens DirLoad with the course id, version and parsed NowClass; its result comes back with
	 * request code 11.
	 */
	public void OpenDirWin(String cid) {
		Intent intent=new Intent();
		intent.putExtra("Cid",cid);
		intent.putExtra("verInfo", verInfo);
		// The cast holds because NowClass is created as an ArrayList and never replaced.
		intent.putStringArrayListExtra("NowClass", (ArrayList<String>) NowClass);
		intent.setClass(this,DirLoad.class);
		startActivityForResult(intent, 11);
		overridePendingTransition(R.anim.infromright, R.anim.outtoleft);
	}


	/**
	 * A non-empty result from GetWriteSdCard(NowSdPath, 10) means usable space: the home page
	 * download and the subclass download both start. Otherwise a dialog that cannot be cancelled
	 * explains the shortage, and nothing is downloaded.
	 */
	public void judge_disk(){
		if(canshu.GetWriteSdCard(NowSdPath,10) != ""){
			new OssDownload(this,NowSdPath,1,0,0,"",handler,verInfo).execute("");//下载对应首页

			//调用子类的下载文件方法
			downloadFile();
		}else{
			AlertDialog isExit=new AlertDialog.Builder(this).create();
			isExit.setTitle("空间不足");
			isExit.setMessage("您的设备存储空间不足，部分课程无法使用，请清理您的设备，留出100M以上的可用存储空间！");
			isExit.setButton("好的",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
							return;
				}
			});
			isExit.setCancelable(false);
			isExit.show();
		}
		return;
	}


	/**
	 * Logged out: opens Login and waits for WIN_NO_login. Logged in: goes straight to settings.
	 */
	protected void isLoginCallBack(String userID) {
		if(userID == ""){
			Intent intent=new Intent();
			intent.setClass(this,Login.class);
			intent.putExtra("outTradeNo", "");
			intent.putExtra("urltype","0");
			startActivityForResult(intent, WIN_NO_login);
			overridePendingTransition(R.anim.infromright, R.anim.outtoleft);
		}else{
			isSettingCallBack(userID);
		}
		Toast.makeText(this,"userid:"+userID,Toast.LENGTH_SHORT).show();
	}


	protected void isSettingCallBack(String userID){
		Intent intent=new Intent();
		intent.setClass(this,setting.class);
		// User details read from "/tu_err" and the id are attached only when logged in, so
		// settings opens without them for guests.
		if(userID != ""){
			intent.putExtra("user",canshu.getStrFromFile(NowSdPath,"/tu_err"));
			intent.putExtra("userid",userID);
		}
		startActivityForResult(intent,WIN_NO_setting);
		overridePendingTransition(R.anim.infromright, R.anim.outtoleft);
		Toast.makeText(this,"userid"+userID,Toast.LENGTH_SHORT).show();
	}


	//viewPager数据
	protected void initBitmap() {
		// Decodes every file in both asset folders in listing order; a file that fails to open
		// still adds null, so list positions stay aligned with the name arrays.
		bitmaps_top=new ArrayList<Bitmap>();
		bitmaps_bottom=new ArrayList<Bitmap>();
		try {
			bitmapspath_top=getResources().getAssets().list("images/index/viewpager_topImg");
			bitmapspath_bottom=getResources().getAssets().list("images/index/viewpager_indexImg");
		} catch (IOException e) {
			e.printStackTrace();
		}

		for(int i=0;i<bitmapspath_top.length;i++){
			bitmap=null;
			try {
				InputStream in=getResources().getAssets().open("images/index/viewpager_topImg/"+bitmapspath_top[i]);
				bitmap=BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmaps_top.add(bitmap);
		}

		for(int i=0;i<bitmapspath_bottom.length;i++){
			bitmap=null;
			try {
				InputStream in=getResources().getAssets().open("images/index/viewpager_indexImg/"+bitmapspath_bottom[i]);
				bitmap=BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmaps_bottom.add(bitmap);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking needs onPause and onResume called in pairs for each screen.
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmapspath_top!=null){
			bitmaps_top.clear();
			bitmaps_top=null;
		}

		if(bitmaps_bottom!=null){
			bitmaps_bottom.clear();
			bitmaps_bottom=null;
		}
	}





	/**
	 * Turns the text of each <string> element into an entry of the outer activity's NowClass;
	 * <array> ends are ignored. For example, <array><string>a</string><string>b</string></array>
	 * appends "a" and then "b".
	 */
	public class XMLContentHandler extends DefaultHandler
	{
		/**
		 * Holds the text read since the last opening tag, gathered from every characters() chunk.
		 */
		private String XmlStr;

		@Override
		public void startDocument() throws SAXException
		{
		}



		@Override
		public void startElement(String namespaceURI, String localName,String qName, Attributes atts)
				throws SAXException {
			// Reset at every opening tag so text from the previous element is not carried into the
			// next id.
			XmlStr = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String tmpNei = new String(ch, start, length);
			XmlStr += tmpNei;
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// Uses localName, which needs the namespace-aware parser set up in LoadXML.
			if(localName.equals("string")){
				BaseHomeCompatActivity.this.NowClass.add(XmlStr);
				//添加到学科ID数组里
			}else if(localName.equals("array")){

			}
		}

	}




	//设置顶部标题
	public void setPageTitleText(String title){
		tv_title.setText(title);
	}


	//设置顶部标题颜色
	public void setPageTitleColor(int color){
		tv_title.setTextColor(color);
	}



	/**
	 * 显示或隐藏顶部布局
     */
	public void setTopVisible(boolean isVisible){
		// Hiding uses INVISIBLE, so the header keeps its space; visibility changes only when it
		// differs from the requested state.
		int visibility = viewgroup.getVisibility();
		if (isVisible && visibility != View.VISIBLE){
			viewgroup.setVisibility(View.VISIBLE);
		}else if (!isVisible && visibility == View.VISIBLE){
			viewgroup.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置顶部背景颜色
     */
	public void setTopBgColor(int color){
		viewgroup.setBackgroundColor(color);
	}


	/**
	 * 修改BaseHomeActivity的背景颜色
     */
	public void changeBgColor(int color){
		// Sets the header viewgroup background, the same target as setTopBgColor.
		viewgroup.setBackgroundColor(color);
	}


}
