/*
 * Shows the integral category screen. On start it loads the current user's integral records in the
 * background, then splits them into four category lists, and a tap on a category hands its list to
 * IntegralListActivity. GetIntegralTask shows a loading dialog and fetches through UserService.
 * Back on the main thread it stores the result and calls handlerData before dismissing the dialog.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Integral;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.util.ArrayList;

public class IntegrationActivity extends BaseActivity {
	private TextView tvTitle;
	private BaseApplication application;
	private ArrayList<Integral> integrals;
	private ArrayList<Integral> postData;
	private ArrayList<Integral> farmData;
	private ArrayList<Integral> webData;
	private ArrayList<Integral> otherData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integration);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.index_top_title);
	}

	@Override
	protected void initView() {
		tvTitle.setText("积分类型");
		
		application = BaseApplication.getInstance();
		new GetIntegralTask().execute(application.getCurrentUser().getId());
	}

 
	/**
	 * Picks the list and the type from the clicked view's id, with type 1 to 4 matching the
	 * category. An unknown id still starts the list screen with no extras. A tap before the task
	 * finishes sends null lists, which the list screen shows as empty pages.
	 */
	public void onClick(View v) {
		Intent intent = new Intent(this, IntegralListActivity.class);
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.post:
			b.putSerializable("integ", postData);
			b.putInt("type", 1);
			break;
		case R.id.farm:
			b.putSerializable("integ", farmData);
			b.putInt("type", 2);
			break;
		case R.id.web:
			b.putSerializable("integ", webData);
			b.putInt("type", 3);
			break;
		case R.id.other:
			b.putSerializable("integ", otherData);
			b.putInt("type", 4);
		default:
			break;
		}
		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Sorts records by point class id. Records with a null class id go into the same "other" list
	 * as class "4", and any other unmatched value is dropped. A null result leaves the current
	 * lists as they were.
	 */
	public void handlerData(ArrayList<Integral> result) {
		if (result != null) {
			postData = new ArrayList<Integral>();
			farmData = new ArrayList<Integral>();
			webData = new ArrayList<Integral>();
			otherData = new ArrayList<Integral>();
			for (Integral i : result) {
				if ("1".equals(i.getPointClassid())) {
					postData.add(i);
				} else if ("2".equals(i.getPointClassid())) {
					farmData.add(i);
				} else if ("3".equals(i.getPointClassid())) {
					webData.add(i);
				} else if ("4".equals(i.getPointClassid())) {
					otherData.add(i);
				} else if (i.getPointClassid() == null){
					otherData.add(i);
				}
			}
		}

	}

	/*
	 * 
	 * ------------ AsyncTask -----------------
	 * 
	 */

	class GetIntegralTask extends AsyncTask<Integer, Void, ArrayList<Integral>> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			dialog = CommonTools.createLoadingDialog(IntegrationActivity.this);
			dialog.show();
		}

		@Override
		protected ArrayList<Integral> doInBackground(Integer... params) {
			// Any failure in the fetch is logged and becomes a null result, which handlerData
			// ignores.
			try {
				UserService service = new UserServiceImpl();
				return service.getIntegral(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Integral> result) {
			integrals = result;
			handlerData(integrals);
			dialog.dismiss();
		}

	}

}
