/*
 * Shows the signed-in user's account, name and department, read from static OrderData fields, and
 * offers back, change-password and exit actions.
 */
package com.nordano.cardata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordano.bean.OrderData;
import com.nordano.common.BaseActivity;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout button_back;
	private RelativeLayout changePwd,departmentLayout;
	private TextView user,name,department;
	private Button exit;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		initView();
	}

	private void initView() {
		button_back = (LinearLayout) findViewById(R.id.personinfo_leftLayout);
		changePwd = (RelativeLayout) findViewById(R.id.personinfo_changepwd);
		exit = (Button) findViewById(R.id.personinfo_exit);
		
		user = (TextView) findViewById(R.id.personinfo_user);
		name = (TextView) findViewById(R.id.personinfo_name);
		department = (TextView) findViewById(R.id.personinfo_department);
		departmentLayout = (RelativeLayout) findViewById(R.id.personinfo_departmentRelativeLayout);
		
		user.setText("账号\t\t\t"+OrderData.loginAccount);
		name.setText("姓名\t\t\t"+OrderData.name);
		// The department row is hidden when the value is null or empty.
		if (OrderData.department!=null&&!OrderData.department.equals("")) {
			departmentLayout.setVisibility(View.VISIBLE);
			department.setText("部门\t\t\t"+OrderData.department);
		}else {
			departmentLayout.setVisibility(View.GONE);
		}
		

		button_back.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personinfo_leftLayout:
			finish();
			break;

		case R.id.personinfo_changepwd:
			Intent intent = new Intent();
			intent.setClass(this, ChangePwdActivity.class);
			startActivity(intent);		
			break;
			
		// Exit opens the login screen without calling finish(), so this screen stays on the back
		// stack under it.
		case R.id.personinfo_exit:
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivity(i);
			break;
		}
	}
}
