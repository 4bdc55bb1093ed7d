/*
 * Stand-in for the sign-in service's screen (see README.md, "Stand-ins"): a name field and a
 * button. Any name that is not empty signs in under that name; nothing is checked with a server.
 */
package com.obvovik.yasi2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.view.View;

import com.obvovik.global.baseClass.BaseActivity;
import com.obvovik.global.projectInfo.ProjectInfo;
import com.obvovik.global.tools.FileUtils;

/**
 * Signs in: the user id is stored through ProjectInfo, the name written to /tu_err, and the
 * result is RESULT_OK with loginST = 1. An empty name is refused. Back cancels.
 */
public class Login extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final EditText name = (EditText) findViewById(R.id.login_name);
		Button ok = (Button) findViewById(R.id.login_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user = name.getText().toString().trim();
				if (user.isEmpty()) {
					Toast.makeText(Login.this, "请输入用户名", Toast.LENGTH_SHORT).show();
					return;
				}
				ProjectInfo.setUserId(user);
				FileUtils.writeStringFilePath(user, "/tu_err");
				Intent data = new Intent();
				data.putExtra("loginST", 1);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
