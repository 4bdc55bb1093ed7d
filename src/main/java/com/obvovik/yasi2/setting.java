/*
 * A settings screen that shows who is logged in, taken from the launching intent. On logout it
 * clears the stored login, reports RESULT_OK to the caller and closes.
 */
package com.obvovik.yasi2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovik.global.baseClass.BaseActivity;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.global.tools.FileUtils;

/**
 * 设置：extras user (the name of /tu_err) and userid. Shows the user; 退出登录 clears the user id
 * and the /tu_err and /im_err files, then returns RESULT_OK.
 */
public class setting extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		String user = getIntent().getStringExtra("user");
		TextView userText = (TextView) findViewById(R.id.setting_user);
		// When the intent carries no user extra, the screen shows 未登录 instead of a name.
		userText.setText(user == null ? "未登录" : "当前用户：" + user);

		Button logout = (Button) findViewById(R.id.setting_logout);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three clean-up steps run before setResult and finish, so the caller sees
				// RESULT_OK only after the state is cleared.
				ProjectInfo.setUserId("");
				FileUtils.deleteFile("tu_err");
				FileUtils.deleteFile("im_err");
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
