package com.obvovik.yasi2;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.global.baseClass.BaseActivity;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.global.tools.ChengjiManager;
import com.obvovik.global.tools.FileUtils;
import com.obvovik.global.tools.OssDownload;
import com.obvovik.global.tools.UIUtils;
import com.obvovik.index.cview.ScaleImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@SuppressLint("ClickableViewAccessibility")
public class Study extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnTouchListener {
	/**
	 * Storage roots taken from sdcard.GetInitDir in onCreate; every CheckFilePath/getFilePath
	 * lookup resolves a relative path such as "/5/abb/7/7.xml" against this list.
	 */
	private List<String> NowSdPath = new ArrayList<String>();
	/**
	 * NowUID is parsed from the "name" extra and NowCID from the "Cid" extra; together they form
	 * the "/NowCID/abb/NowUID/" folder that holds the lesson file, saved data and recordings.
	 */
	private int NowUID;
	private int NowCID;
	/**
	 * When true, the end dialog's "next" button always advances; when false, it advances only if
	 * the next entry's kfree is "1", and otherwise returns with nextPage 2.
	 */
	private boolean ifReg;
	private String verInfo;
	private ScaleImageView scaleImageView;//放大图片
	private chengji i_chengji;
	/**
	 * Index into pagelist; LoadNextPage and LoadLastPage keep it between 0 and size-1, and
	 * LoadNewKe resets it to 0.
	 */
	private int NowPage;
	/**
	 * Filled by XMLContentHandler, one entry per <p> element, in document order.
	 */
	private List<PageNeirong> pagelist = new ArrayList<PageNeirong>();
	/**
	 * Page being built during parsing; a new instance is created at each <p> start and appended to
	 * pagelist at the matching end.
	 */
	private PageNeirong Pn = new PageNeirong();
	/**
	 * Background bitmap and colour are written by bridge methods off the main thread and applied
	 * to the views only by handler messages 31 and 32.
	 */
	private Bitmap imgBgPic;
	private int imgBgColor;
	private ImageView image1 = null;
	private WebView iweb = null;
	/**
	 * Last string the page passed through jsCanshu. Several commands (_mp3play_, _fd_, _cj_,
	 * _input_) read their argument from here instead of from the URL, so the page must call
	 * jsCanshu first.
	 */
	private String JS_canshu;
	private TextView Text_Jindu = null;
	private ProgressBar Bar_Jindu = null;
	private TextView DownBg = null;
	private Button backBtn = null;
	/**
	 * ShotPlay plays short clips and recording replays and is released on completion; LongPlay
	 * holds the long track, which is prepared once and then played, paused and seeked.
	 */
	private MediaPlayer ShotPlay;
	private MediaPlayer LongPlay;
	private List<String> NowClass = new ArrayList<String>();
	/**
	 * Ticks every 100 ms once started and posts progress only while timerLock is true, so pausing
	 * just clears the lock and leaves the timer running.
	 */
	private Timer timer_Long;
	private boolean timerLock = false;
	private MediaRecorder iRec = null;
	/**
	 * Fixed recording targets reused on every take: feiyi.3gp for plain recordings and feiyi.pcm,
	 * written by the evaluator. DelRecFile removes both before a new take.
	 */
	private String recordFile = null;
	private String recordFile_fly = null;
	private SpeechEvaluator mSpeechEvaluator;
	/**
	 * Set by the _fd_ command; while true and the network check passes, recording goes to the
	 * speech evaluator instead of MediaRecorder.
	 */
	private boolean PingFenLock = false;
	/**
	 * Fling thresholds: a horizontal travel over 20 px with any non-zero horizontal speed turns
	 * the page.
	 */
	private int horizontalMinDistance = 20;
	private int minVelocity = 0;
	private GestureDetector gestureDetector;
	/**
	 * Written by mainswip: SwipLock enables fling paging, and swipSize holds left, top, width and
	 * height in pixels, with top already offset by the WebView's top.
	 */
	private boolean SwipLock = false;
	private List<Integer> swipSize;
	private ImageView MoveIMG;
	private int Pwidth;
	// 设置输入框
	private RelativeLayout inputLayout;
	private Button input_Ok = null;
	private Button input_Cancel = null;
	private EditText input_Text;
	/**
	 * Timer that, every 500 ms while input_TimerLock is set, asks the handler to refocus the text
	 * box and force the soft keyboard open.
	 */
	private Timer input_Timer = null;
	private boolean input_TimerLock = false;
	/**
	 * Accumulates the highlighted sentence HTML in myXml.endDocument; it is cleared before each
	 * scoring run and again after Fd_recall.
	 */
	private String one = "";

	/**
	 * Parse state shared by XMLContentHandler callbacks: tmpStyle is the current page's style,
	 * xmlStr the text of the current child element, and JsStr the script call being built.
	 */
	private String tmpStyle;
	private String xmlStr;
	private String JsStr;
	/**
	 * Sentence score from the last evaluator result, already scaled by 20 and rounded.
	 */
	private int zf;
	/**
	 * Cleared by the _last2_ command; after that, onPageFinished stops sending the stored score
	 * through pushInitfen.
	 */
	private boolean canPushInitfen=true;

	private boolean backLock=false;// 是否锁定返回键
	private RelativeLayout viewSnsLayout;

	/**
	 * Only the final callback (isLast) carries the complete result. It is parsed by myXml, which
	 * sends Fd_recall to the page, and then the recorded pcm is replayed. The other callbacks are
	 * ignored.
	 */
	private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			if (isLast) {
				String resultString = result.getResultString();
				xmlResult = "" + resultString;
				Log.d("url:", "onResult is " + System.currentTimeMillis());
				getXml(xmlResult);
				Record_replay();
			}
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onError(SpeechError arg0) {
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onVolumeChanged(int arg0) {
		}

	};
	/**
	 * Configures the evaluator for English sentence reading before every start. It also reassigns
	 * recordFile_fly, so that DelRecFile and Record_replay can later find the pcm file the
	 * evaluator writes.
	 */
	private void setParams() {
		mSpeechEvaluator.setParameter("language", "en_us");
		mSpeechEvaluator.setParameter("category", "read_sentence");
		mSpeechEvaluator.setParameter("text_encoding", "utf-8");
		mSpeechEvaluator.setParameter("vad_bos", "5000");
		mSpeechEvaluator.setParameter("vad_eos", "1800");
		mSpeechEvaluator.setParameter("speech_timeout", "-1");
		mSpeechEvaluator.setParameter("result_level", "complete");
		recordFile_fly = canshu.CheckFilePath("/", NowSdPath);
		recordFile_fly = recordFile_fly + "feiyi.pcm";
		mSpeechEvaluator.setParameter("ise_audio_path",recordFile_fly);
		
	}

