/*
 * The course directory screen first brings the course module up to date through OssDownload, whose
 * messages land in handler. Completion, an up-to-date answer, or a failure with a local dir.p all
 * lead to ShowDir. ShowDir parses dir.p with loadDirP and shows one row per lesson. Tapping a row
 * goes through OpenStudy, which checks purchase and free status before starting Study, and Study's
 * result may bring back the purchase notice. With neither a download nor a local file, a dialog
 * ends the screen.
 */
package com.obvovik.yasi2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.global.baseClass.BaseActivity;
import com.obvovik.global.tools.OssDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录：extras Cid, verInfo and NowClass. Brings the course module (<cid>/mod) up to date,
 * then lists the lessons of <cid>/mod/dir.p; a lesson opens Study.
 */
public class DirLoad extends BaseActivity {

	private String cid;
	private String verInfo;
	private ArrayList<String> NowClass;
	private List<String> NowSdPath;
	/**
	 * Kept after ShowDir so that OpenStudy can look up a lesson's free flag by uid.
	 */
	private loadDirP Dir_p;
	private ProgressBar Bar_Jindu;
	private TextView Text_Jindu;
	private LinearLayout dir_list;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 1000) { // 下载进度
				// what carries the percentage plus 1000, so 1045 shows 45%.
				Bar_Jindu.setProgress(msg.what - 1000);
				Text_Jindu.setText("正在更新课程：" + (msg.what - 1000) + "%");
			} else if (msg.what == 21 || msg.what == 22) { // 下载完成 / 已是最新
				ShowDir();
			} else if (msg.what == -11) { // 下载失败：有本地目录就用本地的
				// Looks in every root for the module's directory file before giving up.
				if (canshu.CheckFilePath("/" + cid + "/mod/dir.p", NowSdPath) != "") {
					ShowDir();
				} else {
					ShowNetErrDlg();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dir);
		Bar_Jindu = (ProgressBar) findViewById(R.id.dir_bar);
		Text_Jindu = (TextView) findViewById(R.id.dir_jindu);
		dir_list = (LinearLayout) findViewById(R.id.dir_list);

		Intent intent = getIntent();
		cid = intent.getStringExtra("Cid");
		verInfo = intent.getStringExtra("verInfo");
		NowClass = intent.getStringArrayListExtra("NowClass");
		NowSdPath = new sdcard(this).GetInitDir();

		// The download needs a root with at least 100 MB free (10 × 10 MB). With no such root, the
		// same -11 path runs at once.
		if (canshu.GetWriteSdCard(NowSdPath, 10) != "") {
			// A missing or non-numeric Cid makes parseInt throw NumberFormatException here.
			new OssDownload(this, NowSdPath, 1, Integer.parseInt(cid), 0, "", handler, verInfo).execute("");
		} else {
			canshu.HandleMSG(handler, -11);
		}
	}

	// 显示课程列表，uid 为从 1 开始的序号
	private void ShowDir() {
		Bar_Jindu.setVisibility(View.GONE);
		Text_Jindu.setVisibility(View.GONE);
		// Clearing first lets a repeated completion message rebuild the list instead of doubling
		// it.
		dir_list.removeAllViews();
		// Reads the stored module file, or else the asset at the same path. With neither, the list
		// is empty.
		Dir_p = new loadDirP(canshu.GetLiuFromFile(NowSdPath, cid + "/mod/dir.p", this), handler);
		for (int i = 0; i < Dir_p.DirArray.size(); i++) {
			// uid is 1-based to match loadDirP.GetInfoFromID and the "name" extra that Study
			// receives.
			final int uid = i + 1;
			loadDirP.kInfo k = Dir_p.DirArray.get(i);
			TextView row = new TextView(this);
			row.setText(k.ktitle + ("1".equals(k.kfree) ? "  免费" : ""));
			row.setTextColor(Color.parseColor("#222222"));
			row.setTextSize(16);
			// The padding is 30 raw pixels, not dp.
			row.setPadding(30, 30, 30, 30);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenStudy(uid);
				}
			});
			dir_list.addView(row);
		}
	}

	/**
	 * A free lesson, or any lesson of a bought course, opens; another one only shows the notice.
	 */
	private void OpenStudy(int uid) {
		boolean ifReg = Billing.isBought(cid);
		// A lesson of an unbought course opens when its free flag is "1"; with the flag absent or
		// "0" the notice shows. The uid comes from a listed row, so it lies within the directory's
		// range.
		if (!ifReg && !"1".equals(Dir_p.GetInfoFromID(uid).kfree)) {
			ShowBuyNotice();
			return;
		}
		Intent intent = new Intent(this, Study.class);
		intent.putExtra("name", String.valueOf(uid));
		intent.putExtra("Cid", cid);
		// The purchase state goes along to Study as ifReg.
		intent.putExtra("ifReg", ifReg);
		intent.putExtra("verInfo", verInfo);
		intent.putStringArrayListExtra("NowClass", NowClass);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.infromright, R.anim.outtoleft);
	}

	private void ShowBuyNotice() {
		Toast.makeText(this, "本课需要购买后才能学习", Toast.LENGTH_SHORT).show();
	}

	// Study 返回 nextPage=2：下一课未购买
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only a nextPage extra of 2 matters. No returned data means
		// there is nothing to do.
		if (data != null && data.getIntExtra("nextPage", -1) == 2) {
			ShowBuyNotice();
		}
	}

	public void ShowNetErrDlg() {
		AlertDialog isExit = new AlertDialog.Builder(this).create();
		isExit.setTitle("网络故障");
		isExit.setMessage("无法连接到网络课程！");
		isExit.setButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// Back presses and outside taps cannot dismiss the dialog, so its button, which closes the
		// screen, is the only way out.
		isExit.setCancelable(false);
		isExit.show();
	}
}