	// 解析评分结果
	private void getXml(String xmlName) {
		try {
			SAXParserFactory sf = SAXParserFactory.newInstance();
			sf.setNamespaceAware(true);
			SAXParser sp = sf.newSAXParser();
			InputSource is = new InputSource(new StringReader(xmlName));
			sp.parse(is, new myXml());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String xmlResult;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				if (msg.what >= 1000) {// 进度条处理
					Bar_Jindu.setProgress(msg.what - 1000);
					Text_Jindu.setText("正在加载课程：" + (msg.what - 1000) + "%");
				} else {
					switch (msg.what) {
					// Closes the loading overlay and then parses the lesson file, which ends by
					// posting 38 to show the first page.
					case 21: // 下载完成后加载文件
						CloseDownView();
						LoadDataFile();
						break;
					case 25: // 点击输入框
						InputBox_Show();
						break;
					case 26: // 关闭输入框
						inputLayout.setVisibility(View.GONE);
						break;
					case 27: // 获取输入框焦点
						input_Text.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(input_Text,
								InputMethodManager.SHOW_FORCED);
						break;
					case 31: // 改变背景颜色
						image1.setBackgroundColor(imgBgColor);
						viewSnsLayout.setBackgroundColor(imgBgColor);
						break;
					case 32: // 改变背景图片
						image1.setImageBitmap(imgBgPic);
						viewSnsLayout.setBackgroundColor(imgBgColor);
						break;
					case 33: // 播片结束
						// Tells the page the clip has ended by calling Unsel plus the current
						// page's style, for example Unsel3().
						String cmds = "javascript:Unsel"
								+ pagelist.get(NowPage).getStyle() + "()";
						iweb.loadUrl(cmds);
						break;
					case 34: // 长录播放结束
						iweb.loadUrl("javascript:LongPlayStop"
								+ pagelist.get(NowPage).getStyle() + "()");
						break;
					case 35: // 长录播放中
						// Sends the fraction played, the elapsed seconds and the total seconds; at
						// 30000 of 120000 ms the call is NowPlayTime(0.25,30.0,120.0).
						float nowtime = (float) LongPlay.getCurrentPosition() / 1000;
						float alltime = (float) LongPlay.getDuration() / 1000;
						iweb.loadUrl("javascript:NowPlayTime(" + nowtime
								/ alltime + "," + nowtime + "," + alltime + ")");
						break;
					case 36: // Shot播放结束
						// Clearing mThread lets the next playPCM start a fresh thread.
						mThread = null;
						ShotplayFinish();
						break;
					case 38: // 加载网页
						InitWeb();
						break;
					case 37: // 推分成功
						iweb.loadUrl("javascript:AddFenOK()");
						break;
					case 51: // 显示下载页
						Text_Jindu.setVisibility(View.VISIBLE);
						Bar_Jindu.setVisibility(View.VISIBLE);
						DownBg.setVisibility(View.VISIBLE);
						backBtn.setVisibility(View.VISIBLE);
						DownBg.setBackgroundColor(Color.parseColor("#f4f4f4"));
						Text_Jindu.setTextColor(Color.parseColor("#969696"));
						Text_Jindu.setText("正在加载课程中...");
						Bar_Jindu.setMax(100);
						Bar_Jindu.setProgress(0);
						break;
					case 52: // 关闭下载页
						Text_Jindu.setVisibility(View.GONE);
						Bar_Jindu.setVisibility(View.GONE);
						DownBg.setVisibility(View.GONE);
						backBtn.setVisibility(View.GONE);
						break;
					case 73: // 显示mainswip
						MoveIMG = new ImageView(Study.this);
						// Creates a hidden ImageView covering the swipe area reported by mainswip;
						// TurnPage later fills and animates it.
						RelativeLayout.LayoutParams moveImgParams = new RelativeLayout.LayoutParams(
								swipSize.get(2), swipSize.get(3));
						moveImgParams.topMargin = swipSize.get(1);
						moveImgParams.leftMargin = swipSize.get(0);
						MoveIMG.setVisibility(View.GONE);
						viewSnsLayout.addView(MoveIMG, moveImgParams);
						break;
					// ==========js与java交互======
					case -11: // 下载错误
						// Shows the network error only when both path lookups, for the .abb and
						// for the .xml lesson file, compare equal to the empty string.
						if (canshu.CheckFilePath("/" + NowCID + "/abb/"
								+ NowUID + "/" + NowUID + ".abb", NowSdPath) == ""
								&& canshu.CheckFilePath("/" + NowCID + "/abb/"
								+ NowUID + "/" + NowUID + ".xml", NowSdPath) == "") {
							ShowNetErrDlg();
						}
						break;
					case 77:// 保存文件结果回调JS
						// arg1 is 1 when the _jsSave_ write succeeded and 0 otherwise.
						int saveState=msg.arg1;
						iweb.loadUrl("javascript:APP_SaveOK("+saveState+")");
						break;
					case 78:// 获取文件结果回调JS
						// obj is "content@@@filename". The flag is 0 when the content is empty,
						// and both strings are JSON-quoted for the script: "abc@@@notes.txt" gives
						// APP_Retdate(1,"notes.txt","abc").
						String[] content=((String)msg.obj).split("@@@");
						if(content[0].equals("")){
							iweb.loadUrl("javascript:APP_Retdate("+0+","+JSONObject.quote(content[1])+","+JSONObject.quote(content[0])+")");
						}else{
							iweb.loadUrl("javascript:APP_Retdate("+1+","+JSONObject.quote(content[1])+","+JSONObject.quote(content[0])+")");
						}
						break;
					case 79: //所有录音的文件路径
						// The list holds [path, date] pairs whose values getNowPageMp3 already
						// wrapped in double quotes, so toString yields array-like text inside
						// single quotes.
						ArrayList list=(ArrayList) msg.obj;
						String str=list.toString();
						iweb.loadUrl("javascript:APP_GetRecording('"+str+"')");
						break;
					case 80: //单个录音的文件路径
						String recorder_path=(String) msg.obj;
						// Sends the finished recording's path together with its creation date read
						// from the file.
						String dateTime=FileUtils.getFileCreateDate(new File(recorder_path));
						iweb.loadUrl("javascript:APP_BackRecordURL('"+recorder_path+"','"+dateTime+"')");
						break;
					case 81:
						iweb.loadUrl("javascript:APP_Backlock()");
						break;
					}
				}
			}
		}
	};

	/**
	 * TimerTask instances can be scheduled only once in java.util.Timer; StartInputTimer is
	 * reached only while input_Timer is null.
	 */
	TimerTask input_Focus = new TimerTask() {
		@Override
		public void run() {
			if (input_TimerLock) {
				canshu.HandleMSG(handler, 27);
			}
		}
	};

	private String current_record_file="";

	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		
		// 设置输入框相关
		inputLayout = (RelativeLayout) findViewById(R.id.inputbox);
		inputLayout.setVisibility(View.GONE);
		input_Ok = (Button) findViewById(R.id.btn_inputok);
		input_Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UnloadInputBox(true);
			}
		});
		input_Cancel = (Button) findViewById(R.id.btn_inputcancel);
		input_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UnloadInputBox(false);
			}
		});
		input_Text = (EditText) findViewById(R.id.input);
		gestureDetector = new GestureDetector(this);

		viewSnsLayout = (RelativeLayout) findViewById(R.id.MainFace);
		viewSnsLayout.setOnTouchListener(this);
		viewSnsLayout.setLongClickable(true);

		// On KitKat and later the status bar is made translucent; TurnPage measures the status bar
		// height separately when it crops the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// The utility must be created with the app id before createEvaluator is called.
		SpeechUtility.createUtility(this, "appid="+getString(R.string.app_id));
		mSpeechEvaluator = SpeechEvaluator.createEvaluator(this, null);
		xmlList = new ArrayList<xmlModle>();
		// ====加载本地路径
		sdcard isd = new sdcard(this);
		NowSdPath = isd.GetInitDir();
		
		// Built only after NowSdPath is known, because it receives the storage roots.
		i_chengji=new chengji(NowSdPath);

		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String cidstr = intent.getStringExtra("Cid");
		ifReg = intent.getBooleanExtra("ifReg", false);
		verInfo = intent.getStringExtra("verInfo");
		NowUID = Integer.parseInt(name);
		NowCID = Integer.parseInt(cidstr);
		NowClass = intent.getStringArrayListExtra("NowClass");

		// 加载素材路径-----------START------------
		LoadDirPath();
		// -----------END--------------

		image1 = (ImageView) findViewById(R.id.BgImage);
		Bar_Jindu = (ProgressBar) findViewById(R.id.Bar_Jindu);
		Text_Jindu = (TextView) findViewById(R.id.Text_Jindu);
		DownBg = (TextView) findViewById(R.id.LoadImage);
		backBtn = (Button) findViewById(R.id.btn_cancel);
		Text_Jindu.setVisibility(View.GONE);
		Bar_Jindu.setVisibility(View.GONE);
		DownBg.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GoBack(-1);
			}
		});

		// ======加载新课程==
		LoadNewKe();
	}

	/**
	 * Starts or restarts a unit at page 0 and removes the previous takes. Without a local lesson
	 * file it shows the loading overlay and downloads; otherwise it parses the local file at once
	 * and still starts a download without showing the overlay.
	 */
	private void LoadNewKe() {
		pagelist = new ArrayList<PageNeirong>();
		NowPage = 0;
		DelRecFile(); // 删除录音文件
		String modURL = canshu.CheckFilePath("/" + NowCID + "/abb/" + NowUID
				+ "/" + NowUID + ".abb", NowSdPath);
		String xmlURL = canshu.CheckFilePath("/" + NowCID + "/abb/" + NowUID
				+ "/" + NowUID + ".xml", NowSdPath);
		if (modURL == "" && xmlURL == "") {
			// 素材文件不存在时的处理
			LoadDownView(true);
		} else {
			LoadDataFile();
			LoadDownView(false);
		}
	}

	// ========================加载本地路径---------------START---------------
	private loadDirP Dir_p;

	/**
	 * Reads "NowCID/mod/dir.p" through the storage roots. Dir_p later supplies the unit title, the
	 * kfree flag and the unit count used by the end dialog.
	 */
	private void LoadDirPath() {
		String fileName = NowCID + "/mod/dir.p";
		Dir_p = new loadDirP(canshu.GetLiuFromFile(NowSdPath, fileName, this),
				handler);
	}

	// ----------------------------------------------------END-----------------

	// ---------------显示加载页---------------
	private void LoadDownView(boolean ifShowUI) {
		if (ifShowUI) {
			Message msg = new Message();
			msg.what = 51;
			handler.sendMessage(msg);
		}
		if (canshu.GetWriteSdCard(NowSdPath, 10) != "") {
			// 开始下载新课程
			new OssDownload(Study.this, NowSdPath, 1, NowCID, NowUID, "",handler, verInfo).execute("");
		} else {
			// 空间不足错误处理
			ShowDlg_DiskERR();
		}
	}

	public void ShowDlg_DiskERR() {
		AlertDialog isExit = new AlertDialog.Builder(Study.this).create();
		isExit.setTitle("空间不足");
		isExit.setMessage("您的设备存储空间不足，部分课程无法使用，请清理您的设备，留出100M以上的可用存储空间！");
		isExit.setButton("好的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GoBack(-1);
			}
		});
		isExit.setCancelable(false);
		isExit.show();
	}

	private void CloseDownView() {
		Message msg = new Message();
		msg.what = 52;
		handler.sendMessage(msg);
	}

	// ----------加载离线素材包---------
	private Bitmap getLocalBitmapByAssets(String url) {
		Bitmap tmpBMP = null;
		try {
			InputStream assetStream = getResources().getAssets().open(url);
			tmpBMP = getLocalBitmap(assetStream);
			assetStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmpBMP;
	}

	/**
	 * Starts from the bundled asset and replaces it with the same relative path found under the
	 * storage roots, if one exists. The result is applied through message 32 because the caller
	 * runs on the bridge thread.
	 */
	private void SetBgimage(String filePath) {
		// 获取背景图片的通用方法
		try {
			imgBgPic = getLocalBitmapByAssets(filePath);
			String modURL = canshu.CheckFilePath("/" + filePath, NowSdPath);
			if (modURL != "") {
				imgBgPic = BitmapFactory.decodeFile(modURL);
			}
			Message msg = new Message();
			msg.what = 32;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap getLocalBitmap(InputStream fileStream) {
		return BitmapFactory.decodeStream(fileStream);
	}

	// =====加载离线课程包=======
	private void LoadDataFile() {
		pagelist = new ArrayList<PageNeirong>();
		String modURL = canshu.CheckFilePath("/" + NowCID + "/abb/" + NowUID
				+ "/" + NowUID + ".abb", NowSdPath);
		String xmlURL = canshu.CheckFilePath("/" + NowCID + "/abb/" + NowUID
				+ "/" + NowUID + ".xml", NowSdPath);
		try {
			File file;
			if (xmlURL != "") {
				file = new File(xmlURL);
			} else {
				file = new File(modURL);
			}
			FileInputStream fin = new FileInputStream(file);
			// The buffer is sized from available() and filled by one read call, so the file is
			// taken in one piece.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			fin.close();
			InputStream JieData;
			if (xmlURL != "") {
				JieData = new ByteArrayInputStream(buffer);
			} else {
				JieData = new ByteArrayInputStream(canshu.JiemiXML(buffer,
						NowClass.get(2)).getBytes("UTF-8"));
			}
			LoadXML(JieData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----加载XML数据--------
	private void LoadXML(InputStream xmlData) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser saxParser = spf.newSAXParser();
			XMLContentHandler handler = new XMLContentHandler();
			saxParser.parse(xmlData, handler);
			Log.d("url", "load xml yessss!");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("url", "load xml false!");
		}
	}

	// ==加载网页函数=======
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void InitWeb() {

		iweb = (WebView) findViewById(R.id.webView1);
		iweb.getSettings().setJavaScriptEnabled(true);
		iweb.setSaveEnabled(false);
		// Page scripts call these methods as feiyi.jsCMD(...), feiyi.BgImage(...) and so on.
		iweb.addJavascriptInterface(new JsOPR(), "feiyi");
		iweb.setBackgroundColor(Color.TRANSPARENT);
		iweb.setWebViewClient(new WebViewClient() {
			// 在当前WebView中打开链接
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			// 网页加载完成后再执行的命令
			public void onPageFinished(WebView view, String url) {
				// The order of calls matters: unit name, ids, title, page position and every
				// stored add... call are fed in before Init<style>() runs, and the initial score
				// and swipe area are requested afterwards.
				PageNeirong tmpNei = pagelist.get(NowPage);
				iweb.loadUrl("javascript:add_unitName(\""
						+ Dir_p.GetInfoFromID(NowUID).ktitle + "\")");
				iweb.loadUrl("javascript:add_unitid(" + NowUID + "," + NowCID
						+ ")");
				iweb.loadUrl("javascript:add_bti('" + tmpNei.getTitle() + "')");
				iweb.loadUrl("javascript:addPageInfo(" + NowPage + ","+ pagelist.size() + ")");
				for (int i = 0; i < tmpNei.getCount(); i++) {
					iweb.loadUrl("javascript:" + tmpNei.getNei(i));
				}
				// A pending JS_canshu is handed to the new page, and a temporary score file is
				// created through ChengjiManager.
				if (JS_canshu != null) {
					iweb.loadUrl("javascript:GetCanshu('" + JS_canshu + "')");
					Log.d("url:jscanshu---", JS_canshu);
					ChengjiManager.createTempChengjiFile();
				}
				iweb.loadUrl("javascript:Init" + tmpNei.getStyle() + "()");
				iweb.loadUrl("javascript:getBackImg()");
				if(canPushInitfen){
					chengji.cj_u_INFO tmp_u_cj = i_chengji.getCJ(NowCID, NowUID);
					if(tmp_u_cj!=null){
						iweb.loadUrl("javascript:pushInitfen(" + tmp_u_cj.value + ",'" + tmp_u_cj.info + "')");
					}
				}
				iweb.loadUrl("javascript:getmainswip()");
			}
		});
		LoadNowHTML();
	}

	/**
	 * Template name follows the page style: style "3" loads "/NowCID/mod/g3.htm" from the storage
	 * roots. Nothing loads if the file is missing.
	 */
	private void LoadNowHTML() {
		String ghtm = canshu.CheckFilePath("/" + NowCID + "/mod/g"
				+ pagelist.get(NowPage).getStyle() + ".htm", NowSdPath);
		if (!ghtm.equals("")) {
			iweb.loadUrl("file://" + ghtm);
		}
	}

	// ====js与java交互=========
	final class JsOPR {
		@JavascriptInterface
		public void BgImage(String file, int color_r, int color_g, int color_b) {
			// The colour is stored first because both paths, message 31 or SetBgimage, apply it to
			// the layout.
			imgBgColor = Color.rgb(color_r, color_g, color_b);
			if (file.equals("")) {
				Message msg = new Message();
				msg.what = 31;
				handler.sendMessage(msg);
			} else {
				SetBgimage(file);
			}
		}

		@JavascriptInterface
		public void jsCMD(String url) {
			OprURL(url);
		}

		@JavascriptInterface
		public void jsCanshu(String str) {
			JS_canshu = str;
			Log.d("url:", "JS_canshu:" + JS_canshu + "||");
		}

		@JavascriptInterface
		public void mainswip(int Slock, float left, float top, float width,
				float height) {
			// Values arrive in dp and are converted with dip2px; the top also gets the WebView's
			// top added, because the overlay sits in the parent layout.
			SwipLock = (Slock == 1);
			swipSize = new ArrayList<Integer>();
			swipSize.add(canshu.dip2px(Study.this, left));
			swipSize.add(canshu.dip2px(Study.this, top) + iweb.getTop());
			swipSize.add(canshu.dip2px(Study.this, width));
			swipSize.add(canshu.dip2px(Study.this, height));
			canshu.HandleMSG(handler, 73);
		}
	}

	private void OprURL(String url) {
		Log.d("url:", url);
		if (url.indexOf("http://_mp3_") > -1) {
			PlayLong(url.substring(12, url.length()));
		} else if (url.indexOf("http://_mp3play_") > -1) {
			// --------长录播放----------
			if (JS_canshu != null && !JS_canshu.equals("")) {
				// JS_canshu holds seconds; "12.5" seeks to 12500 ms before play resumes.
				double tmpD = Double.parseDouble(JS_canshu) * 1000;
				int tmpI = (int) tmpD;
				LongPlay.seekTo(tmpI);
			}
			LongPlay_play();
		} else if (url.indexOf("http://_mp3pause_") > -1) {
			// --------长录暂停------------
			LongPlay_pause();
		} else if (url.indexOf("http://_mp3jump_") > -1) {
			// --------长录跳转-------------
			String tmpS = url.substring(16, url.length() - 1);
			double tmpD = Double.parseDouble(tmpS) * 1000;
			int tmpI = (int) tmpD;
			LongPlay.seekTo(tmpI);
		} else if (url.indexOf("http://_pl_") > -1) {
			// ---------短录播放------------
			PlayShot(url.substring(11, url.length()));
		} else if (url.indexOf("http://_plstop_") > -1) {
			// -------短录停止-----------
			ShotPlay_stop();
		} else if (url.indexOf("http://_fd_") > -1) {
			// -------------饭斗录音评分开始---------------
			DelRecFile();
			String tmpStr = url.substring(11);
			int ifPlay = Integer.parseInt(tmpStr.substring(0, 1));
			int ifFen = Integer.parseInt(tmpStr.substring(1));
			if (ifFen == 1) {
				PingFenLock = true;
			} else {
				PingFenLock = false;
			}
			String[] tmpCut = JS_canshu.split("@8@");
			FdFile = tmpCut[0];
			FdStr = tmpCut[1];
			FdStr = FdStr.replaceAll("%20", " ");
			if (ifPlay == 1) {
				PlayShot(FdFile);
			}
		} else if (url.indexOf("http://_fds_") > -1) {
			Record_Start();
		} else if (url.indexOf("http://_fde_") > -1) {
			Record_End();
		} else if (url.indexOf("http://_replay_") > -1) {
			Record_replay();
		} else if (url.indexOf("http://_rd_") > -1) {
			canshu.HandleMSG(handler, 38);
		} else if (url.indexOf("http://_cj_") > -1) {
			i_chengji.addCJ(NowCID, NowUID, JS_canshu);
			canshu.HandleMSG(handler, 37);
		} else if (url.indexOf("http://_back_") > -1) {
			GoBack(-1);
		} else if (url.indexOf("http://_jump_") > -1) {
			playStopAll();
			String tmpStr = url.substring(13);
			NowPage = Integer.parseInt(tmpStr);
			canshu.HandleMSG(handler, 38);
		} else if (url.indexOf("http://_next_") > -1) {
			LoadNextPage();
		} else if (url.indexOf("http://_last_") > -1) {
			LoadLastPage();
		} else if (url.indexOf("http://_input_") > -1) {
			canshu.HandleMSG(handler, 25);
		} else if (url.indexOf("http://_jsSave_") > -1) {// 保存文件
			// Argument is "filename@content". Because of the && below, the write happens only when
			// isInsideDir accepts the name; the outcome goes back through message 77.
			String tmpStr = url.substring(15);
			String[] tmpCut = tmpStr.split("@");
			String filename = tmpCut[0];
			String content = tmpCut[1];
			String unitDir = NowCID + "/abb/" + NowUID;
			String filePath = unitDir + "/" + filename;
			boolean isWriteSuccess = isInsideDir(unitDir, filename) && writeSdCard(filePath, content);
			Message msg=new Message();
			msg.arg1= isWriteSuccess ? 1 : 0;
			msg.what=77;
			handler.sendMessage(msg);
		} else if (url.indexOf("http://_jsGet_") > -1) {	// 调取文件
			// Argument is "filename@..."; a name that isInsideDir rejects yields empty content
			// instead of a read.
			String tmpStr = url.substring(14);
			String[] tmpCut = tmpStr.split("@");
			String filename = tmpCut[0];
			String unitDir = NowCID + "/abb/" + NowUID;
			String filePath = unitDir + "/" + filename;
			String content = isInsideDir(unitDir, filename) ? readSdCard(filePath) : "";
			Message msg = new Message();
			msg.obj = content +"@@@"+filename;
			msg.what = 78;
			handler.sendMessage(msg);
		} else if (url.indexOf("http://_userInfo_") > -1) {// 不处理
		} else if (url.indexOf("http://_fdp_") > -1) { // 不处理
		} else if (url.indexOf("http://_fdJump_") > -1) { // 不处理
		} else if (url.indexOf("http://_newfds_") > -1) { //新的录音从启动
			// Records to "recoder/NowPage/<name>.3gp" under the unit folder. getFileName also
			// stores the full path in current_record_file and deletes any earlier take with that
			// name.
			String tmpStr = url.substring(15);
			String recordName = tmpStr.split("@")[0];
			String path=NowCID+"/abb/"+NowUID+"/recoder/"+NowPage;
			if (isInsideDir(path, recordName + ".3gp")) {
				new_Record_Start(path,getFileName(NowCID+"",NowUID+"",NowPage+"",recordName));
			}
		} else if (url.indexOf("http://_newfde_") > -1) {//新录音从停止
			// Message 80 is queued before recording stops; the handler reads the file date later,
			// on the main thread.
			Message msg = new Message();
			msg.obj = current_record_file;
			msg.what = 80;
			handler.sendMessage(msg);
			new_Record_End();
		} else if (url.indexOf("http://_allTape_") > -1) { //获取所有的录音文件
			String path=NowCID+"/abb/"+NowUID+"/recoder/"+NowPage;
			ArrayList list=getNowPageMp3(path);
			Message msg = new Message();
			msg.obj = list;
			msg.what = 79;
			handler.sendMessage(msg);
		}else if (url.indexOf("http://_last2_") > -1) {
			canPushInitfen=false;
			LoadLastPage();
		}else if (url.indexOf("http://_removeURL_") > -1) {//批量删除录音文件传回的字符串
			deleteRecordList(url);
		}else if (url.indexOf("http://_newreplay_") > -1) {	//历史录音的点击播放
			// Everything after the 18-character prefix is used as an absolute file path and
			// replayed only if it exists.
			String tmpStr = url.substring(18);
			playStopAll();
			if (tmpStr != null) {
				File f1 = new File(tmpStr);
				if (f1.exists()) {
					audioPlayShot(tmpStr, 2);
				}
			}
		}else if(url.indexOf("http://_imageClick_") > -1){ //点击图片 放大处理
			// Argument is "type@name"; only type "0" is handled, by loading the image from the
			// unit's inner NowUID folder and opening the zoom overlay.
			String tmpStr = url.substring(19);
			String[] tmpCut = tmpStr.split("@");
			String type=tmpCut[0];
			String name = tmpCut[1];
			if (type.equals("0")){
				String imagePath=NowCID+"/abb/"+NowUID+"/"+NowUID+"/"+name;
				String pathString= canshu.getFilePath(NowSdPath, "/"+imagePath);
				Bitmap bitmap=BitmapFactory.decodeFile(pathString);
				if (bitmap!=null){
					showScaleImage(bitmap);
				}
			}
		}else if(url.indexOf("http://_backLock_") > -1){//退出锁定程序处理
			// Argument "1@..." locks the back key, so onKeyDown sends APP_Backlock to the page
			// instead of leaving; any other value unlocks it.
			String tmpStr = url.substring(17);
			String lockStr=tmpStr.split("@")[0];
			if(lockStr.equals("1")){
				backLock=true;
			}else {
				backLock=false;
			}
		}else {
			Log.d("url:还没有定的：", url);
		}
	}

	/**
	 * Canonicalizes "/"+dir and the joined name, and accepts only targets strictly below the base.
	 * For dir "5/abb/7", the name "../x" resolves to "/5/abb/x" and is rejected; an empty name
	 * equals the base and is also rejected. An IOException counts as rejection.
	 */
	private boolean isInsideDir(String dir, String name) {
		try {
			String base = new File("/" + dir).getCanonicalPath();
			String target = new File(base, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns one [quoted path, quoted date] pair per file in the page's recording folder, or an
	 * empty list when the folder is missing.
	 */
	private ArrayList getNowPageMp3(String mp3path){
		ArrayList list=new ArrayList();
		String pathString= canshu.getFilePath(NowSdPath, "/"+mp3path);
		File files=new File(pathString);
		if(files.exists()){
			File [] flist=files.listFiles();
			for(int i=0;i<flist.length;i++){
				ArrayList li=new ArrayList();
				File f=flist[i];
				li.add("\""+f.getAbsolutePath()+"\"");
				li.add("\""+FileUtils.getFileCreateDate(f)+"\"");
				list.add(li);
			}
		}
		return list;
	}

	/**
	 * Adds a full-size zoom view on the UI thread; its removeView callback detaches it and drops
	 * the reference.
	 */
	private void showScaleImage(final Bitmap bitmap) {
		UIUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				scaleImageView=new ScaleImageView(Study.this);
				scaleImageView.setBitMap(bitmap);
				RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				viewSnsLayout.addView(scaleImageView,params);
				scaleImageView.callBack=new ScaleImageView.callBack() {
					@Override
					public void removeView() {
						scaleImageView.removeAllViews();
						viewSnsLayout.removeView(scaleImageView);
						scaleImageView=null;
					}
				};
			}
		});
	}

	/**
	 * 删除录音
	 * @param url
	 */
	private void deleteRecordList(String url) {
		String tmpStr = url.substring(18);
		String[] tmpCut = tmpStr.split("@");
		String urlListStr=tmpCut[0];
		String type=tmpCut[1];
		sdcard isd = new sdcard();
		List<String> NowSdPath = isd.GetInitDir();
		canshu.Path_Main= ProjectInfo.getDataPath();
		if(type.equals("0")){//单独删除某条录音
			if (!isInsideDir(NowCID+"/abb/"+NowUID+"/recoder/"+NowPage, urlListStr+".3gp")) {
				return;
			}
			String recordPath=NowCID+"/abb/"+NowUID+"/recoder/"+NowPage+"/"+urlListStr+".3gp";
			String pathString= canshu.getFilePath(NowSdPath, "/"+recordPath);
			File recordFile=new File(pathString);
			if(recordFile.exists()){
				recordFile.delete();
			}
		}else{//批量删除
			String path=NowCID+"/abb/"+NowUID+"/recoder";
			path= canshu.getFilePath(NowSdPath, "/"+path);
			String [] deleteFileName=urlListStr.split(",");
			File file=new File(path);
			if(file.exists()){
				if(file.isDirectory()){
					File [] files=file.listFiles();
					for(int i=0;i<files.length;i++){
						File f=files[i];
						for(int j=0;j<deleteFileName.length;j++){
							// Each name is checked against the subfolder it would be deleted from,
							// so a name that leaves that folder is skipped.
							if (!isInsideDir(NowCID+"/abb/"+NowUID+"/recoder/"+f.getName(), deleteFileName[j]+".3gp")) {
								continue;
							}
							String deletePath=f.getAbsolutePath()+"/"+deleteFileName[j]+".3gp";
							File delFile=new File(deletePath);
							if(delFile.exists()){
								delFile.delete();
							}
						}
					}
				}

			}

		}
	}

	/**
	 * 保存用户的数据
	 * @param fileName    eg : cid/abb/uid/filename
	 * @param data		    要写入的内容
	 */
	private boolean writeSdCard(String fileName, String data){
		return FileUtils.writeDataFileToFile(data, fileName);
	}

	/**
	 * 读取用户的数据
	 * @param filename
	 * @return 文件内容
	 */
	private String readSdCard(String filename){
		return FileUtils.readDataFileFromFile(filename);
	}

	/**
	 * 获取到用户的信息的方法
	 * @param type
	 * @return 用户名或头像信息
	 */
	private String readUserInfo(String type){
		String string;
		if(type.equals("username")){
			 string=FileUtils.getInputStreamFromFile("tu_err", "txt");
			 if(string.equals("")){
				 string="未登录";
			 }
		}else{
			 string=FileUtils.getInputStreamFromFile("im_err", "img");
		}
		return string;
	}

	// ====短录相关=========
	private void ShotPlay_pause(boolean isPause) {
		if (ShotPlay != null) {
			if (isPause) {
				if (ShotPlay.isPlaying()) {
					ShotPlay.pause();
				}
			} else {
				ShotPlay.start();
			}
		}
	}

	private void ShotPlay_seekTo(int seekTo) {
		if (ShotPlay != null) {
			ShotPlay.seekTo(seekTo);
		}
	}

	// =====输入框相关=======
	private void InputBox_Show() {
		inputLayout.setVisibility(View.VISIBLE);
		input_Text.setText(JS_canshu);
		input_TimerLock = true;
		if (input_Timer == null) {
			StartInputTimer();
		}
	}

	/**
	 * OK sends the JSON-quoted text to sysOutputText. Both buttons stop the refocus loop, hide the
	 * keyboard and close the box through message 26.
	 */
	private void UnloadInputBox(boolean ifOK) {
		input_TimerLock = false;
		if (ifOK) {
			iweb.loadUrl("javascript:sysOutputText("
					+ JSONObject.quote(input_Text.getText().toString()) + ")");
		}
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		canshu.HandleMSG(handler, 26);
	}

	/**
	 * First tick at once, then every 500 ms.
	 */
	private void StartInputTimer() {
		input_Timer = new Timer();
		input_Timer.schedule(input_Focus, 0, 500);
	}

	// ==========翻页=================
	private void LoadNextPage() {
		// On the last page the completion dialog appears instead of a page change.
		if (NowPage < pagelist.size() - 1) {
			NowPage++;
			canshu.HandleMSG(handler, 38);
		} else {
			ShowEndDlg();
		}
	}

	/**
	 * At page 0 nothing happens.
	 */
	private void LoadLastPage() {
		if (NowPage > 0) {
			NowPage--;
			canshu.HandleMSG(handler, 38);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(backLock){
				canshu.HandleMSG(handler, 81);
			}else{
				GoBack(-1);
			}
		}
		return false;
	}

	/**
	 * Tears down the input timer, both players and the progress timer before finishing. pageNO
	 * goes back as the "nextPage" extra: -1 normally and 2 when the next unit is not free.
	 */
	private void GoBack(int pageNO) {
		input_TimerLock = false;
		if (input_Timer != null) {
			input_Timer.cancel();
			input_Timer.purge();
			input_Timer = null;
		}
		playStopAll();
		if (timer_Long != null) {
			timer_Long.cancel();
		}
		if (LongPlay != null) {
			LongPlay.release();
		}
		if (ShotPlay != null) {
			ShotPlay.release();
		}
		Intent it = new Intent();
		it.setClass(Study.this, DirLoad.class);
		it.putExtra("nextPage", pageNO);
		Study.this.setResult(RESULT_OK, it);
		Study.this.finish();
		overridePendingTransition(R.anim.infromleft, R.anim.outtoright);
	}

	// ===============录音与录音评分==================
	private void DelRecFile() {
		if (recordFile != null) {
			File file = new File(recordFile);
			if (file.exists()) {
				file.getAbsoluteFile().delete();
			}
		}
		if (recordFile_fly != null) {
			File file2 = new File(recordFile_fly);
			if (file2.exists()) {
				file2.getAbsoluteFile().delete();
			}
		}
	}
	/**
	 * 创建录音或者录音评分
	 * @param path
	 */
	private void new_Record_Start(String path,String filename) {
		playStopAll();
		if (canshu.note_Intent(this) && PingFenLock) {// 判断是网络并又是评分
			xmlList.clear();
			one = "";
			if (mSpeechEvaluator != null) {
				setParams();
				mSpeechEvaluator.startEvaluating(FdStr, null,
						 mEvaluatorListener);
			}
		} else {
			if (iRec != null) {
				iRec.stop();
				iRec.release();
				iRec = null;
			}
			iRec = new MediaRecorder();
			try {
				iRec.setAudioSource(MediaRecorder.AudioSource.MIC);
				iRec.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				String pathString= canshu.getFilePath(NowSdPath, "/"+path);
				File recordpath=new File(pathString);
				if(!recordpath.exists()){
					recordpath.mkdirs();
				}
				String recordFile =pathString+"/"+filename;
				iRec.setOutputFile(recordFile);
				iRec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				iRec.prepare();
				iRec.start();
			} catch (IOException e) {
				Log.e("ncy_error", "prepare() failed");
			}
		}
	}

	/**
	 * Both branches produce the same name and set current_record_file to the full path; an
	 * existing file with that name is deleted so the new take replaces it.
	 */
	private String getFileName(String cid,String unit,String pid,String recordName){
		sdcard isd=new sdcard();
		List<String> NowSdPath = isd.GetInitDir();
		canshu.Path_Main= ProjectInfo.getDataPath();
		String recordPath=cid+"/abb/"+unit+"/recoder/"+pid+"/"+recordName+".3gp";
		String pathString= canshu.getFilePath(NowSdPath, "/"+recordPath);
		File recordFile=new File(pathString);
		if(!recordFile.exists()){
			current_record_file= canshu.getFilePath(NowSdPath, "/"+recordPath);
			return recordName+".3gp";
		}else{
			current_record_file= canshu.getFilePath(NowSdPath, "/"+recordPath);
			recordFile.delete();
			return recordName+".3gp";
		}
	}

	/**
	 * 结束录音
	 */
	private void new_Record_End(){
		Log.d("url:", "rec end");
		if (canshu.note_Intent(this) && PingFenLock) {
			mSpeechEvaluator.stopEvaluating();
		} else {
			if (iRec != null) {
				iRec.stop();
				iRec.release();
				iRec = null;
			}
		}
	}

	/**
	 * 创建录音或者录音评分
	 */
	private void Record_Start() {
		DelRecFile();
		playStopAll();
		Log.d("url:", "rec statr");
		if (canshu.note_Intent(this) && PingFenLock) {// 判断是网络并又是评分
			xmlList.clear();
			one = "";
			if (mSpeechEvaluator != null) {
				setParams();
				mSpeechEvaluator.startEvaluating(FdStr, null,
						mEvaluatorListener);
			}
		} else {
			if (iRec != null) {
				iRec.stop();
				iRec.release();
				iRec = null;
			}
			iRec = new MediaRecorder();
			try {
				iRec.setAudioSource(MediaRecorder.AudioSource.MIC);
				iRec.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recordFile = canshu.CheckFilePath("/", NowSdPath);
				recordFile = recordFile + "feiyi.3gp";
				iRec.setOutputFile(recordFile);
				iRec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				iRec.prepare();
				iRec.start();
			} catch (IOException e) {
				Log.e("ncy_error", "prepare() failed");
			}
		}
	}

	/**
	 * A plain recording is replayed at once. A scored recording is replayed later, from onResult.
	 */
	private void Record_End() {
		Log.d("url:", "rec end");
		if (canshu.note_Intent(this) && PingFenLock) {
			mSpeechEvaluator.stopEvaluating();
		} else {
			if (iRec != null) {
				iRec.stop();
				iRec.release();
				iRec = null;
				Record_replay();
			}
		}
	}

	/**
	 * Plays whichever takes exist. Each audioPlayShot call stops earlier playback first, so when
	 * both files exist the pcm take is the one that keeps playing.
	 */
	private void Record_replay() {
		playStopAll();
		if (recordFile != null) {
			File f1 = new File(recordFile);
			if (f1.exists()) {
				audioPlayShot(recordFile, 2);
			}
		}
		if (recordFile_fly != null) {
			File f2 = new File(recordFile_fly);
			if (f2.exists()) {
				audioPlayShot(recordFile_fly,2);
			}
		}

	}

	// =======播片与录音播放===========
	private String FdFile;
	private String FdStr;
	private Thread mThread;

	/**
	 * Stops the pcm thread, a playing clip and a playing long track. For the long track it also
	 * cancels the progress timer and clears it, so LongPlay_play creates a new one.
	 */
	private void playStopAll() {
		stopPCM();
		if (ShotPlay != null) {
			if (ShotPlay.isPlaying()) {
				ShotPlay.stop();
			}
		}

		if (LongPlay != null) {
			if (LongPlay.isPlaying()) {
				timerLock = false;
				LongPlay.stop();
				timer_Long.cancel();
				timer_Long.purge();
				timer_Long = null;
			}
		}
	}

	private void PlayShot(String file) {
		audioPlayShot(file, 1);
	}

	// 播放短录
	private void audioPlayShot(String file, int replayORplay) {
		playStopAll();
		if (ShotPlay != null) {
			ShotPlay.release();
		}
		ShotPlay = new MediaPlayer();
		try {
			try {
				if (replayORplay == 1) {
					String modURL = canshu.CheckFilePath("/" + NowCID + "/"
							+ file, NowSdPath);
					if (modURL != "") {
						ShotPlay.setDataSource(modURL);
					}
				} else if (replayORplay == 2) {
					File f=new File(file);
					if(f.exists()){
						if (file.indexOf(".pcm")>-1){
							playPCM(file);
						}else {
							ShotPlay.setDataSource(file);
						}
					}
				}
				ShotPlay.prepare();
				ShotPlay_play();
			} catch (IllegalArgumentException e) {
			}
		} catch (IllegalStateException | IOException e) {
		}
		// On completion the player is released and the page is told through message 33.
		ShotPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				ShotPlay.release();
				ShotPlay = null;
				ShotplayFinish();
			}
		});
	}

	//播放音频文件
	private void playPCM(String file) {
		PCMdata=getPCMData(file);
		if (PCMdata!=null){
			if (mThread == null) {
				mThread = new Thread(new MyThread(PCMdata,handler));
				mThread.start();
			}
		}

	}

	/**
	 * Interrupts the running pcm thread and forgets it, so the next playPCM can start again.
	 */
	private void stopPCM(){
		if (PCMdata != null) {
			if (mThread != null) {
				mThread.interrupt();
				mThread=null;
			}
		}
	}

	private byte[] PCMdata=null;

	/**
	 * 根据文件的路径获取到字节数组
	 *
	 * @param filePath
	 * @return
	 */
	public byte[] getPCMData(String filePath) {
		File file = new File(filePath);
		if (file == null) {
			return null;
		}

		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(file);
			if (inStream == null) {
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		long size = file.length();
		byte[] buffer = new byte[(int) size];
		try {
			inStream.read(buffer);
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			buffer=null;
		}
		return buffer;
	}

	private void ShotplayFinish() {
		canshu.HandleMSG(handler, 33);
	}

	private void ShotPlay_stop() {
		if (ShotPlay != null) {
			if (ShotPlay.isPlaying()) {
				ShotPlay.stop();
			}
		}
		if (LongPlay != null) {
			if (LongPlay.isPlaying()) {
				LongPlay.stop();
			}
		}
	}

	private void ShotPlay_play() {
		ShotPlay.start();
	}

	// =====播放长录=======
	private void PlayLong(String Mp3File) {
		audioPlayLong(Mp3File);
	}

	/**
	 * Prepares the track without starting it and posts one progress update, so the page shows 0
	 * and the duration until _mp3play_ arrives.
	 */
	private void audioPlayLong(String file) {
		playStopAll();
		if (LongPlay != null) {
			LongPlay.release();
		}
		LongPlay = new MediaPlayer();
		try {
			String modURL = canshu.CheckFilePath(
					"/" + NowCID + "/" + file, NowSdPath);
			if (modURL != "") {
				LongPlay.setDataSource(modURL);
				LongPlay.prepare();
			}

		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
		}
		LongPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LongplayFinish();
			}
		});
		Once_ShowTime();
	}

	// --长录播放结束-------
	private void LongplayFinish() {
		LongPlay.seekTo(0);
		LongPlay_showTime();
		timerLock = false;
		canshu.HandleMSG(handler, 34);
	}

	// --长录暂停--------
	private void LongPlay_pause() {
		LongPlay.pause();
		timerLock = false;
	}

	// ---长录播放--------
	private void LongPlay_play() {
		LongPlay.start();
		timerLock = true;
		if (timer_Long == null) {
			timer_Long = new Timer();
			timer_Long.schedule(new LongPlay_Timer(), 0, 100);
		}
	}

	// ==长录状态显示计时器==
	class LongPlay_Timer extends TimerTask {
		@Override
		public void run() {
			if (timerLock) {
				Once_ShowTime();
			}
		}
	}

	// ---长录播放时显示时间---
	private void LongPlay_showTime() {
		if (timerLock) {
			Once_ShowTime();
		}
	}

	private void Once_ShowTime() {
		canshu.HandleMSG(handler, 35);
	}

	// =======其他==============
	public void onResume() {
		// Reports the resume to the analytics agent.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Besides the analytics report, it releases the recorder and the short-clip player whenever
	 * the screen goes into the background.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (iRec != null) {
			iRec.release();
			iRec = null;
		}
		if (ShotPlay != null) {
			ShotPlay.release();
			ShotPlay = null;
		}
	}

	/**
	 * Pairs are applied in list order, and later pairs reverse earlier ones: "<" becomes "&lt;"
	 * and then "<" again. The net effect escapes quotes and apostrophes and turns "/$*", "*$/" and
	 * "8@8" into "<", ">" and a double quote, so `say "hi" /$*b*$/` becomes `say &quot;hi&quot;
	 * <b>`.
	 */
	public String HtmlCode(String ostr) {
		List<String> mylocal = new ArrayList<String>();
		mylocal.add("\"");
		mylocal.add("<");
		mylocal.add(">");
		mylocal.add("'");
		mylocal.add("/$*");
		mylocal.add("*$/");
		mylocal.add("8@8");
		mylocal.add("&lt;");
		mylocal.add("&gt;");
		List<String> myrepl = new ArrayList<String>();
		myrepl.add("&quot;");
		myrepl.add("&lt;");
		myrepl.add("&gt;");
		myrepl.add("&apos;");
		myrepl.add("<");
		myrepl.add(">");
		myrepl.add("\"");
		myrepl.add("<");
		myrepl.add(">");

		String nStr = ostr;
		int icha;

		for (int i = 0; i < mylocal.size(); i++) {
			icha = nStr.indexOf(mylocal.get(i));
			while (icha != -1) {
				nStr = nStr.replace(mylocal.get(i), myrepl.get(i));
				icha = nStr.indexOf(mylocal.get(i));
			}
		}
		return nStr;
	}

	/**
	 * Escapes single quotes first and then double quotes as XML entities.
	 */
	public String ReplYinhao(String ostr) {
		List<String> mylocal = new ArrayList<String>();
		mylocal.add("'");
		mylocal.add("\"");
		List<String> myrepl = new ArrayList<String>();
		myrepl.add("&apos;");
		myrepl.add("&quot;");
		String nStr = ostr;
		int icha;
		for (int i = 0; i < mylocal.size(); i++) {
			icha = nStr.indexOf(mylocal.get(i));
			while (icha != -1) {
				nStr = nStr.replace(mylocal.get(i), myrepl.get(i));
				icha = nStr.indexOf(mylocal.get(i));
			}
		}
		return nStr;
	}

	// ================课程完成按钮===============
	public void ShowEndDlg() {
		// Offers three actions: back to the list, restart this unit, or go to the next unit. The
		// next-unit button appears only while NowUID is below the number of listed units.
		AlertDialog isExit = new AlertDialog.Builder(Study.this).create();
		isExit.setTitle("完成本课学习");
		isExit.setMessage("好样的，您已完成本课学习！");
		isExit.setButton("返回目录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GoBack(-1);
			}
		});
		isExit.setButton2("重学本课", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LoadNewKe();
			}
		});
		if (NowUID < Dir_p.DirArray.size()) {
			isExit.setButton3("下一课", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (!ifReg) {
						if (Dir_p.GetInfoFromID((NowUID + 1)).kfree
								.equals("1")) {
							NowUID = NowUID + 1;
							LoadNewKe();
						} else {
							GoBack(2);
						}
					} else {
						NowUID = NowUID + 1;
						LoadNewKe();
					}
				}
			});
		}
		isExit.setCancelable(false);
		isExit.show();
	}

	// ===网络错误---===============
	public void ShowNetErrDlg() {
		AlertDialog isExit = new AlertDialog.Builder(Study.this).create();
		isExit.setTitle("网络故障");
		isExit.setMessage("无法连接到网络课程！");
		isExit.setButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GoBack(-1);
			}
		});
		isExit.setCancelable(false);
		isExit.show();
	}

	public void ShowDebugDlg(String msg) {
		AlertDialog isExit = new AlertDialog.Builder(Study.this).create();
		isExit.setTitle("test");
		isExit.setMessage(msg);
		isExit.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		isExit.setCancelable(false);
		isExit.show();
	}

	// =====XML解析============
	private List<xmlModle> xmlList;// 解析成bean集成

	/**
	 * Expects <m><p s t><child a1 a2 ...>text</child></p></m>. Each child becomes one call: <p
	 * s="x13"> with <w a1="cat">hi</w> yields "add3_w('cat','hi');", stored on the page.
	 */
	public class XMLContentHandler extends DefaultHandler {
		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("m")) {
			} else if (localName.equals("p")) {
				// The "x1" part of the style is dropped, so s="x13" gives style "3".
				tmpStyle = atts.getValue("s").replace("x1", "");
				Pn = new PageNeirong();
				Pn.setPinfo(tmpStyle, HtmlCode(atts.getValue("t")));
			} else {
				JsStr = "add" + tmpStyle + "_" + localName + "(";
				xmlStr = "";
				// Attributes are read by name a1 to aN, with N taken from the attribute count;
				// values are escaped with HtmlCode and single-quoted.
				for (int i = 0; i < atts.getLength(); i++) {
					JsStr = JsStr + "'" + HtmlCode(atts.getValue("a" + (i + 1)))
							+ "',";
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String tmpNei = new String(ch, start, length);
			// SAX may deliver text in several chunks, so the chunks are appended; xmlStr is reset
			// at each child's start.
			xmlStr = xmlStr + tmpNei;
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (localName.equals("m")) {
				// The end of <m> means every page is stored, so the first page can be loaded.
				canshu.HandleMSG(handler, 38);
			} else if (localName.equals("p")) {
				pagelist.add(Pn);
			} else {
				JsStr = JsStr + "'" + HtmlCode(xmlStr) + "');";
				Pn.addStr(JsStr);
			}
		}
	}

	// --------饭斗评分数据解析---

	private int danciscore;
	private String yuju;
	private String biJiao;
	private int weiZhi;

	/**
	 * Collects one entry per scored word and the sentence total. Scores are scaled and rounded: a
	 * total_score of 4.3 gives 86 (times 20), and a word score of 3.6 gives 7 (times 2). A word
	 * without total_score scores 0.
	 */
	class myXml extends DefaultHandler {
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			xmlModle xm = new xmlModle();
			if (localName.equals("read_chapter")) {
				if (null != attributes.getValue("content")) {

				}
			} else if (localName.equals("sentence")) {
				if (null != attributes.getValue("total_score")) {
					if (null != attributes.getValue("content")) {
						String zongFen = attributes.getValue("total_score");
						zf = (int) (Float.parseFloat(zongFen) * 20 + 0.5);// 四舍五入
					}
				}
			} else if (localName.equals("word")) {
				if (null != attributes.getValue("global_index")) {
					if (null != attributes.getValue("content")) {
						String danciname = attributes.getValue("content");
						String ss = attributes.getValue("total_score");
						if (null == ss) {

							danciscore = 0;
						} else {

							danciscore = (int) (Float.parseFloat(ss) * 2 + 0.5);
						}
						String index = attributes.getValue("global_index");
						xm.setDanCiScore(danciscore);
						xm.setIndex(index);
						xm.setName(danciname);
						xmlList.add(xm);
					}
				}
			}
		}

		public void endDocument() throws SAXException {
			yuju = FdStr;// 评分词

			biJiao = yuju.replaceAll("’", "'");// 统一撇号
			biJiao = biJiao.toLowerCase(Locale.getDefault());// 所有都转换为小写

			for (int i = 0; i < xmlList.size(); i++) {
				if ((weiZhi = (biJiao.indexOf(xmlList.get(i).getName()))) > 0) {
					one = one + yuju.substring(0, weiZhi);
				}
				if (weiZhi < 0) {// 句中找不到的词不标分
					continue;
				}

				// 8 and above use the fne1 style; every lower score uses fne2.
				if (xmlList.get(i).getDanCiScore() >= 8) {// 一级颜色

					one = one + "<span class=fne1>"
							+ yuju.substring(weiZhi, xmlList.get(i).getName().length() + weiZhi)
							+ "</span>" + "<span class=recjiao>"
							+ xmlList.get(i).getDanCiScore() + "</span>";

				} else if (xmlList.get(i).getDanCiScore() >= 4
						&& xmlList.get(i).getDanCiScore() < 8) {// 二级颜色

					one = one + "<span class=fne2>"
							+ yuju.substring(weiZhi, xmlList.get(i).getName().length() + weiZhi)
							+ "</span>" + "<span class=recjiao>"
							+ xmlList.get(i).getDanCiScore() + "</span>";

				} else {// 其他颜色

					one = one + "<span class=fne2>"
							+ yuju.substring(weiZhi, xmlList.get(i).getName().length() + weiZhi)
							+ "</span>" + "<span class=recjiao>"
							+ xmlList.get(i).getDanCiScore() + "</span>";

				}

				yuju = yuju.substring(xmlList.get(i).getName().length() + weiZhi);
				biJiao = biJiao.substring(xmlList.get(i).getName().length() + weiZhi);
			}

			// The unmatched tail is appended, the HTML and the sentence score go to Fd_recall, and
			// the buffer is cleared for the next take.
			one = one + yuju;
			iweb.loadUrl("javascript:Fd_recall(\"" + one + "\","+zf+")");
			one = "";
		}
	}

	/**
	 * neiCount grows with every addStr, so it always matches the list size used by onPageFinished.
	 */
	private class PageNeirong {
		private int neiCount;
		private List<String> neirong = new ArrayList<String>();
		private String style;
		private String title;

		public void addStr(String o) {
			neiCount++;
			neirong.add(o);
		}

		public int getCount() {
			return neiCount;
		}

		public String getNei(int m) {
			return neirong.get(m);
		}

		public void setPinfo(String s, String t) {
			style = s;
			title = t;
		}

		public String getStyle() {
			return style;
		}

		public String getTitle() {
			return title;
		}
	}

	// ---------------------------手势区域-----------------------------

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so flings over the
		// WebView are still seen, and the WebView still gets its events.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only when the page enabled swiping: a leftward fling (start x more than 20 px right of
		// end x) goes to the next page, and a rightward fling to the previous one.
		if (SwipLock) {
			if (e1.getX() - e2.getX() > horizontalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
				LoadNextPage();
			} else if (e2.getX() - e1.getX() > horizontalMinDistance
					&& Math.abs(velocityX) > minVelocity) {
				LoadLastPage();
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	// 执行动画
	@SuppressLint("NewApi")
	public void TurnPage(int LorR) {
		// Crops the swipe area from the window's drawing cache, shifted down by the status bar
		// height, shows it in MoveIMG and slides it off-screen over 500 ms (LorR 1 to the left,
		// otherwise to the right). Message 38 is posted either way, so the page reloads under the
		// animation.
		if (SwipLock) {
			MoveIMG.setVisibility(View.VISIBLE);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			Pwidth = metric.widthPixels;
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int w = display.getWidth();
			@SuppressWarnings("deprecation")
			int h = display.getHeight();
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			@SuppressWarnings("deprecation")
			View decorview = getWindow().getDecorView();
			decorview.setDrawingCacheEnabled(true);
			Bitmap Bmp = decorview.getDrawingCache();
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			Bitmap CtrlBMP = Bitmap.createBitmap(Bmp, swipSize.get(0), swipSize.get(1) + statusBarHeight,swipSize.get(2), swipSize.get(3));// 重要
			MoveIMG.setLeft(swipSize.get(0));
			MoveIMG.setTop(swipSize.get(1));
			MoveIMG.setImageBitmap(CtrlBMP);
			if (LorR == 1) {
				// 向左移动
				ObjectAnimator
						.ofFloat(
								MoveIMG,
								"translationX",
								swipSize.get(0),
								-(swipSize.get(0) + swipSize.get(2)))
						.setDuration(500).start();
			} else {
				// 向右移动
				ObjectAnimator
						.ofFloat(MoveIMG, "translationX", swipSize.get(0),
								swipSize.get(2) + Pwidth).setDuration(500)
						.start();
			}
		}
		canshu.HandleMSG(handler, 38);
	}
}
